/*
 * Shows a photo from a PhotoTask in a GPUImageView, lets the user apply a main GPU filter plus
 * percentage-driven adjuster filters, place tag labels on the image, and render the filtered
 * result to a JPEG file. onCreateViewLazy reads the PhotoTask, then initUI calls initImage, which
 * starts LoadImageTask; that task decodes a resized bitmap in the background and, on the main
 * thread, sets the filter and image, creates the label overlay once, and re-adds the stored tags.
 * The PhotoTask is the shared state: it holds the chosen filter, the adjuster list and the tag
 * items, and switchAdjuster, saveImage and the loader all read or update it. The adjust method
 * only has an effect after switchAdjuster has set mFilterAdjuster, and tapping to tag relies on
 * the loader having created mImageView and emptyLabelView.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.callback.OnPictureSavedListener;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.gpuimage.GPUImageFilterTools;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.ui.customerview.LabelView;
import com.sellavan.place.ui.customerview.MyImageViewDrawableOverlay;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EffectUtil;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class GpuImageFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "GpuImageFragment";

    private GPUImageView mGPUImageView;
    private float mGPUImageRatio; // the ratio last given to mGPUImageView.setRatio
    /**
     * Resized image decoded by LoadImageTask on its background thread; saveImage renders from it,
     * and when it is still null saveImage falls back to the view's own saveToPictures.
     */
    private Bitmap bitmap;
    /**
     * Offscreen renderer, used only by saveImage to apply a filter to bitmap at full loaded
     * resolution.
     */
    private GPUImage mGPUImage;
    private DisplayMetrics dm;
    /**
     * Set by switchAdjuster and driven by adjust; while null, adjust does nothing.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Upper bound in pixels for both width and height of the decoded bitmap, so it also bounds the
     * saved image's size.
     */
    public int maxPhotoSize;

    private PhotoTask photoTask;
    private ProgressBar progressBar;

    private View fragment_gpu_image;

    //贴标签
    private PopupWindow tagPopupWindow;
    private View tagSelectorView;
    /**
     * Overlay holding the label views; created once, on the first completed LoadImageTask, and
     * null until then.
     */
    private MyImageViewDrawableOverlay mImageView;

    /**
     * Placeholder label that marks the tapped point while the tag selector is open; a new one is
     * made on each image load and ignored by the click and long-click handlers.
     */
    private LabelView emptyLabelView;

    Animation mShowAction;
    Animation mHiddenAction;


    private ImageViewTouch.OnImageViewTouchSingleTapListener onImageViewTouchSingleTapListener;

    /**
     * Click flips a real label's direction; long click asks for confirmation, then deletes both
     * the TagItem from photoTask and the label view, so the two stay in step.
     */
    private MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener = new MyImageViewDrawableOverlay.OnDrawableEventListener() {

        @Override
        public void onClick(final LabelView label) {
            if (!label.equals(emptyLabelView)) {
                label.changeDirection();
            }
        }

        @Override
        public void onLongClick(final LabelView label) {
            if (label != null && !label.equals(emptyLabelView)) {
                CommonUtils.makeDialog(getActivity(), getString(R.string.text_notice), getString(R.string.CONFIRM_DELETE_TAG),
                        getString(R.string.menu_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                photoTask.getTagItems().remove(label.getTagInfo());
                                EffectUtil.removeLabelEditable(mImageView, mGPUImageView, label);
                            }
                        }, getString(R.string.menu_cancel), null, true);


            }

        }
    };

    /**
     * Order matters: photoTask must be read before initUI, because initUI calls
     * initImage(photoTask), and initEvent must follow initUI, because it wires tagSelectorView and
     * tagPopupWindow, which initUI creates.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_gpu_image);
        dm = CommonUtils.getDisplayMetrics();
        // If the "photoTask" argument is absent this is null, and initImage will throw a
        // NullPointerException on getFilter.
        photoTask = (PhotoTask) getArguments().getSerializable("photoTask");

        maxPhotoSize = getResources().getInteger(R.integer.default_photo_hd);
        initUI();
        initEvent();
    }


    private void initUI() {
        fragment_gpu_image = findViewById(R.id.fragment_gpu_image);
        mGPUImageView = (GPUImageView) findViewById(R.id.gpu_image);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        dm = CommonUtils.getDisplayMetrics();

        maxPhotoSize = getResources().getInteger(R.integer.default_photo_hd);

        mGPUImage = new GPUImage(getActivity());

        initImage(photoTask);


        tagSelectorView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_tag_selector, null);

        // The popup fills the width and is as tall as the screen minus the indicator menu; the
        // last argument false makes it non-focusable.
        tagPopupWindow = new PopupWindow(tagSelectorView, ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels - getResources().getDimensionPixelSize(R.dimen.height_indicator_menu), false);
        // A background plus setOutsideTouchable lets the popup receive outside touches; the
        // interceptor set in initEvent then consumes them.
        tagPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        tagPopupWindow.setOutsideTouchable(true);
        tagPopupWindow.setTouchable(true);

        mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.up_down);
        mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.down_up);

    }

    private void initEvent() {
        // Tapping the selector's background closes it and hides the placeholder label.
        tagSelectorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeTagSelectorView();
            }
        });

        tagSelectorView.findViewById(R.id.img_tag_tip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the two choices starts a tag search activity and closes the selector at
                // once; a chosen tag arrives through onActivityResult.
                IntentConst.startTagSearchForChoose(getActivity());
                closeTagSelectorView();
            }
        });

        tagSelectorView.findViewById(R.id.img_tag_user).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentConst.startUserTagSearchForChoose(getActivity());
                closeTagSelectorView();
            }
        });

        // On dismissal the window's dim is undone by restoring alpha 1.0 and the host's menu is
        // reset; the cast throws if the host is not a PhotoHandleActivity.
        tagPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
                ((PhotoHandleActivity) getActivity()).resetLastMenu();
            }
        });

        // Centres the placeholder on the last touch point by subtracting half its size, e.g. a tap
        // at (300,400) with a 100x40 label gives margins (250,380), then opens the selector.
        onImageViewTouchSingleTapListener = new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                Debug.i((int) mImageView.getmLastMotionScrollX() + "," + (int) mImageView.getmLastMotionScrollY());
                emptyLabelView.updateMargin((int) mImageView.getmLastMotionScrollX() - emptyLabelView.getWidth() / 2,
                        (int) mImageView.getmLastMotionScrollY() - emptyLabelView.getHeight() / 2);
                emptyLabelView.setVisibility(View.VISIBLE);
                mGPUImageView.postInvalidate();
                openTagSelectorView();
            }
        };

        // Returning true for ACTION_OUTSIDE consumes the event before the popup's default
        // handling, so touching outside does not dismiss the selector; it closes through its own
        // click handlers.
        tagPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    return true;

                }

                return false;
            }
        });
    }

    /**
     * Refuses a new tag once photoTask already holds num_max_tag items: it shows a message, resets
     * the menu and hides the placeholder instead of opening the selector.
     */
    public void openTagSelectorView() {
        int maxTag = getResources().getInteger(R.integer.num_max_tag);
        if (photoTask.getTagItems().size() >= maxTag) {
            CommonUtils.makeText(getString(R.string.INFO_MAX_TAG, maxTag));
            ((PhotoHandleActivity) getActivity()).resetLastMenu();
            if (emptyLabelView.isShown()) {
                emptyLabelView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!tagPopupWindow.isShowing()) {
                // showAsDropDown places the popup below fragment_gpu_image; the negative y offset
                // moves it up by the screen width plus the full top bar height.
                tagPopupWindow.showAsDropDown(fragment_gpu_image, 0, -dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.height_topbar_full));
                ((PhotoHandleActivity) getActivity()).setCurrentMenuItem(3);
            }
        }
    }

    /**
     * Null checks let this run before initUI or the first load has created the popup and
     * placeholder.
     */
    public void closeTagSelectorView() {

        if (tagPopupWindow != null && tagPopupWindow.isShowing()) {
            tagPopupWindow.dismiss();
        }
        if (emptyLabelView != null && emptyLabelView.isShown()) {
            emptyLabelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Assumes the item's action view is an EditText; its text is shown as a toast and false
        // lets normal menu handling continue.
        EditText filterText = (EditText) item.getActionView();
        CommonUtils.makeText(filterText.getText().toString());
        return false;

    }

    /**
     * Loads the task's image, resetting filter, aspect ratio and labels first; the filter is
     * defaulted to the normal one and written back so later reads of photoTask.getFilter() in this
     * class's other methods see a value.
     */
    public void initImage(PhotoTask photoTask) {

        this.photoTask = photoTask;
        GPUImageFilterTools.Filter filter = photoTask.getFilter();
        if (filter == null) {
            filter = GPUImageFilterTools.getNormalFilter();
            photoTask.setFilter(filter);
        }
        int[] size = ImageUtils.getImageSize(getPath(photoTask));
        // Aspect ratio is width over height in float, e.g. 3000x4000 gives 0.75; the view's filter
        // and ratio are reset only when this differs from the last ratio applied.
        float mRatio = (float) size[0] / size[1];
        if (mGPUImageRatio != mRatio) {
            mGPUImageView.setFilter(new GPUImageFilter());
            mGPUImageView.setRatio(mGPUImageRatio = mRatio);
        }
        progressBar.setVisibility(View.VISIBLE);
        if (mImageView != null) {
            // Removes every label from both the GPU view and the overlay's list; removing through
            // the iterator avoids a ConcurrentModificationException.
            Iterator<LabelView> it = mImageView.getLabels().iterator();
            while (it.hasNext()) {
                LabelView label = it.next();
                mGPUImageView.removeView(label);
                it.remove();
            }
            // Clears the overlay's current selection so no removed label stays selected.
            mImageView.setCurrentLabel(null, 0, 0);
        }


        // The no-argument task loads getPath(photoTask) and, once loaded, applies the filter built
        // from photoTask.
        new LoadImageTask().execute();


    }

    /**
     * Unlike the PhotoTask overload, this neither clears labels nor updates photoTask; the view
     * gets one filter instance now and the loader applies a second, equal one when the bitmap
     * arrives.
     */
    public void initImage(String path, GPUImageFilterTools.Filter filter, List<GPUImageFilterTools.Filter> adjuestFilterList) {

        progressBar.setVisibility(View.VISIBLE);
        new LoadImageTask(path, generateFilter(filter, adjuestFilterList)).execute();
        int[] size = ImageUtils.getImageSize(path);
        float mRatio = (float) size[0] / size[1];
        mGPUImageView.setRatio(mGPUImageRatio = mRatio);
        mGPUImageView.setFilter(generateFilter(filter, adjuestFilterList));

    }

    /**
     * Builds the base filter from filter's type; when Detect.isValid accepts the list, it wraps
     * the base followed by each adjuster, preset to its stored percentage, in a
     * GPUImageFilterGroup, so the base runs first. A null filter throws.
     */
    public GPUImageFilter generateFilter(GPUImageFilterTools.Filter filter, List<GPUImageFilterTools.Filter> adjuestFilterList) {
        GPUImageFilter mGPUImageFilter = GPUImageFilterTools.createFilterForType(LocationApplication.getContext(), filter.getFilterType());
        if (Detect.isValid(adjuestFilterList)) {
            List<GPUImageFilter> mFilters = new LinkedList<>();
            mFilters.add(mGPUImageFilter);
            for (GPUImageFilterTools.Filter adjusterFilter : adjuestFilterList) {
                GPUImageFilter gpuImageFilter = GPUImageFilterTools.createFilterForType(LocationApplication.getContext(), adjusterFilter.getFilterType());
                GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter, adjusterFilter.getMinValue(), adjusterFilter.getMaxValue());
                filterAdjuster.adjust(adjusterFilter.getCurrentPercentage());
                mFilters.add(gpuImageFilter);
            }
            mGPUImageFilter = new GPUImageFilterGroup(mFilters);
        }
        return mGPUImageFilter;
    }

    /**
     * Combines the new filter with the task's current adjusters; it does not store filter in
     * photoTask, which saveImage and LoadImageTask read.
     */
    public void switchFilterType(GPUImageFilterTools.Filter filter) {
        GPUImageFilter mGPUImageFilter = generateFilter(filter, photoTask.getAdjusterFilterList());
        mGPUImageView.setFilter(mGPUImageFilter);
        mGPUImageView.requestRender();
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        if (mGPUImageView != null) {
            // Handing the view its own current filter again makes it re-apply that filter when the
            // fragment becomes visible.
            mGPUImageView.setFilter(mGPUImageView.getFilter());
        }
    }

    /**
     * Applies the Filter's stored percentage within its min and max, but only when FilterAdjuster
     * supports that filter type, i.e. getAdjuster() is non-null.
     */
    public void adjusterFilterCurrentNum(GPUImageFilter gpuImageFilter, GPUImageFilterTools.Filter filter) {
        GPUImageFilterTools.FilterAdjuster filterAdjuster =
                new GPUImageFilterTools.FilterAdjuster(gpuImageFilter, filter.getMinValue(), filter.getMaxValue());
        if (filterAdjuster.getAdjuster() != null) {
            filterAdjuster.adjust(filter.getCurrentPercentage());
        }
    }


    /*
        调节
     */
    public GPUImageFilter generateGPUImageFilter(GPUImageFilterTools.Filter filter) {

        if (filter == null) {
            return null;
        }
        GPUImageFilter gpuImageFilter = GPUImageFilterTools.createFilterForType(LocationApplication.getContext(), filter.getFilterType());
        adjusterFilterCurrentNum(gpuImageFilter, filter);

        return gpuImageFilter;
    }

    /**
     * Finds the stored adjuster of the same type so its saved settings are reused; if none exists,
     * the given filter is appended to the task's list, creating the list when null.
     */
    public void switchAdjuster(GPUImageFilterTools.Filter filter) {
        GPUImageFilterTools.Filter adjusterFilter = null;
        List<GPUImageFilterTools.Filter> adjusterFilterList = photoTask.getAdjusterFilterList();
        if (Detect.isValid(adjusterFilterList)) {
            for (GPUImageFilterTools.Filter filter1 : adjusterFilterList) {
                if (filter.getFilterType() == filter1.getFilterType()) {
                    adjusterFilter = filter1;
                    break;
                }
            }
        }
        if (adjusterFilter == null) {
            adjusterFilter = filter;
            if (adjusterFilterList == null) {
                adjusterFilterList = new ArrayList<GPUImageFilterTools.Filter>();
            }

            adjusterFilterList.add(filter);
        }
        photoTask.setAdjusterFilterList(adjusterFilterList);
        // Blur branch: the Gaussian blur filter is itself a filter group, so the main filter
        // (unless NORMAL) and every other adjuster are added into it after the blur, and the
        // adjuster drives the blur.
        if (adjusterFilter.getFilterType() == GPUImageFilterTools.FilterType.GAUSSIANBLUR) {
            GPUImageGaussianBlurFilter gpuImageGaussianBlurFilter = (GPUImageGaussianBlurFilter) generateGPUImageFilter(adjusterFilter);
            if (photoTask.getFilter() != null && photoTask.getFilter().getFilterType() != GPUImageFilterTools.FilterType.NORMAL) {
                gpuImageGaussianBlurFilter.addFilter(generateGPUImageFilter(photoTask.getFilter()));
            }
            for (GPUImageFilterTools.Filter filter1 : adjusterFilterList) {
                if (filter1.getFilterType() != GPUImageFilterTools.FilterType.GAUSSIANBLUR) {
                    gpuImageGaussianBlurFilter.addFilter(generateGPUImageFilter(filter1));
                }
            }
            mGPUImageView.setFilter(gpuImageGaussianBlurFilter);
            // Min and max come from the filter argument, not from the stored adjuster found above.
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageGaussianBlurFilter, filter.getMinValue(), filter.getMaxValue());
        } else {
            // Other adjusters: the whole chain is rebuilt; the cast holds because the list now has
            // at least one entry, so generateFilter returns a group, and the adjuster is given a
            // fresh filter of the chosen type as well.
            GPUImageFilter gpuImageFilter = generateFilter(photoTask.getFilter(), photoTask.getAdjusterFilterList());
            mGPUImageView.setFilter(gpuImageFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster((GPUImageFilterGroup) gpuImageFilter, GPUImageFilterTools.createFilterForType(LocationApplication.getContext(), adjusterFilter.getFilterType()), filter.getMinValue(), filter.getMaxValue());
        }

    }

    /**
     * Pushes a percentage into the adjuster chosen by switchAdjuster and re-renders; without a
     * prior switchAdjuster call it does nothing.
     */
    public void adjust(int percentage) {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(percentage);
            mGPUImageView.requestRender();
        }
    }


    private void addLabel(TagItem tagItem) {
        // Returns quietly if the fragment is detached or no image has finished loading, since the
        // overlay and placeholder do not exist yet.
        if (!isAdded() || photoTask == null || mImageView == null || emptyLabelView == null) {
            return;
        }
        Debug.i(tagItem);
        emptyLabelView.setVisibility(View.INVISIBLE);
        int marginLeft = 0, marginTop = 0;
        // A positive cox means stored relative coordinates, scaled by the view size, e.g. cox 0.25
        // on an 800px-wide view gives 200; cox of zero or less counts as unplaced.
        if (tagItem.getCox() > 0) {
            marginLeft = (int) (tagItem.getCox() * mGPUImageView.getWidth());
            marginTop = (int) (tagItem.getCoy() * mGPUImageView.getHeight());
        } else {
            marginLeft = (int) mImageView.getmLastMotionScrollX();
            marginTop = (int) mImageView.getmLastMotionScrollY();
            // With no tap recorded yet, labels go near the centre, shifted by the tag count so
            // they do not stack exactly, e.g. three tags on an 800x800 overlay give (403,403).
            if (marginLeft == 0 && marginTop == 0) {
                int size = 0;
                if (Detect.isValid(photoTask.getTagItems())) {
                    size = photoTask.getTagItems().size();
                }
                marginLeft = mImageView.getWidth() / 2 + size;
                marginTop = mImageView.getHeight() / 2 + size;
            }
        }
        LabelView label = new LabelView(getActivity(), 2);
        label.init(tagItem);
        EffectUtil.addLabelEditable(mImageView, mGPUImageView, label, marginLeft, marginTop);
        // Tags re-added from photoTask during loading are already in the list, so this check keeps
        // them from being duplicated.
        if (!photoTask.getTagItems().contains(tagItem)) {
            photoTask.getTagItems().add(label.getTagInfo());
        }

    }

    /**
     * Returns the overlay's labels minus empty placeholders; requires that an image has loaded,
     * since mImageView is dereferenced directly.
     */
    public List<LabelView> getLabelViews() {
        List<LabelView> labelViews = new ArrayList<>();
        Iterator<LabelView> it = mImageView.getLabels().iterator();
        LabelView label = null;
        while (it.hasNext()) {
            label = it.next();
            if (!label.isEmptyItem()) {
                labelViews.add(label);
            }
        }
        return labelViews;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled the same way: a returned "tagItem" extra becomes a label,
        // and anything else just hides the placeholder.
        if (requestCode == 10007) {
            getActivity();
            if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("tagItem") != null) {
                addLabel((TagItem) data.getSerializableExtra("tagItem"));
            } else {
                emptyLabelView.setVisibility(View.INVISIBLE);
            }
        } else if (requestCode == 10008) {
            getActivity();
            if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("tagItem") != null) {
                addLabel((TagItem) data.getSerializableExtra("tagItem"));
            } else {
                emptyLabelView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Decodes the bitmap off the main thread and builds the overlay and labels on it; a null path
     * or filter means "take it from photoTask".
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private final String path;
        private final GPUImageFilter filter;

        LoadImageTask() {
            this(null, null);
        }

        LoadImageTask(String path, GPUImageFilter filter) {
            this.path = path;
            this.filter = filter;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Writes the outer bitmap field from the background thread, so saveImage sees the most
            // recently decoded image.
            bitmap = ImageUtils.loadResizedImage(path != null ? path : getPath(photoTask), maxPhotoSize, maxPhotoSize, false);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The fragment may have been detached while decoding; touching views or resources then
            // would fail, so nothing is done.
            if (!isAdded()) {
                return;
            }
            if (mGPUImageView != null && photoTask != null && bitmap != null) {
                mGPUImageView.setFilter(filter != null ? filter : generateFilter(photoTask.getFilter(), photoTask.getAdjusterFilterList()));
                setBitMap(bitmap);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The overlay is created and added as a child of the GPU view only once; later loads
            // reuse it with its listeners.
            if (mImageView == null) {

                View wpEditView = LayoutInflater.from(getActivity()).inflate(R.layout.view_drawable_overlay, null);
                mImageView = (MyImageViewDrawableOverlay) wpEditView.findViewById(R.id.drawable_overlay);
                ViewGroup.LayoutParams paramsFull = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mImageView.setLayoutParams(paramsFull);
                wpEditView.setLayoutParams(paramsFull);
                mGPUImageView.addView(wpEditView);
                mImageView.setOnDrawableEventListener(wpEditListener);

                mImageView.setSingleTapListener(onImageViewTouchSingleTapListener);
            }

            // A fresh hidden placeholder is added on every load; its real position is set when the
            // user taps.
            emptyLabelView = new LabelView(getActivity(), 2);
            emptyLabelView.setEmpty();
            EffectUtil.addLabelEditable(mImageView, mGPUImageView, emptyLabelView, mImageView.getWidth() / 2, mImageView.getWidth() / 2);
            emptyLabelView.setVisibility(View.INVISIBLE);
            // Restores the task's saved tags; addLabel's contains check stops them being appended
            // again.
            if (Detect.isValid(photoTask.getTagItems())) {
                for (TagItem tagItem : photoTask.getTagItems()) {
                    addLabel(tagItem);
                }
            }
        }
    }

    /**
     * Prefers the cropped image when Detect.isValid accepts its path, otherwise the original.
     */
    public String getPath(PhotoTask photoTask) {
        String path = null;
        if (Detect.isValid(photoTask.getCropPath())) {
            path = photoTask.getCropPath();
        } else {
            path = photoTask.getOriginPath();
        }
        return path;
    }

    public void setBitMap(Bitmap bm) {
        mGPUImageView.setImage(bm);
        mGPUImageView.requestRender();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Filename comes from the task, or else from the current time with ".jpg.render" appended.
     */
    public void saveImage(PhotoTask photoTask, final OnPictureSavedListener listener) {
        GPUImageFilter mFilter;
        String filename = null;
        if (Detect.isValid(photoTask.getRenderFileName())) {
            filename = photoTask.getRenderFileName();
        } else {
            filename = System.currentTimeMillis() + ".jpg" + ".render";
        }
        // With no decoded bitmap, the view renders and saves its current output into the "Place"
        // pictures folder itself.
        if (bitmap == null) {
            mGPUImageView.saveToPictures("Place", filename, listener);
        } else {
            // For LOOKUP_AMATORKA a new filter chain is built from photoTask; otherwise the filter
            // currently on the view is reused.
            if (photoTask.getFilter() != null && photoTask.getFilter().getFilterType() == GPUImageFilterTools.FilterType.LOOKUP_AMATORKA) {

                mFilter = generateFilter(photoTask.getFilter(), photoTask.getAdjusterFilterList());
            } else {
                mFilter = mGPUImageView.getFilter();
            }
            mGPUImage.setFilter(mFilter);
            // Renders offscreen at the loaded bitmap's size, at most maxPhotoSize per side, rather
            // than at screen size.
            Bitmap bitmapResult = mGPUImage.getBitmapWithFilterApplied(bitmap);
            if (bitmapResult != null) {
                File file = CommonUtils.getPhotoSavePath(filename);
                try {
                    bitmapResult.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
                    // The Handler binds to the calling thread's Looper, so the listener runs on
                    // that thread; calling from a thread without a Looper throws.
                    final Handler mHandler = new Handler();
                    // Registers the JPEG (quality 80) with the media scanner; the listener gets
                    // the scanned Uri once scanning completes.
                    MediaScannerConnection.scanFile(getContext(), new String[]{file.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, final Uri uri) {
                                    if (listener != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onPictureSaved(uri);
                                            }
                                        });
                                    }
                                }
                            });

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // If the file cannot be opened, the listener still hears back, with a null
                        // Uri.
                        listener.onPictureSaved(null);
                    }
                } finally {
                    // The rendered copy is recycled once compression is done, whether or not it
                    // succeeded.
                    if (!bitmapResult.isRecycled()) {
                        bitmapResult.recycle();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onPictureSaved(null);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // Fields are nulled after the calls so the null checks in onResumeLazy,
        // closeTagSelectorView and adjust's callers see a released fragment.
        super.onDetach();
        gc(bitmap);
        bitmap = null;
        gc(mGPUImage);
        gc(mGPUImageView);
        mGPUImage = null;
        mGPUImageView = null;
        progressBar = null;
        mFilterAdjuster = null;
    }
}
