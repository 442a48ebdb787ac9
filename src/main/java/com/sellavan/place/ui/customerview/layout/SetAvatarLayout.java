/*
 * Lets the user replace a profile picture by tapping the round avatar image. An action sheet
 * offers camera or gallery, and the host activity must pass its results to onActivityResult. The
 * picked image is cropped to a square of at most 640 pixels and then uploaded in three
 * asynchronous steps. WebAPI.uploadAuth returns a file name and token, PlaceUploadManager.put
 * stores the file, and WebAPI.uploadAvatar registers that name with the server. The context is
 * cast to Activity and FragmentActivity, so it must be a FragmentActivity, and the
 * isUploadingHeadimg flag blocks overlapping uploads.
 */
package com.sellavan.place.ui.customerview.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventUpdatePersonalData;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.PlaceUploadManager;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.param.UploadAuthResult;
import com.sellavan.place.ui.customerview.CircleImageView;
import com.sellavan.place.ui.login.AfterRegisterActivity;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.soundcloud.android.crop.Crop;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetAvatarLayout extends LinearLayout implements
		ActionSheet.ActionSheetListener {
	private static final String TAG = "SetAvatarLayout";
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 请求结果 */
	private static final int PHOTO_REQUEST_CUT = 3;

	private CircleImageView avatarView;
	private ProgressBar progressBar;
	/**
	 * Set when upload starts and cleared once the storage upload reports back or a request fails;
	 * while set, both a sheet choice and a new upload only show a warning toast.
	 */
	private boolean isUploadingHeadimg = false;
	private Context context;
	/**
	 * Set only in the camera branch of onActivityResult, to the file the camera was told to write
	 * into.
	 */
	private File tempFile;

	private Button setAvatarBtn;
	private String avatar;
	private long userId;

	/**
	 * Inflates layout_setavatar into this view itself and then finds the avatar; the two shorter
	 * constructors chain here with null attributes and style 0.
	 */
	public SetAvatarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_setavatar, this);
		init();
	}

	public SetAvatarLayout(Context context) {
		this(context, null);
	}

	public SetAvatarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		avatarView = (CircleImageView) findViewById(R.id.setavatar);
	}

	/**
	 * With a positive userId this stores the id, avatar URL and an external progress bar and loads
	 * the image; with zero or less those fields are left unchanged, so progressBar may stay null
	 * and uploads run without a spinner, but the tap listener is still attached.
	 */
	public void init(long userId, String avatar, ProgressBar progressBar,Context context) {
		if (userId > 0) {
			this.userId = userId;
			this.avatar = avatar;
			this.progressBar = progressBar;
			ImageUtils.loadImg(avatar, avatarView);
		}
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAvatar(v);
			}
		});

	}

	public CircleImageView getAvatarView() {
		return avatarView;
	}

	public long getUserId() {
		return userId;
	}

	public void setAvatar(View v) {
		// The theme is applied to the context first so the sheet built next is styled from it.
		context.setTheme(R.style.ActionSheetStyleiOS7);
		showActionSheet();
	}

	public void showActionSheet() {
		// Shown through the host's support fragment manager; button indices follow the order given
		// here, 0 for the camera and 1 for the album, which onOtherButtonClick switches on.
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle(context.getString(R.string.menu_cancel))
				.setOtherButtonTitles(context.getString(R.string.menu_photo),
						context.getString(R.string.menu_fromalbum))// 设置选项
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (isUploadingHeadimg) {
			CommonUtils.makeText(context.getString(R.string.WARN_IMAGE_UPDATING));
			return;
		}
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			fromAlbum();
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	/**
	 * 拍照获取图片
	 */
	public void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without external storage the intent carries no EXTRA_OUTPUT, and onActivityResult will
		// then show the no-SD-card warning instead of cropping.
		if (CommonUtils.hasSdcard()) {
			intentCamera.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CommonUtils.getStoragePath(
							context.getApplicationContext(),
							"place_temp_camera.jpg"))));
		}
		((Activity) context).startActivityForResult(intentCamera,
				PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 从相册获取图片
	 */
	public void fromAlbum() {
		// The chosen image comes back as data.getData() under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent,
				PHOTO_REQUEST_GALLERY);

	}

	/**
	 * Activity回掉结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result that is not RESULT_OK, falls through every branch
		// and does nothing.
		Debug.i(requestCode + "," + resultCode);

		// 从相册中返回
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					crop(uri);
				}
			}
		}
		// 从相机中返回
		else if (requestCode == PHOTO_REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			if (CommonUtils.hasSdcard()) {
				// The path is rebuilt from the same name the camera was told to write to, instead
				// of being read from the result intent.
				tempFile = new File(CommonUtils.getStoragePath(
						((Activity) context).getApplicationContext(),
						"place_temp_camera.jpg"));
				Uri uri = Uri.fromFile(tempFile);
				Debug.i(tempFile.getAbsolutePath());
				if (uri != null) {
					crop(uri);
				}
				return;
			} else {
				CommonUtils.makeText(context.getResources().getString(
						R.string.WARN_NO_SDCARD));
				return;
			}
		}
		// 裁剪
		else if (requestCode == PHOTO_REQUEST_CUT
				&& resultCode == Activity.RESULT_OK) {
			try {
				// This branch expects the bitmap inline in the "data" extra; it is written as a
				// JPEG at quality 80 and that file is uploaded, while any exception, including a
				// null intent, is only printed.
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					String iconPath = CommonUtils.getStoragePath(
							((Activity) context).getApplicationContext(),
							"place_temp_camera_upload.jpg");

					try {
						FileOutputStream fos = new FileOutputStream(iconPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If writing failed the trace is printed and the upload still goes ahead with
					// whatever file is at that path.
					File file = new File(iconPath);
					upload(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
			// Crop wrote to the file URI given in crop(); converting it to a java.net.URI lets a
			// File be built from it.
			Uri uriPath = Crop.getOutput(data);
			final URI uri = URI.create(uriPath.toString());
			File file = new File(uri);
			upload(file);
			}
		}

	}

	/**
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// Tags crash reports made after this point with scene 6320.
		CrashReport.setUserSceneTag(getContext(), 6320);//上报后的Crash会显示该标签
		// Camera and gallery images both crop into the same place_temp_camera_upload.jpg,
		// overwritten each time; the result returns to onActivityResult under Crop.REQUEST_CROP.
		Crop.of(uri, Uri.fromFile(new File(CommonUtils.getStoragePath(
				((Activity) context).getApplicationContext(),
				"place_temp_camera_upload.jpg"))))
		        .asSquare().withMaxSize(640, 640).start((Activity) context);
	}

	public void upload(final File file) {
		Debug.i("file = " + file);
		// Checked again here because upload is public and can be called directly, not only after a
		// crop.
		if (isUploadingHeadimg) {
			CommonUtils.makeText(context.getString(R.string.WARN_IMAGE_UPDATING));
			return;
		}
		isUploadingHeadimg = true;
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Step one asks for an upload token using LoginManager's user id, not the userId given to
		// init.
		WebAPI.uploadAuth(LoginManager.getInstance().getUserId(), 2,
				new PlaceAsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						UploadAuthResult dataEntity = JsonParser.getInstance()
								.fromJson(responseBody, UploadAuthResult.class);
						if (processSimpleResult(dataEntity, context)) {
							// The server-issued name is both the storage key for the upload and
							// the value later sent to uploadAvatar, so the two calls refer to the
							// same stored file.
							final String fileName = dataEntity.data.file_name;
							final UpCompletionHandler completion = new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo info, JSONObject res) {
									Debug.i("qiqiu:" + key + ",\r\n " + info
											+ ",\r\n " + res);

									// Only status 200 from the storage upload moves on to step
									// three; any other status clears the flag, shows an upload
									// error and hides the spinner.
									if (info.statusCode == 200) {
										// The flag is cleared once the file is stored, before
										// uploadAvatar answers, so a new upload can start while
										// registration is pending.
										isUploadingHeadimg = false;
										WebAPI.uploadAvatar(
												fileName,
												new PlaceAsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
														super.onSuccess(
																statusCode,
																headers,
																responseBody);
														SimpleResult dataEntity = JsonParser
																.getInstance()
																.fromJson(
																		responseBody,
																		SimpleResult.class);
														if (processSimpleResult(
																dataEntity,
																context)) {

															// The new image is shown from the local file;
															// clearing the drawable first makes setImageURI
															// reload even when the URI equals the previous one,
															// as the same temp path is reused each time.
															setVisibility(VISIBLE);
															avatarView
																	.setVisibility(VISIBLE);
															avatarView
																	.setImageDrawable(null);
															avatarView
																	.setImageURI(Uri
																			.fromFile(file));
															((Activity) context)
																	.setResult(Activity.RESULT_OK);
															// Only when the host is AfterRegisterActivity is its
															// own set-avatar button hidden.
															if(context instanceof AfterRegisterActivity &&
																	((AfterRegisterActivity) context).getSetAvatarBtn() != null){
																	((AfterRegisterActivity) context).getSetAvatarBtn().setVisibility(GONE);
															}
															// Subscribers to personal-data changes receive the
															// local file URI.
															EventBus.getDefault().post(
																	new EventUpdatePersonalData(Uri
																			.fromFile(file)));
																// Cleanup runs off the calling thread and removes
																// files starting with place_temp_camera, a prefix
																// that matches both temp file names used above.
																Thread thread = new Thread(){
																	@Override
																	public void run() {
																		super.run();
																		doDelete("place_temp_camera");
																	}
																};
																thread.start();
															}
														
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														super.onFailure(
																statusCode,
																headers,
																responseBody,
																error);
													}

													@Override
													public void onFinish() {
														
														// Runs after either success or failure of
														// uploadAvatar, so the spinner is hidden in both
														// cases.
														if (progressBar != null) {
															progressBar
																	.setVisibility(View.GONE);
														}
													}

												});
									} else {
										isUploadingHeadimg = false;
										CommonUtils
												.makeText(context
														.getString(R.string.ERROR_UPLOAD));
										if (progressBar != null) {
											progressBar
													.setVisibility(View.GONE);
										}
									}
								}

							};
							// Step two sends the file with the server's token; the completion
							// handler above continues the chain.
							PlaceUploadManager.getInstance().put(file, fileName,
									dataEntity.data.upload_token, completion,
									null);
						} else {
							// A response that processSimpleResult rejects ends the cycle here,
							// clearing the flag and the spinner.
							isUploadingHeadimg = false;
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						// A failed token request also ends the cycle so the user can try again.
						isUploadingHeadimg = false;
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}

					}
				});
	}

	/**
	 * Lists the storage directory through a name-prefix filter and deletes each match; delete
	 * results are ignored, so a file that cannot be removed is left in place.
	 */
	private void doDelete(final String start){
		File dir = new File(CommonUtils.getStoragePath(context));
		FilenameFilter filenameFilter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(start) ;
			}
		};
		String[] childs = dir.list(filenameFilter);
		if (childs.length > 0) {
			for (int i = 0; i < childs.length; i++) {
				File file = new File(CommonUtils.getStoragePath(context)+"/"+childs[i]);
				file.delete();
			}
		}
	}

}
