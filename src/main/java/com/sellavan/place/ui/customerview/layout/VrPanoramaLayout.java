/*
 * Shows a post's panorama thumbnail and, once ready, decodes the full image and hands it to a
 * VrPanoramaView that is borrowed from a RecommendFragment or passed in. Three entry points bind
 * the layout: init(Fragment, Post, String, int) for feed items, init(String, VrPanoramaView) for a
 * local file, and initPostEdit for editing. Each ends in start(Pair), which shows the panorama
 * view, installs ActivityEventListener and runs an ImageLoaderTask. The thumbnail callbacks, the
 * task and the listener share the status, isImageReady and vrPanoramaView fields. Calling
 * start(VrPanoramaView) before the thumbnail has loaded sets STATE_NO_IMAGE, so the thumbnail's
 * success callback performs the start later.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.ui.usercenter.PostViewActivity;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ImageUtils;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaEventListener;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.PicassoUtil;

public class VrPanoramaLayout extends RelativeLayout {

    /**
     * Of these codes, only STATE_NO_IMAGE drives a decision, in the thumbnail success callback;
     * the other values are only assigned and logged.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARED = 1;
    private final static int STATE_PAUSED = 2;
    private final static int STATE_IMAGE_READY = 3;
    private final static int STATE_NO_IMAGE = 4;
    private final static int STATE_ERROR = -1;
    private int status = STATE_IDLE;
    /**
     * Set by a thumbnail success callback and read by start(VrPanoramaView) to decide between
     * starting at once and deferring.
     */
    private boolean isImageReady = false;

    /**
     * Adapter position of this item; isCurrentItem compares it with the adapter's current activity
     * position.
     */
    private int position;

    private ImageView mThumbnailImageView;
    private VrPanoramaView vrPanoramaView;
    private ProgressBar progress;

    private Bitmap bitmap;
    private Context context;
    private Post post;
    private RecommendFragment fragment;
    /**
     * Result of isCurrentItem when no RecommendFragment is held; the direct-show init paths set it
     * to true.
     */
    private boolean isForceShow = false;

    public VrPanoramaLayout(Context context) {
        this(context, null, 0);
    }

    public VrPanoramaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation has to come before init(), because findViewById only finds children that are
     * already inflated.
     */
    public VrPanoramaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(getResourceId(), this);
        init();
    }

    /**
     * Called from the constructor; the inflated layout must contain img_vr_thumb and progress for
     * init() to find them.
     */
    public int getResourceId() {
        return R.layout.layout_vr_panorama;
    }

    public void init() {
        mThumbnailImageView = ((ImageView) findViewById(R.id.img_vr_thumb));
        progress = ((ProgressBar) findViewById(R.id.progress));
    }

    /**
     * Returns "" rather than null when there is no post, so doInBackground's null check on the
     * path does not trip on this value.
     */
    private String getUrl() {
        return post == null ? "" : post.getPhoto();
    }

    /**
     * Resets the per-binding state first, so nothing from the previously bound post carries over
     * into this binding.
     */
    public void init(final Fragment fragment, final Post post, String tag, int position) {
        isImageReady = false;
        vrPanoramaView = null;
        status = STATE_IDLE;
        this.post = post;
        this.position = position;
        if (fragment instanceof RecommendFragment)
            this.fragment = (RecommendFragment) fragment;
        String image = getUrl();
        // Thumbnail taps do nothing until the new thumbnail has loaded.
        mThumbnailImageView.setOnClickListener(null);
        ImageUtils.loadUrl(image, tag)
                .into(mThumbnailImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        isImageReady = true;
                        Debug.i("image onSuccess:" + post.getPost_id() + ",status:" + status);
                        // The view's tag must equal the tag generated from this post's id; a
                        // mismatch means the layout was re-bound while loading, so this stale
                        // callback stops.
                        String curTag = CommonUtils.geneTag(post.getPost_id());
                        if (!curTag.equals(getTag())) {
                            Debug.i("VrPanoramaLayout view changed");
                            return;
                        }
                        // 渲染页面
                        if (fragment instanceof RecommendFragment) {
                            if (vrPanoramaView == null) {
                                vrPanoramaView = ((RecommendFragment) fragment).getVr_view();
                            }
                            // Starts when this item is current, or when start(VrPanoramaView)
                            // already ran and left STATE_NO_IMAGE. Type 2 makes the task resolve
                            // the URL through the Picasso disk cache.
                            if (isCurrentItem()) {
                                start(Pair.create(getUrl(), 2));
                            } else if (STATE_NO_IMAGE == status) {
                                start(Pair.create(getUrl(), 2));
                            }

                        }
                        // Set after start(), which resets status to STATE_IDLE, so this value wins
                        // until the panorama listener reports.
                        status = STATE_IMAGE_READY;
                        mThumbnailImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Debug.i("onClick:" + (vrPanoramaView != null));
                                start(Pair.create(getUrl(), 2));
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // No click listener is installed on failure, so the thumbnail stays inert.
                        status = STATE_ERROR;
                    }
                });
    }

    /**
     * Type 1 means the path is decoded directly, and forcing display lets the task load without
     * fragment checks.
     */
    public void init(String path, VrPanoramaView vrPanoramaView) {
        status = STATE_IDLE;
        this.vrPanoramaView = vrPanoramaView;
        isForceShow = true;
        ImageUtils.loadBigImg(mThumbnailImageView, path, null);
        start(Pair.create(path, 1));
    }

    /**
     * STATE_PAUSED equals 2, so the task handles these starts like type 2: the URL is resolved
     * through the Picasso cache.
     */
    public void initPostEdit(Post post, final VrPanoramaView vrPanoramaView) {
        this.vrPanoramaView = vrPanoramaView;
        status = STATE_IDLE;
        this.post = post;
        isForceShow = true;
        String image = getUrl();
        mThumbnailImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start(Pair.create(getUrl(), STATE_PAUSED));
            }
        });
        ImageUtils.loadUrl(image, "")
                .into(mThumbnailImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        isImageReady = true;
                        start(Pair.create(getUrl(), STATE_PAUSED));
                        status = STATE_IMAGE_READY;
                    }

                    @Override
                    public void onError() {
                        // Falls back to the thumbnail and hides the panorama view.
                        mThumbnailImageView.setVisibility(View.VISIBLE);
                        vrPanoramaView.setVisibility(View.GONE);
                        status = STATE_ERROR;
                    }
                });
    }

    /**
     * Entry point for when an item becomes active: the panorama starts now if the thumbnail is
     * ready, otherwise STATE_NO_IMAGE lets onSuccess start it.
     */
    public void start(VrPanoramaView vrPanoramaView) {
        this.vrPanoramaView = vrPanoramaView;
        if (isImageReady) {
            start(Pair.create(getUrl(), STATE_PAUSED));
        } else {
            status = STATE_NO_IMAGE;
        }
    }

    /**
     * Does nothing without a panorama view, so callers must set vrPanoramaView first.
     */
    public void start(Pair<String, Integer> params) {
        if (vrPanoramaView != null) {
            Debug.i("start: status:" + status);
            status = STATE_IDLE;
            vrPanoramaView.setVisibility(View.VISIBLE);
            vrPanoramaView.resetYawPitchOffset();
            vrPanoramaView.resumeRendering();
            vrPanoramaView.setEventListener(new ActivityEventListener());
            // A running task held by the parent-fragment path or by PostViewActivity is cancelled
            // and replaced, so the latest request is the one tracked.
            if (fragment != null) {
                if (fragment.getParentFragment() != null) {
                    ImageLoaderTask task = fragment.getTask();
                    if (null != task) {
                        task.cancel(true);
                    }
                    task = new ImageLoaderTask();
                    fragment.setTask(task);
                    task.execute(params);
                } else if (fragment.getActivity() instanceof PostViewActivity) {
                    ImageLoaderTask task = ((PostViewActivity) fragment.getActivity()).getTask();
                    if (null != task) {
                        task.cancel(true);
                    }
                    task = new ImageLoaderTask();
                    ((PostViewActivity) fragment.getActivity()).setTask(task);
                    task.execute(params);
                } else {
                    // Nothing holds this task, so a later start cannot cancel it.
                    ImageLoaderTask task = new ImageLoaderTask();
                    task.execute(params);
                }

            } else {
                ImageLoaderTask task = new ImageLoaderTask();
                task.execute(params);
            }
        }
    }

    /**
     * Example: position 3, adapter current position 3 and a visible fragment give true; a current
     * position of 4 gives false. Without a fragment the result is isForceShow.
     */
    public boolean isCurrentItem() {
        boolean currentItem = true;
        if (fragment != null) {
            currentItem = fragment.getmAdapter() != null && fragment.getmAdapter().getCurrentActivityPosition() == position
                    && fragment.getUserVisibleHint();
        } else {
            currentItem = isForceShow;
        }
        return currentItem;
    }

    /**
     * Listens to VrPanorama events: on load success the panorama view is brought to the front,
     * on load error the thumbnail is shown again.
     */
    private class ActivityEventListener extends VrPanoramaEventListener {
        /**
         * Called by the widget when it's done loading the image.
         */
        @Override
        public void onLoadSuccess() {
            Debug.i("VrPanorama onLoadSuccess");
            status = STATE_PREPARED;
            if (vrPanoramaView != null) {
                // Posting with delay 0 queues the work on the view's UI thread; the check inside
                // runs again because the user may have moved to another item.
                vrPanoramaView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vrPanoramaView != null && isCurrentItem()) {
                            Debug.i("onLoadSuccess:GONE" + (post != null ? post.getPost_id() : ""));
                            vrPanoramaView.bringToFront();
                            Debug.i("vrPanoramaView bringToFront:");
                        }
                    }
                }, 0);
            }
        }

        /**
         * Called by the widget when loading the image fails.
         */
        @Override
        public void onLoadError(String errorMessage) {
            Debug.i("VrPanorama onLoadError");
            status = STATE_ERROR;
            mThumbnailImageView.setVisibility(View.VISIBLE);
            // vrPanoramaView is null-checked here. The listener is only installed from
            // start(), which requires a non-null view, but init(Fragment, ...) may null the field
            // afterwards.
            if (vrPanoramaView != null) {
                vrPanoramaView.setVisibility(View.GONE);
            }
        }

        /**
         * Called by the widget on click; ignored.
         */
        @Override
        public void onClick() {
        }
    }

    /**
     * Helper class to manage threading.
     */
    public class ImageLoaderTask extends AsyncTask<Pair<String, Integer>, Void, Boolean> {

        /**
         * Decodes the bitmap from disk in the background and hands it to the pano widget.
         */
        @Override
        protected Boolean doInBackground(Pair<String, Integer>... fileInformation) {
            VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
            if (fileInformation == null || fileInformation.length < 1 || fileInformation[0] == null || fileInformation[0].first == null) {
                return false;
            }
            // Type 2: first is a URL mapped to its Picasso cache file; any other type treats first
            // as a file path.
            int fromType = fileInformation[0].second;
            String path = "";
            if (fromType == 2) {
                path = PicassoUtil.getCachePath(context, fileInformation[0].first);
            } else {
                path = fileInformation[0].first;
            }
            if (path == null) {
                Debug.i("path is null");
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel: a 4096x2048 panorama takes 16 MiB instead of 32 MiB
            // with ARGB_8888. inTempStorage gives the decoder a 32 KB scratch buffer.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inTempStorage = new byte[32 * 1024];
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                Debug.i("bitmap is null");
                return false;
            }
            // The field is copied locally so the null check and the load use the same reference,
            // even if the UI thread changes the field.
            VrPanoramaView panoView = vrPanoramaView;
            // The decoded bitmap is dropped when this item is no longer current, so a stale task
            // cannot replace the panorama shown for another item.
            if (panoView != null && isCurrentItem()) {
                synchronized (bitmap) {
                    panoView.loadImageFromBitmap(bitmap, panoOptions);
                }
                if (fromType == 2) {
                    if (fragment != null) {
                        Debug.i((post != null ? post.getPost_id() : "") + ",fragmentActivityItem:" + fragment.getmAdapter().getCurrentActivityPosition() + ",item:" + position);
                    }
                }

            }
            // True means the file decoded, whether or not it was handed to the view.
            return true;
        }
    }
}
