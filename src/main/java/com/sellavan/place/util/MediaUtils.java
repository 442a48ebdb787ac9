/*
 * Drives photo and video capture. showTakePhotoActionSheet offers camera, album and video choices,
 * cameraMenu maps the choice to takePhoto, fromAlbum or takeVideo, and onTakePhotoResult handles
 * what the camera returns. The photo's destination path passes from takePhoto to the result
 * handlers only through Keeper, so it must be stored before the camera starts and read back
 * afterwards. Other helpers stop videos in a post list except the current one, and ask the media
 * scanner to index a file.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.PostDetailAdapter;
import com.sellavan.place.ui.camera.video.RecordVideoActivity;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

public class MediaUtils {
	private static final String TAG = "MediaUtils";
	/**
	 * Request code that takePhoto sends with startActivityForResult and that the result handlers
	 * match.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_VIDEO = 2;// 摄影

	// 需要保持到本地的标记
	public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";
	public static int DEFAULT_DURATION_LIMIT = 15;
	public static int DEFAULT_DURATION_MIN = 3;
	public static int DEFAULT_BITRATE = 250000;
	/**
	 * Computed once when the class loads, so every use in a process shares one output path.
	 * THUMBPATH is that path plus ".jpg".
	 */
	public static String VIDEOPATH = VideoFileUtils.newOutgoingFilePath();
	public static String THUMBPATH = VIDEOPATH + ".jpg";
	public static String WATER_MARK_PATH = "assets://Qupai/watermark/qupai-logo.png";
	/**
	 * 弹出拍照选择
	 */
	public static void showTakePhotoActionSheet(final FragmentActivity activity) {
		// Old temporary photo state is cleared first. The activity is cast to ActionSheetListener,
		// so the sheet appears only when it implements that interface; otherwise nothing is shown.
		Keeper.clearTakePhotoTmp();
		if (activity instanceof ActionSheet.ActionSheetListener) {
			ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
					.setCancelButtonTitle(activity.getString(R.string.menu_cancel))
					.setOtherButtonTitles(activity.getString(R.string.menu_photo), activity.getString(R.string.menu_fromalbum),activity.getString(R.string.menu_video))
					.setCancelableOnTouchOutside(true).setListener((ActionSheet.ActionSheetListener) activity).show();
		}
	}

	/**
	 * 拍照
	 */
	public static void takePhoto(final Activity context) {
		Intent intentCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (CommonUtils.hasSdcard()) {
			// The path is kept in Keeper because the result comes back later in onTakePhotoResult.
			// If the camera path is not valid, a second path from getPhotoSavePath is tried and
			// the failure is reported.
			Keeper.keepPhotoPath(CommonUtils.getCameraPath(context, ImageUtils.getPictureName()));
			if (!Detect.isValid(Keeper.readPhotoPath())) {
				Keeper.keepPhotoPath(CommonUtils.getPhotoSavePath(ImageUtils.getPictureName()).getPath());
				BuglyLog.e(TAG, "filePath is null! try another path:"+ Keeper.readPhotoPath());
				CrashReport.postCatchedException(new Exception("filePath is null"));
			}
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Keeper.readPhotoPath())));
			// The camera writes to the EXTRA_OUTPUT file, so the handlers read the stored path
			// rather than the returned data.
			context.startActivityForResult(intentCamera, PHOTO_REQUEST_CAMERA);
		} else {
			CommonUtils.makeText(context.getString(R.string.WARN_NO_SDCARD));
		}
	}
	
	/**
	 * Opens the in-app recorder with startActivity, so no result reaches onTakePhotoResult.
	 */
	public static void takeVideo(Activity context){
		 Intent intent=new Intent(context,RecordVideoActivity.class);
		 context.startActivity(intent);
	}

	/**
	 * 拍照获取图片,视频
	 */
	public static void onTakePhotoResult(Context context, int requestCode,
			int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled captures do nothing. When the stored path is
		// invalid, the user is sent to the album picker instead.
		if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == -1) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(Keeper.readPhotoPath());
			if (Detect.isValid(Keeper.readPhotoPath()) && Detect.isValid(list)) {
				IntentConst.startPhotoHandler(context, list);
				MediaScannerConnection.scanFile(context, new String[] { Keeper.readPhotoPath() }, null, null);
			} else {
				BuglyLog.e(TAG, "filePath is null!");
				CrashReport.postCatchedException(new Exception("filePath is null"));
				IntentConst.startPhotoPick(context);
			}
		}else if(requestCode ==PHOTO_REQUEST_VIDEO && resultCode==-1){
			ArrayList<String> list = new ArrayList<String>();
			list.add(Keeper.readPhotoPath());
			
			if (Detect.isValid(Keeper.readPhotoPath()) && Detect.isValid(list)) {
				CommonUtils.makeText("VideoBean saved to:\n"+Keeper.readPhotoPath());
				MediaScannerConnection.scanFile(context, new String[] { Keeper.readPhotoPath() }, null, null);
			} else {
				BuglyLog.e(TAG, "filePath is null!");
				CrashReport.postCatchedException(new Exception("filePath is null"));
				IntentConst.startPhotoPick(context);
			}
		}
	}

	/**
	 * 拍照获取图片
	 */
	public static void onTakePhotoWithTagResult(Context context,
			int requestCode, int resultCode, Intent data) {
		// Same handling as the camera branch of onTakePhotoResult; other request codes are
		// ignored.
		if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == -1) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(Keeper.readPhotoPath());
			if (Detect.isValid(Keeper.readPhotoPath()) && Detect.isValid(list)) {
				IntentConst.startPhotoHandler(context, list);
				MediaScannerConnection.scanFile(context, new String[] { Keeper.readPhotoPath() }, null, null);
			} else {
				BuglyLog.e(TAG, "filePath is null!");
				CrashReport.postCatchedException(new Exception("filePath is null"));
				IntentConst.startPhotoPick(context);
			}
		}
	}

	/**
	 * 从相册获取
	 */
	public static void fromAlbum(Context context) {
		IntentConst.startPhotoPick(context);
	}
	/**
	 * 从相册获取360图片
	 */
	public static void fromAlbum360(Context context) {
		IntentConst.start360PhotoPick(context);
	}

	/**
	 * Accepts either a sheet index (0, 1, 2) or a menu item id, so position 1 and
	 * R.id.menu_fromalbum both open the album. Anything else returns false.
	 */
	public static boolean cameraMenu(Activity context, int position) {
		boolean isSuccess = true;
		Debug.i(position);
		switch (position) {
		case 0:
		case R.id.menu_photo:
			takePhoto(context);
			break;
		case 1:
		case R.id.menu_fromalbum:
			fromAlbum(context);
			break;
		case 2:
		case R.id.menu_video:
			takeVideo(context);
			break;
		default:
			isSuccess = false;
			break;
		}
		return isSuccess;
	}
	
	/**停止所有的video播放，除了id == currentPostId的video
	 * 
	 * @param itemView listview item 为VideoPlayLayout的占位View
	 * @param currentPostId 当前活动item
	 */
	public static void stopAllVideo(View itemView, PostDetailAdapter postAdapter, long currentPostId) {
		// For each prepared post id other than currentPostId, the view tagged for that post is
		// looked up. A VideoPlayLayout is stopped and removed from LocationApplication's play
		// list, and a VrPanoramaLayout is left alone. When no view is found, the video is stopped
		// by id.
		View lastActivityView = null;
		if(itemView == null || postAdapter == null) return;
		for (int i = 0; i < postAdapter.getPreparePostIds().size(); i++) {
			long postId = postAdapter.getPreparePostIds().get(i);
			if(postId == currentPostId){
				Debug.i("postId == currentActivityItem,continue");
				continue;
			}
			// Views are found by the tag CommonUtils.geneTag(postId), so item views must carry
			// that same tag.
			lastActivityView = itemView.findViewWithTag(CommonUtils.geneTag(postId));
			if(null != lastActivityView){
				if (lastActivityView instanceof VideoPlayLayout) {
					Debug.i("stoping VideoPlayLayout:" + postId);
					((VideoPlayLayout)lastActivityView).stop();
					LocationApplication.removeVideoPlay(postId);
				}else if(lastActivityView instanceof VrPanoramaLayout){//VR
				}
			}else{
				//可能滑出屏幕，以下根据postId 直接停止
				if(null ==lastActivityView){
					LocationApplication.stopVideoPlay(postId);
				}
				
			}
		}
	}
	/**
	 * Asks the media scanner by broadcast to index one file. A null context or path returns
	 * without doing anything.
	 */
	public static void scanFile(Context context, String path) {
		if (context == null || path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri localUri = Uri.fromFile(new File(path));
		intent.setData(localUri);
		context.sendBroadcast(intent);
	}
}
