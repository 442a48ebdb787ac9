/*
 * Loads paged feed items from WebAPI.newUpdate and, in a header above them, lists the user's
 * pending posts with their upload progress. A new post arrives through EventNewPostTask, is added
 * to postTaskList and passed to getToken. getToken asks the server for an upload name and token
 * for each unfinished PhotoTask, prepares the file on a background AsyncTask and hands it to
 * doUpload or doUploadVideo. Each upload completion updates the task statuses and calls doPost,
 * which submits the post once checkPostStatus allows it. Status changes from any thread reach the
 * list through mHandler, which redraws taskAdapter. A successful post is removed after a short
 * delay and triggers a refresh of the second page.
 */
package com.sellavan.place.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.eventbus.EventUpdatePersonalData;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.PlaceUploadManager;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.DoPostResult;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.param.RecommendResult;
import com.sellavan.place.param.UploadAuthResult;
import com.sellavan.place.ui.camera.video.Mp4Util;
import com.sellavan.place.ui.customerview.MyListView;
import com.sellavan.place.ui.customerview.layout.UserFollowLayout;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.util.CacheManger;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.MediaUtils;
import com.sellavan.place.util.ShareUtils;
import com.sellavan.place.util.ViewHolder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 最新动态，关注用户推荐
 */
public class FollowedFragment extends RecommendFragment implements XListView.IXListViewListener, AdapterCallback {

    /**
     * Tag passed to Debug.e for the errors this class logs.
     */
    private static final String TAG = "FollowedFragment";
    /**
     * Message code for mHandler meaning a post was accepted and its row removed; any other code
     * only redraws the pending-post list.
     */
    public static final int MESSAGE_POST_SUCCESS = 1;

    /**
     * Looked up in geneItems on the first refresh; once it is non-null it also marks that
     * homeHeaderView has already been added to mListView.
     */
    private UserFollowLayout userFollowLayout;

    private CommonAdapter taskAdapter;
    /**
     * Pending posts shown in the header list. taskAdapter reads this list directly, so each add or
     * remove here is followed by a redraw, either directly or through mHandler.
     */
    private List<PostTaskParam> postTaskList = new ArrayList<>();

    /**
     * Container of the pending-post list; made visible when a new post task arrives.
     */
    private LinearLayout field_post_task;
    private MyListView list_task;

    /**
     * Header holding the pending-post list and the follow layout; it is inflated in initUI but
     * only attached to mListView in geneItems.
     */
    private LinearLayout homeHeaderView;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Inflated without a parent, so it gets its layout params only when geneItems adds it as a
        // list header.
        homeHeaderView = (LinearLayout) inflater.inflate(R.layout.field_home_header, null);
        field_post_task = (LinearLayout) homeHeaderView.findViewById(R.id.field_post_task);
        list_task = (MyListView) homeHeaderView.findViewById(R.id.list_task);
        // Binds each PostTaskParam to a row with a thumbnail, an upload status line and, on
        // failure, reload and cancel buttons. The adapter holds postTaskList itself, so it sees
        // additions and removals made elsewhere in this class.
        taskAdapter = new CommonAdapter<PostTaskParam>(getParentFragment().getActivity(), postTaskList, R.layout.list_item_task) {
            @Override
            public void convert(ViewHolder helper, final PostTaskParam item) {
                // Post type 1 shows the first photo, preferring the prepared temp file and falling
                // back to the original. Type 2 shows the first video's thumbnail plus the video
                // badge. Any other type leaves the image and badge as they were.
                if (item.getPostType() == 1) {
                    if (item.getPhotoTaskList().get(0).getTempPath() != null) {
                        helper.setImageByFilePath(R.id.img_post_task, item.getPhotoTaskList().get(0).getTempPath(), getResources().getDimensionPixelSize(R.dimen.width_photo_handle));
                    } else {
                        helper.setImageByFilePath(R.id.img_post_task, item.getPhotoTaskList().get(0).getOriginPath(), getResources().getDimensionPixelSize(R.dimen.width_photo_handle));
                    }
                    helper.getView(R.id.img_video_recorder).setVisibility(View.GONE);
                } else if (item.getPostType() == 2) {
                    helper.setImageByFilePath(R.id.img_post_task, item.getPhotoTaskList().get(0).getVideoBean().getThumbPath(), getResources().getDimensionPixelSize(R.dimen.width_photo_handle));
                    helper.getView(R.id.img_video_recorder).setVisibility(View.VISIBLE);
                }
                final ProgressBar progress_task = (ProgressBar) helper.getView(R.id.progress_task);
                final TextView text_info = (TextView) helper.getView(R.id.text_info);
                final ImageView img_reload = (ImageView) helper.getView(R.id.img_reload);
                final ImageView img_cancel = (ImageView) helper.getView(R.id.img_cancel);
                // A negative post status is one of the failure values this class sets (-1 to -6),
                // and the row then offers retry and cancel. The failed count prefixes the message
                // only when some files failed: size 5 with 3 succeeded prints 2. If every file
                // uploaded and only the post itself failed, just the generic failure text is
                // shown.
                if (item.getPostStatus() < 0) {
                    progress_task.setVisibility(View.GONE);
                    img_reload.setVisibility(View.VISIBLE);
                    img_cancel.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    int failedSize = item.getSize() - item.getSuccessSize();
                    if (failedSize > 0) {
                        if (item.getPostType() == 1) {
                            buffer.append(String.format(getString(R.string.post_failed_num), failedSize));
                        } else {
                            buffer.append(String.format(getString(R.string.post_failed_num_video), failedSize));
                        }

                    }
                    buffer.append(getString(R.string.post_upload_failed));
                    text_info.setText(buffer.toString());
                } else if (item.getPostStatus() == 1 || item.getPostStatus() == 2) {
                    progress_task.setVisibility(View.VISIBLE);
                    img_reload.setVisibility(View.GONE);
                    img_cancel.setVisibility(View.GONE);
                    int successSize = item.getSuccessSize();
                    // Shows the file in progress, one past those finished: 2 of 5 done reads as
                    // 3/5, while 5 of 5 stays 5/5 instead of reading 6/5.
                    if (successSize != item.getSize()) {
                        successSize++;
                    }
                    text_info.setText(getString(R.string.post_uploading, successSize, item.getSize()));
                } else if (item.getPostStatus() == 99) {
                    progress_task.setVisibility(View.GONE);
                    img_reload.setVisibility(View.GONE);
                    img_cancel.setVisibility(View.GONE);
                    text_info.setText(getString(R.string.post_upload_success));
                }
                // The listener is attached only while the button is shown, which happens only for
                // failed posts.
                if (img_cancel.getVisibility() == View.VISIBLE) {
                    img_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.CONFIRM_DELETE_POST))
                                    .setTitle(getString(R.string.text_notice))
                                    .setPositiveButton(R.string.menu_confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes the cached copy as well as the in-memory
                                                    // entry, then redraws so the row disappears at once.
                                                    CacheManger.doDelete(item);
                                                    postTaskList.remove(item);
                                                    taskAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(R.string.menu_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    });
                }
                if (img_reload.getVisibility() == View.VISIBLE) {
                    img_reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For status 2 or -1, only the post request is sent again; -1 is what
                            // doPost sets when the post request fails. Other failures reset the
                            // task and restart from getToken, which skips files already at status
                            // 1.
                            if (item.getPostStatus() == 2 || item.getPostStatus() == -1) {
                                doPost(item);
                            } else {
                                item.resetStatus();
                                getToken(item);
                            }
                            // Redraws the row right after the retry has been started.
                            taskAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        list_task.setAdapter(taskAdapter);
    }

    @Override
    protected void geneItems() {
        // beforeLoad here and afterLoad in onFinish bracket every request; afterLoad in this class
        // also redraws the pending-post list.
        beforeLoad();
        // Copies the refresh flag and page at call time, because the callbacks run later and
        // another load may have changed isRefresh or page in between.
        final boolean refresh = isRefresh;
        final int requestedPage = page;
        // The header is added only once: userFollowLayout stays null until the first refresh sets
        // it here, so later refreshes skip this block.
        if (isRefresh && userFollowLayout == null) {
            userFollowLayout = (UserFollowLayout) homeHeaderView.findViewById(R.id.layout_user_follow);
            mListView.addHeaderView(homeHeaderView);
        }
        WebAPI.newUpdate(page, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                RecommendResult item = JsonParser.getInstance().fromJson(responseBody, RecommendResult.class);
                // On a good result a refresh replaces the items, while a load-more appends them.
                if (processSimpleResult(item, getParentFragment().getActivity())) {
                    // 如果是刷新部分，清空原始列表
                    if (refresh) {
                        items.clear();
                    }
                    items.addAll(item.getData());
                } else if (requestedPage > 1 && page == requestedPage) {
                    page = requestedPage - 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Same rollback as for a rejected result, applied to network or HTTP failures.
                if (requestedPage > 1 && page == requestedPage) {
                    page = requestedPage - 1;
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the loading state is cleared either way.
                afterLoad();
            }
        });
    }

    /**
     * 上传失败的通用处理
     */
    public void postFailed(PostTaskParam postTaskParam, PhotoTask photoTask) {
        // Status 3 marks this file as failed, while 1 marks it uploaded elsewhere in this class.
        // Every caller sets a negative post status before calling, so a redraw shows the failure.
        // The list is redrawn here only when the task's send size is 0.
        photoTask.setStatus((short) 3);
        if (postTaskParam.getSendSize() == 0) {
            // Goes through mHandler because some callers run in AsyncTask background threads,
            // where the adapter must not be touched directly.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Starts or resumes uploading a post. Without a network connection the whole post fails at
     * once with status -5. Otherwise each PhotoTask not yet at status 1 gets its own authorization
     * request and upload, and these run in parallel. A photo needs one upload; a video needs a
     * video upload and a thumbnail upload, both started below.
     */
    public void getToken(final PostTaskParam postTaskParam) {
        if (!CommonUtils.isNetworkConnected(LocationApplication.getContext())) {
            CommonUtils
                    .makeText(LocationApplication
                            .getContext()
                            .getResources()
                            .getString(R.string.ERROR_NO_NETWORK));
            postTaskParam.setPostStatus((short) -5);
            mHandler.sendEmptyMessage(0);
        } else {
            // Skipping files at status 1 lets a retry upload again only the files that have not
            // succeeded.
            for (final PhotoTask photoTask : postTaskParam.getPhotoTaskList()) {
                if (photoTask.getStatus() != 1) {
                    if (postTaskParam.getPostType() == 1) {
                        // Upload type 1 requests a server file name and an upload token for an
                        // image.
                        WebAPI.uploadAuth(LoginManager.getInstance().getUserId(), 1, new PlaceAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                UploadAuthResult result = JsonParser.getInstance().fromJson(responseBody, UploadAuthResult.class);
                                // A rejected authorization fails this file with status -5 in the
                                // else branch.
                                if (processSimpleResult(result, context)) {
                                    final String fileName = result.data.file_name;
                                    final String upload_token = result.data.upload_token;
                                    // Decoding and re-encoding a large bitmap runs off the main
                                    // thread. Each failure path reports itself through postFailed
                                    // and returns false, so onPostExecute uploads only on success.
                                    new AsyncTask() {
                                        @Override
                                        public Boolean doInBackground(Object[] params) {
                                            String originPath = photoTask.getOriginPath();
                                            // A crop result is uploaded as is when no temp file
                                            // exists yet, and a temp file left by an earlier
                                            // attempt is reused without re-encoding.
                                            if (!Detect.isValid(photoTask.getTempPath()) && Detect.isValid(photoTask.getCropPath())) {
                                                photoTask.setTempPath(photoTask.getCropPath());
                                            } else if (!Detect.isValid(photoTask.getTempPath())) {
                                                Bitmap bitmap;
                                                try {
                                                    // Width and height limit passed to loadResizedImage.
                                                    // It is 1280 for normal photos. A panorama (pano 1)
                                                    // gets 4096 when both sides are at least 4096 and
                                                    // 2048 otherwise, so 5000x4500 gives 4096 and
                                                    // 8000x4000 gives 2048.
                                                    int maxsize = 1280;
                                                    if (postTaskParam.getPano() == 1) {
                                                        int[] size = ImageUtils.getImageSize(originPath);
                                                        if (size[0] >= 4096 && size[1] >= 4096) {
                                                            maxsize = 4096;
                                                        } else {
                                                            maxsize = 2048;
                                                        }
                                                    }
                                                    bitmap = ImageUtils.loadResizedImage(originPath, maxsize, maxsize,
                                                            false);
                                                } catch (Exception e) {
                                                    postTaskParam.setPostStatus((short) -4);
                                                    postFailed(postTaskParam, photoTask);
                                                    return false;
                                                } catch (OutOfMemoryError oomError) {
                                                    postTaskParam.setPostStatus((short) -4);
                                                    postFailed(postTaskParam, photoTask);
                                                    Debug.e(TAG, "OOM reading image: " + oomError.getMessage());
                                                    return false;
                                                }
                                                // A null bitmap is handled like a read error, with
                                                // status -4.
                                                if (bitmap == null) {
                                                    postTaskParam.setPostStatus((short) -4);
                                                    postFailed(postTaskParam, photoTask);
                                                    return false;
                                                }
                                                // The temp file name is the server-assigned file
                                                // name plus .temp, stored in the app's storage path.
                                                String tempPath = CommonUtils.getStoragePath(getApplicationContext(),
                                                        fileName + ".temp");
                                                Debug.i("原图：" + originPath + "，输出" + tempPath);
                                                try {
                                                    FileOutputStream fos = new FileOutputStream(tempPath);
                                                    // Re-encodes the image as JPEG at quality 80; any
                                                    // write error fails the file with status -3.
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                                    fos.close();
                                                } catch (FileNotFoundException e) {
                                                    Debug.e(TAG, "FileNotFoundException: " + e.getMessage());
                                                    postTaskParam.setPostStatus((short) -3);
                                                    postFailed(postTaskParam, photoTask);
                                                    return false;
                                                } catch (IOException e) {
                                                    Debug.e(TAG, "IOException: " + e.getMessage());
                                                    postTaskParam.setPostStatus((short) -3);
                                                    postFailed(postTaskParam, photoTask);
                                                    return false;
                                                }
                                                // Copies EXIF data between the temp file and the
                                                // original, because doPost later reads the photo
                                                // date from the temp path. The bitmap is recycled
                                                // only after it has been written.
                                                ImageUtils.copyExifInfo(tempPath, originPath);
                                                bitmap.recycle();
                                                photoTask.setTempPath(tempPath);
                                            }
                                            // A token and file name already set by an earlier
                                            // attempt are kept, so a retry uploads under the name
                                            // it was first given.
                                            if (!Detect.isValid(photoTask.getToken())) {
                                                photoTask.setToken(upload_token);
                                            }
                                            if (!Detect.isValid(photoTask.getUploadFileName())) {
                                                photoTask.setUploadFileName(fileName);
                                            }
                                            return true;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            if ((Boolean) result) {
                                                // Runs on the main thread after doInBackground;
                                                // false results have already been reported through
                                                // postFailed.
                                                doUpload(postTaskParam, photoTask);
                                            }
                                        }
                                    }.execute();
                                } else {
                                    postTaskParam.setPostStatus((short) -5);
                                    postFailed(postTaskParam, photoTask);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                Debug.i("statusCode:" + statusCode);
                                postTaskParam.setPostStatus((short) -5);
                                postFailed(postTaskParam, photoTask);
                            }
                        });
                    } else if (postTaskParam.getPostType() == 2) {
                        // For a video, two chains start together: this AsyncTask prepares and then
                        // uploads the video file, and the uploadAuth call after it uploads the
                        // thumbnail.
                        new AsyncTask() {
                            @Override
                            public Boolean doInBackground(Object[] params) {
                                // The output name is the current time in milliseconds. When saving
                                // is off, the extra .temp suffix keeps it apart from saved videos.
                                long sysTime = System.currentTimeMillis();
                                String outPath = CommonUtils.getVideoPath(context) + File.separator + sysTime + ".mp4";
                                boolean saveVideo = Keeper.readSavePhoto();
                                if (!saveVideo) {
                                    outPath += ".temp";
                                }
                                boolean needRefresh = false;
                                // 根据是否剪辑，判断是否需要执行Mp4Util操作
                                if (!photoTask.getVideoBean().isOrinal()) {
                                    try {
                                        Mp4Util.clipVideo(photoTask.getVideoBean().getPath(), outPath,
                                                photoTask.getVideoBean().getBegin(),
                                                photoTask.getVideoBean().getEnd(),
                                                postTaskParam.isSoundOff());
                                        photoTask.getVideoBean().setTempPath(outPath);
                                        needRefresh = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (postTaskParam.isSoundOff()) {// 视频为原视频的情况下，判断是否去音轨操作
                                    try {
                                        // An untrimmed video with sound off has its audio track
                                        // removed into outPath. When clearSoundTrack reports no
                                        // audio, the original path is used instead and needRefresh
                                        // stays false.
                                        int result = Mp4Util.clearSoundTrack(
                                                photoTask.getVideoBean().getPath(), outPath);
                                        if (result
                                                == Mp4Util.CLear_RESULT_NO_AUDIO) {
                                            photoTask.getVideoBean().setTempPath(
                                                    photoTask.getVideoBean()
                                                            .getPath());
                                        } else {
                                            photoTask.getVideoBean().setTempPath(outPath);
                                            needRefresh = true;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The media scanner is told about a new file only when one was
                                // produced and the save setting is on.
                                if (needRefresh && Keeper.readSavePhoto()) {
                                    MediaUtils.scanFile(context, outPath);
                                }
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                if ((Boolean) result) {
                                    // Upload type 4 requests the server file name and token for
                                    // the video file.
                                    WebAPI.uploadAuth(LoginManager.getInstance().getUserId(), 4, new PlaceAsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            super.onSuccess(statusCode, headers, responseBody);
                                            UploadAuthResult result = JsonParser.getInstance().fromJson(responseBody, UploadAuthResult.class);
                                            if (processSimpleResult(result, context)) {
                                                final String fileName = result.data.file_name;
                                                final String upload_token = result.data.upload_token;
                                                new AsyncTask() {
                                                    @Override
                                                    public Boolean doInBackground(Object[] params) {
                                                        // Uploads the prepared temp file when one was set,
                                                        // otherwise the original video.
                                                        String videoPath = photoTask.getVideoBean().getTempPath();
                                                        if (videoPath == null) {
                                                            videoPath = photoTask.getVideoBean().getPath();
                                                        }
                                                        photoTask.setVideoUploadPath(videoPath);
                                                        // As with photos, a token and name from an earlier
                                                        // attempt survive a retry.
                                                        if (!Detect.isValid(photoTask.getVideoUploadToken())) {
                                                            photoTask.setVideoUploadToken(upload_token);
                                                        }
                                                        if (!Detect.isValid(photoTask.getVideoUploadFileName())) {
                                                            photoTask.setVideoUploadFileName(fileName);
                                                        }
                                                        return true;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Object result) {
                                                        if ((Boolean) result) {
                                                            doUploadVideo(postTaskParam, photoTask);
                                                        }
                                                    }
                                                }.execute();
                                            } else {
                                                postTaskParam.setPostStatus((short) -5);
                                                postFailed(postTaskParam, photoTask);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers,
                                                              byte[] responseBody, Throwable error) {
                                            super.onFailure(statusCode, headers, responseBody, error);
                                            Debug.i("statusCode:" + statusCode);
                                            postTaskParam.setPostStatus((short) -5);
                                            postFailed(postTaskParam, photoTask);
                                        }
                                    });
                                } else {
                                    postTaskParam.setPostStatus((short) -3);
                                    postFailed(postTaskParam, photoTask);
                                }
                            }
                        }.execute();

                        // Thumbnail chain: the thumbnail is authorized as an image (type 1), then
                        // uploaded through doUpload with the thumbnail set as the temp path.
                        WebAPI.uploadAuth(LoginManager.getInstance().getUserId(), 1, new PlaceAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                UploadAuthResult result = JsonParser.getInstance().fromJson(responseBody, UploadAuthResult.class);
                                if (processSimpleResult(result, context)) {
                                    final String fileName = result.data.file_name;
                                    final String upload_token = result.data.upload_token;
                                    new AsyncTask() {
                                        @Override
                                        public Boolean doInBackground(Object[] params) {
                                            // The thumbnail path overwrites the temp path because
                                            // doUpload always reads the file from getTempPath.
                                            photoTask.setTempPath(photoTask.getVideoBean().getThumbPath());
                                            if (!Detect.isValid(photoTask.getToken())) {
                                                photoTask.setToken(upload_token);
                                            }
                                            if (!Detect.isValid(photoTask.getUploadFileName())) {
                                                photoTask.setUploadFileName(fileName);
                                            }
                                            return true;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            if ((Boolean) result) {
                                                doUpload(postTaskParam, photoTask);
                                            }
                                        }
                                    }.execute();
                                } else {
                                    postTaskParam.setPostStatus((short) -5);
                                    postFailed(postTaskParam, photoTask);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                Debug.i("statusCode:" + statusCode);
                                postTaskParam.setPostStatus((short) -5);
                                postFailed(postTaskParam, photoTask);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uploads the file at getTempPath under the authorized name and token. The completion sets the
     * file status and then always calls doPost, which itself checks whether the whole post is
     * ready.
     */
    public void doUpload(final PostTaskParam postTaskParam, final PhotoTask photoTask) {
        PlaceUploadManager.getInstance().put(new File(photoTask.getTempPath()), photoTask.getUploadFileName(), photoTask.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Any status other than 200 counts as failure. For a photo, success marks the file
                // uploaded. For a video this upload is only the thumbnail, so the file reaches
                // status 1 only if the video upload has also finished; whichever of the two
                // completes last sets it.
                if (info.statusCode == 200) {
                    if (postTaskParam.getPostType() == 1) {
                        photoTask.setStatus((short) 1);
                        mHandler.sendEmptyMessage(0);
                    } else if (postTaskParam.getPostType() == 2) {
                        photoTask.setThumbStatus((short) 1);
                        if (photoTask.getVideoStatus() == 1) {
                            photoTask.setStatus((short) 1);
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // Failure marks the file 3 and the post -2; postFailed then sets 3 again and
                    // may redraw.
                    photoTask.setStatus((short) 3);
                    postTaskParam.setPostStatus((short) -2);
                    postFailed(postTaskParam, photoTask);
                }
                Debug.i("photoTask:" + photoTask.getUploadFileName()
                        + "，上传完成，整体上传进度:" + postTaskParam.getSuccessSize()
                        + "/" + postTaskParam.getSize());
                // Also runs on failure; doPost returns early unless checkPostStatus gives 2 or -1.
                doPost(postTaskParam);
            }
        }, null);
    }

    /**
     * Video counterpart of doUpload. It uploads the prepared video path, tracks success in the
     * video status and sets post status -6 on failure.
     */
    public void doUploadVideo(final PostTaskParam postTaskParam, final PhotoTask photoTask) {
        PlaceUploadManager.getInstance().put(new File(photoTask.getVideoUploadPath()),
                photoTask.getVideoUploadFileName(),
                photoTask.getVideoUploadToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.statusCode == 200) {
                            photoTask.setVideoStatus((short) 1);
                            // Mirrors the check in doUpload, so the file completes once both
                            // uploads succeed, in either order.
                            if (photoTask.getThumbStatus() == 1) {
                                photoTask.setStatus((short) 1);
                                mHandler.sendEmptyMessage(0);
                            }
                        } else {
                            photoTask.setVideoStatus((short) 3);
                            postTaskParam.setPostStatus((short) -6);
                            postFailed(postTaskParam, photoTask);
                        }
                        Debug.i("photoTask:" + photoTask.getVideoUploadFileName()
                                + "，上传完成，整体上传进度:" + postTaskParam.getSuccessSize()
                                + "/" + postTaskParam.getSize());
                        // The same doPost call as in doUpload, made after success or failure.
                        doPost(postTaskParam);
                    }
                }, null);
    }

    /**
     * Submits the post once its files allow it. synchronized makes completions arriving on
     * different threads check and send one at a time. A post already at 99 returns at once.
     */
    public synchronized void doPost(final PostTaskParam postTaskParam) {
        if (postTaskParam.getPostStatus() == 99) {
            Debug.i("PostStatus:" + postTaskParam.getPostStatus());
            return;
        }
        int checkPostStatus = postTaskParam.checkPostStatus();
        Debug.i("检查状态，checkPostStatus:" + checkPostStatus);
        // Any other result from checkPostStatus stops here, and nothing is sent yet.
        if (checkPostStatus != 2 && checkPostStatus != -1) {
            return;
        }
        // Finds the smallest aspect ratio among the images. minRatio 0 means none has been taken
        // yet, so the first photo always sets it: ratios 1.5, 0.75 and 1.33 give 0.75, and no
        // photos leave 0.
        float minRatio = 0f;
        List<Photo> photos = postTaskParam.geneImageList();
        for (Photo photo : photos) {
            if (photo.getRatio() < minRatio || minRatio == 0) {
                minRatio = photo.getRatio();
            }
        }
        // Photos take their time from the EXIF date of the first temp file, and videos send the
        // uploaded video name. A set take date overrides that time for either type.
        String takeTime = "";
        String video = "";
        if (postTaskParam.getPostType() == 1) {
            takeTime = CommonUtils.getTimeSecond(ImageUtils.getExifDate(postTaskParam.getPhotoTaskList().get(0).getTempPath()));
        } else if (postTaskParam.getPostType() == 2) {
            video = postTaskParam.getPhotoTask(0).getVideoUploadFileName();
        }
        if (postTaskParam.getTakeDate() != null) {
            takeTime = CommonUtils.getTimeSecond(postTaskParam.getTakeDate());
        }

        WebAPI.post(postTaskParam.getPoiItem(), postTaskParam.getPhotoNames(), postTaskParam.getThought(), takeTime,
                postTaskParam.getmPrivate(), minRatio, postTaskParam.getAtStr(), video, photos,
                postTaskParam.getPano(), postTaskParam.getFlag(),
                new PlaceAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        DoPostResult result = JsonParser.getInstance().fromJson(responseBody, DoPostResult.class);
                        if (processSimpleResult(result, context)) {
                            // Status 99 shows the success text at once; the delayed runnable then
                            // removes the row and its cache after 1200 ms.
                            postTaskParam.setPostStatus((short) 99);
                            mHandler.sendEmptyMessage(0);
                            // This new Handler binds to the looper of the thread that runs this
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postTaskList.remove(postTaskParam);
                                    mHandler.sendEmptyMessage(MESSAGE_POST_SUCCESS);
                                    CacheManger.doDelete(postTaskParam);
                                }
                            }, 1200);
                            // Also tells subscribers to refresh personal data, and shares the new
                            // post to each chosen platform using the server's post id, default
                            // photo and share text.
                            EventBus.getDefault().post(new EventUpdatePersonalData());
                            if (Detect.isValid(postTaskParam.getPlatFormList())) {
                                for (String platForm : postTaskParam.getPlatFormList()) {
                                    ShareUtils.syncPost(result.data.getPostId(), result.data.getDefaultPhoto(), platForm, result.data.getShareTxt());
                                }

                            }
                            // 提交成功后保存标签
                            Keeper.keepTagList(postTaskParam);
                        } else {
                            // -1 makes the row's reload button send only the post again, without
                            // uploading the files.
                            postTaskParam.setPostStatus((short) -1);
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Debug.i("statusCode:" + statusCode);
                        postTaskParam.setPostStatus((short) -1);
                        mHandler.sendEmptyMessage(0);
                    }

                    // Overridden with an empty body and no super call, so the base handler's
                    // onFinish does not run for post requests.
                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Receives a new post from EventBus on the main thread. If the application context is gone,
     * the fragment unregisters instead. Otherwise it scrolls the feed to the top, adds the task,
     * shows the pending area and starts uploading through getToken. A null task still triggers a
     * redraw.
     */
    public void onEventMainThread(EventNewPostTask event) {
        if (getApplicationContext() == null) {
            unregister();
        } else {
            if (mListView != null) {
                mListView.setSelection(0);
            }
            PostTaskParam postTaskParam = event.getPhotoPostParam();
            if (postTaskParam != null) {
                postTaskList.add(event.getPhotoPostParam());
            }
            mHandler.sendEmptyMessage(0);
            if (field_post_task != null && field_post_task.getVisibility() == View.GONE) {
                field_post_task.setVisibility(View.VISIBLE);
            }
            if (postTaskParam != null) {
                getToken(postTaskParam);
            }
        }
    }

    @Override
    public void onEventMainThread(EventRefreshSecordPage event) {
        super.onEventMainThread(event);
    }

    @Override
    public void afterLoad() {
        // Each finished feed load also redraws the pending-post rows.
        super.afterLoad();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Background tasks and upload callbacks send messages here so that adapter
     * updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.i(msg.what);
            // After a successful post it redraws and also posts EventRefreshSecordPage(0, 1) so
            // the second page refreshes.
            if (msg.what == MESSAGE_POST_SUCCESS) {
                if (taskAdapter != null) {
                    taskAdapter.notifyDataSetChanged();
                }
                // 发布成功后，通知刷新第二页
                EventBus.getDefault().post(new EventRefreshSecordPage(0, 1));
            } else {
                if (taskAdapter != null) {
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
