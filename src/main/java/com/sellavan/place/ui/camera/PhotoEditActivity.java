/*
 * Edits an existing post on the inherited post screen. It prefills the screen from the Post passed
 * in the intent and, on post(), joins the photo image strings. When the photo count has changed it
 * works out a width/height ratio on a background task, then sends the update to the server. On
 * success it copies the new values into the Post, broadcasts an EventEditPostSuccess on EventBus
 * and closes. initParam sets post and photoSize, and onCreate, post() and doPost read them;
 * onDestroy nulls post so late async callbacks skip their work.
 */
package com.sellavan.place.ui.camera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.R;
import com.sellavan.place.entity.FlagItem;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.entity.Post;
import com.sellavan.place.eventbus.EventEditPostSuccess;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.DateUtil;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.ViewHolder;
import com.squareup.picasso.PicassoUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class PhotoEditActivity extends PhotoPostActivity {
    private static final String TAG = "PhotoEditActivity";
    /**
     * Post being edited, read from the "post" intent extra; null after onDestroy, which both async
     * callbacks check before touching it.
     */
    private Post post;
    /**
     * Number of photos when the screen was loaded; post() compares it with the current list size
     * to decide whether the ratio must be recomputed.
     */
    private int photoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lines below read post, so initParam must already have filled it; POI data is only
        // restored when the post has a POI uid.
        if (post.getPoi_uid() != null) {
            markPoi = CommonUtils.generateFromPost(post);
            markPoi(markPoi);
        }
        if (post.getThought() != null) {
            // Both popup flags are cleared only for the duration of setText and restored right
            // after, so the saved thought is filled in with them off and later typing runs with
            // them on.
            enableUserPopup = false;
            enableTagPopup = false;
            edit_thought.setText(post.getThought());
            enableTagPopup = true;
            enableUserPopup = true;
        }
        if (post.getIsPrivate() == 1) {
            switch_private.setState(true);
        }
        Date takeDate = null;
        if (post.getTakeTime() != null) {
            takeDate = CommonUtils.getDateFromSecond(post.getTakeTime());
        }
        // Falls back to the current date both when the post has no take time and when the
        // conversion returns null.
        if (takeDate == null) {
            takeDate = new Date();
        }
        text_photo_date.setText(DateUtil.getDateYMD(takeDate));

        // A flag of 0 means no marker; any other value is used as an index into
        // FlagItem.buildItems(), so it must lie within that list.
        if (post.getFlag() != 0) {
            flag = post.getFlag();
            //设置图标
            img_current_marker.setImageResource(FlagItem.buildItems().get(flag).getResourceId());
        }

        findViewById(R.id.field_share_title).setVisibility(View.GONE);
        findViewById(R.id.field_share).setVisibility(View.GONE);
    }

    public void initParam() {
        // Requires the launching intent to carry a Post under "post"; every later use of post
        // depends on it.
        post = (Post) this.getIntent().getSerializableExtra("post");
        postType = post.getPostClassify();
        mPhotoList = post.getPhotoListV2();
        photoSize = mPhotoList.size();
        // Classify 1 is a photo post built from the photo list plus its pano value; any other
        // classify is built from the single getPhoto() value. startPhotoView makes the same split
        // between photo and video viewing.
        if (post.getPostClassify() == 1) {
            postTaskParam = new PostTaskParam(mPhotoList, postType);
            postTaskParam.setPano(post.getPano());
        } else {
            postTaskParam = new PostTaskParam(post.getPhoto());
        }
    }

    protected void initVr() {
        vrPanoramaLayout.initPostEdit(post, vrPanoramaView);
    }


    @Override
    public int getOperateResourceId() {
        return R.string.operate_finish;
    }

    @Override
    public void loadImage(ImageView mImageView, String item, int width) {
        ImageUtils.loadImg(item, mImageView, width);
    }

    @Override
    public void setImage(ViewHolder helper, String item, int width) {
        helper.setImageByUrl(R.id.thumbnailView, item, width);
    }

    @Override
    public void startPhotoView(int position) {
        if (postType == 1) {
            IntentConst.startUrlPhotoView(this, mPhotoList, position, post.getSuffix(), post.getNick());
        } else {
            IntentConst.startUrlVideoView(this, post.getVideo(), post.getPhoto(), true, false);
        }
    }

    @Override
    public com.amap.api.maps2d.model.LatLng genePhotoLatLng() {
        return CommonUtils.convertToLatlng(post.getLocation());
    }

    @Override
    public void post() {
        final String thought = edit_thought.getText().toString();

        // Joins image strings with ';' and no trailing separator, e.g. photos a, b, c give
        // "a;b;c"; an empty list gives "".
        final StringBuffer buffer = new StringBuffer();
        int size = mPhotoList.size();
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                buffer.append(mPhotoList.get(i).getImage() + ";");
            } else {
                buffer.append(mPhotoList.get(i).getImage());
            }
        }

        // The ratio is only recomputed when photos were added or removed since loading; otherwise
        // the post's stored ratio is sent unchanged.
        if (photoSize != size) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    float minRatio = 0;
                    //从下载到本地缓存中读取比例
                    float ratio= mPhotoList.get(0).getRatio();
                    for (Photo photo : mPhotoList) {
                        if (photo.getRatio() < ratio) {
                            ratio = photo.getRatio();
                        }
                    }
                    if (ratio > 0) {
                        for (Photo photo : mPhotoList) {
                            if (photo.getRatio() < minRatio || minRatio == 0) {
                                minRatio = photo.getRatio();
                            }
                        }
                    } else {
                        // Some ratio is zero or negative, so images are measured from their cache
                        // files; path i is assumed to belong to photo i. A 4000×3000 image gives
                        // 1.333, which is also stored back on the photo.
                        List<String> tempPath = PicassoUtil.getCachePathsByPhotoList(PhotoEditActivity.this, mPhotoList);
                        if (Detect.isValid(tempPath)) {
                            for (int i = 0; i < tempPath.size(); i++) {
                                String path = tempPath.get(i);
                                if (Detect.isValid(path)) {
                                    int[] imageSize = ImageUtils.getImageSize(path);
                                    ratio = imageSize[0] / (float) imageSize[1];
                                    mPhotoList.get(i).setRatio(ratio);
                                    Debug.i(path + ":" + ratio);
                                    if (ratio < minRatio || minRatio == 0) {
                                        minRatio = ratio;
                                    }
                                }
                            }
                        }
                    }
                    // If neither route produced a ratio, the post's original ratio is sent.
                    if (minRatio == 0) {
                        minRatio = post.getRatio();
                    }
                    return minRatio;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Skips the upload when the activity was destroyed while the ratio was being
                    // computed.
                    if (post != null) {
                        doPost(buffer.toString(), thought, (float) o);
                    }
                }
            }.execute();
        } else {
            doPost(buffer.toString(), thought, post.getRatio());
        }
    }

    private void doPost(final String url, final String thought, final float minRatio) {
        // The mention string is built from both the new and the previous thought.
        String atStr = CommonUtils.generateAtStr(thought, post.getThought());
        final String takeTime;
        // Uses the date picked on the screen as seconds when there is one, else keeps the post's
        // original take time.
        Date date = getTakePhotoDate();
        if (date != null) {
            takeTime = CommonUtils.getTimeSecond(date);
        } else {
            takeTime = post.getTakeTime();
        }
        WebAPI.updatepost(post.getPost_id(), url, markPoi, thought, takeTime, switch_private.getState() ? 1 : 0, minRatio, atStr, mPhotoList, flag, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SimpleResult result = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
                // Local state changes only when processSimpleResult accepts the server result.
                if (processSimpleResult(result, PhotoEditActivity.this)) {
                    if (post != null) {
                        post.setThought(thought);
                        // With no POI the fields are set to empty strings rather than left alone,
                        // so listeners of the event see the place removed.
                        if (markPoi != null) {
                            post.setPoi_uid(markPoi.getPoiId());
                            post.setPoi_name(markPoi.getTitle());
                            post.setProvider(CommonUtils.getProvider(markPoi));
                            post.setLocation(markPoi.getLatLonPoint() != null ? markPoi.getLatLonPoint().toString() : "");
                        } else {
                            post.setPoi_uid("");
                            post.setPoi_name("");
                            post.setProvider("");
                            post.setLocation("");
                        }
                        post.setIsPrivate(switch_private.getState() ? 1 : 0);
                        CommonUtils.makeText(PhotoEditActivity.this.getString(R.string.INFO_EDIT_SUCCESS));
                        // The event carries the updated Post so other screens can refresh, and
                        // only then is this screen closed.
                        EventBus.getDefault().post(new EventEditPostSuccess(post));
                        PhotoEditActivity.this.finish();
                    }
                }
            }
        });
    }


    public void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone for the pending AsyncTask and HTTP callbacks, which both test
        // post for null.
        post = null;
    }

}
