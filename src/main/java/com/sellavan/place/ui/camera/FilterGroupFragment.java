/*
 * Shows a strip of preset colour filters and renders a thumbnail of the selected photo through
 * each one. refreshFilterGroup takes the selected photo's crop path, or its origin path when that
 * is not valid, and caches a resized bitmap per path in thumbBitmaps. It then starts one
 * LoadImageTask per filter, with the filters nearest the current one first. Each task renders in
 * the background and puts its result into the image view that the adapter stored in
 * filterViewGroup. loadBatch tags each round so older results are dropped, and filterLoadNum
 * counts current results so the last one hides the activity's progress bar. Choosing an item
 * stores the filter on the current PhotoTask and tells the GPU image fragment to switch to it.
 */
package com.sellavan.place.ui.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.gpuimage.GPUImageFilterTools;
import com.sellavan.place.gpuimage.GPUImageFilterTools.Filter;
import com.sellavan.place.gpuimage.GPUImageFilterTools.FilterType;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ColorBar;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * @ClassName:FilterGroupFragment.java
 * @Description:滤镜生成Fragment
 */
public class FilterGroupFragment extends LazyFragment {

    private static final String TAG = "FilterGroupFragment";

    private ScrollIndicatorView indicator_filter;

    private GPUImage mGPUImage;

    private PhotoHandleActivity parentActivity;

    private DisplayMetrics dm;

    /**
     * Positions in the indicator are indices here; getCurrentFilterItem maps a stored Filter back
     * to its position with indexOf.
     */
    private List<Filter> filterList = new ArrayList<Filter>();

    /**
     * One slot per filter, filled by getView the first time each position is built; LoadImageTask
     * writes finished thumbnails into these slots.
     */
    private RecyclerImageView[] filterViewGroup;

    /**
     * Number of tasks from the current batch that have finished; compared with filterList.size()
     * to detect that all thumbnails are done.
     */
    public int filterLoadNum = 0;

    /**
     * Increased at the start of each load round; every LoadImageTask copies it, and a task whose
     * copy is out of date discards its result.
     */
    private int loadBatch = 0;

    public boolean needRefersh = false;

    /**
     * Path of the photo whose thumbnails were last requested; a refresh for the same path loads
     * nothing.
     */
    public String path;

    /**
     * Resized source bitmaps keyed by photo path; entries are only removed in onDetach.
     */
    public Map<String, Bitmap> thumbBitmaps = new HashMap<>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_filter);
        parentActivity = ((PhotoHandleActivity) getActivity());
        dm = CommonUtils.getDisplayMetrics();
        initFilter();

    }

    private void initFilter() {
        initFilterData();
        int size = filterList.size();
        mGPUImage = new GPUImage(getActivity());
        // Sized from the filled list, so initFilterData must run first.
        filterViewGroup = new RecyclerImageView[size];

        indicator_filter = (ScrollIndicatorView) findViewById(R.id.indicator_filter);
        ColorBar colorBar = new ColorBar(getActivity(), getResources().getColor(R.color.THEME_COLOR_DARK), 8);
        // The bar is given the thumbnail width so it spans exactly one item.
        colorBar.setWidth(getResources().getDimensionPixelOffset(R.dimen.width_filter_thumb));
        indicator_filter.setScrollBar(colorBar);
        indicator_filter.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Choosing the filter already set on the current PhotoTask does nothing; == works
                // because the task holds the same Filter instance taken from filterList.
                if (parentActivity.postTaskParam.getPhotoTask(parentActivity.lastPosition) != null && parentActivity.postTaskParam.getPhotoTask(parentActivity.lastPosition).getFilter() == filterList.get(select)) {
                    return;
                }
                switchFilter(filterList.get(select));
                indicator_filter.setCurrentItem(select, true);
            }
        });

        indicator_filter.setAdapter(new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return filterList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.item_filter, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text_cellname);
                textView.setText(filterList.get(position).getName());
                RecyclerImageView recyclerImageView = (RecyclerImageView) convertView.findViewById(R.id.thumbnailView);
                // Only the first view bound to a position is kept, so a recycled row does not
                // replace the view the load tasks write into.
                if (filterViewGroup[position] == null)
                    filterViewGroup[position] = recyclerImageView;
                return convertView;
            }
        });
        refreshFilterGroup();
    }

    private void initFilterData() {
        // The normal filter sits at index 0, which matches getCurrentFilterItem returning 0 when
        // no filter is set.
        filterList.add(GPUImageFilterTools.getNormalFilter());

        filterList.add(new Filter("AMARO", FilterType.I_AMARO));
        filterList.add(new Filter("HEFE", FilterType.I_HEFE));
        filterList.add(new Filter("HUDSON", FilterType.I_HUDSON));
        filterList.add(new Filter("INKWELL", FilterType.I_INKWELL));
        filterList.add(new Filter("NASHVILLE", FilterType.I_NASHVILLE));
        filterList.add(new Filter("RISE", FilterType.I_RISE));
        filterList.add(new Filter("SIERRA", FilterType.I_SIERRA));
        filterList.add(new Filter("VALENCIA", FilterType.I_VALENCIA));
        filterList.add(new Filter("XPROLL", FilterType.I_XPROII));
        filterList.add(new Filter("1977", FilterType.I_1977));
        filterList.add(new Filter("BRANNAN", FilterType.I_BRANNAN));
        filterList.add(new Filter("EARLYBIRD", FilterType.I_EARLYBIRD));
        filterList.add(new Filter("SUTRO", FilterType.I_SUTRO));
        filterList.add(new Filter("TOASTER", FilterType.I_TOASTER));
        filterList.add(new Filter("WALDEN", FilterType.I_WALDEN));
        filterList.add(new Filter("LOMO", FilterType.I_LOMO));
        filterList.add(new Filter("LORDKELVIN", FilterType.I_LORDKELVIN));
        filterList.add(new Filter("TONECURVE", FilterType.TONE_CURVE));
        filterList.add(new Filter("AMATORKA", FilterType.LOOKUP_AMATORKA));
    }

    /**
     * Synchronized so that concurrent calls cannot interleave their updates to path, loadBatch and
     * filterLoadNum.
     */
    public synchronized void refreshFilterGroup() {
        if (parentActivity == null)
            return;
        // A negative lastPosition means no photo is selected, so nothing is loaded.
        if (parentActivity.lastPosition < 0) {
            parentActivity.isChoosePhoto = false;
        } else {
            parentActivity.isChoosePhoto = true;
            String newPath = parentActivity.getSelectedPhotoTask().getCropPath();
            if (!Detect.isValid(newPath))
                newPath = parentActivity.getSelectedPhotoTask().getOriginPath();
            if (path != null && path.equals(newPath)) {
                // Same photo as last time: the existing thumbnails stay, and the loading flag is
                // cleared at once.
                parentActivity.isChoosePhoto = false;
            } else {
                path = newPath;
                int width = getResources().getDimensionPixelOffset(R.dimen.width_filter_thumb);
                if(!thumbBitmaps.containsKey(path))
                    thumbBitmaps.put(path, ImageUtils.loadResizedImage(path, width, width, true));
                // A new GPUImage for each round; the last task of the round, or onDetach, deletes
                // it.
                mGPUImage = new GPUImage(parentActivity);
                int currentFilterItem = getCurrentFilterItem();
                int filterSize = filterList.size();
                // Number of thumbnails across half the screen. The division is an integer
                // division, so ceil has no effect; for example a 1080 px width, 120 px thumbnails
                // and 10 px spacing give 540 / 130 = 4.
                int viewSize = (int) Math.ceil((dm.widthPixels /2) / (getResources().getDimensionPixelOffset(R.dimen.width_filter_thumb) + getResources().getDimensionPixelOffset(R.dimen.spacing_default)));
                // The window is widened when the current item is near an end. With 20 filters,
                // current 17 and viewSize 4: 20 - 18 = 2 < 4, so viewSize becomes 6. With current
                // 1 it becomes 4 + 3 = 7.
                if((filterSize - (currentFilterItem + 1)) < viewSize){
                    int i  = viewSize - (filterSize - (currentFilterItem + 1));
                    viewSize += i;
                }else if(currentFilterItem < viewSize){
                    viewSize += viewSize - currentFilterItem;
                }
                Debug.i("viewSize:" + viewSize);
                filterLoadNum = 0;
                loadBatch++;
                // The indicator's current item decides the direction: thumbnails are queued
                // ascending or descending, with those within viewSize of the current filter first.
                // The default AsyncTask executor runs tasks one at a time in submission order, so
                // the nearby thumbnails finish first.
                if(currentFilterItem >= indicator_filter.getCurrentItem()){
                    for(int i = 0; i < filterSize; i ++){
                        if(Math.abs(i - currentFilterItem) <= viewSize)
                            new LoadImageTask(i).execute();
                    }
                    for(int i = 0; i < filterSize; i ++){
                        if(Math.abs(i - currentFilterItem) > viewSize)
                            new LoadImageTask(i).execute();
                    }
                }else {
                    for(int i = filterSize -1; i >= 0; i --){
                        if(Math.abs(i - currentFilterItem) <= viewSize)
                            new LoadImageTask(i).execute();
                    }
                    for(int i = filterSize -1; i >= 0; i --){
                        if(Math.abs(i - currentFilterItem) > viewSize)
                            new LoadImageTask(i).execute();
                    }
                }
                // msg.what carries the filter index; for example, viewSize 6 delays the scroll by
                // 60 ms.
                handler.sendEmptyMessageDelayed(currentFilterItem, viewSize * 10);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDetach clears indicator_filter, so a delayed message may arrive with no view left.
            if(indicator_filter != null) {
                indicator_filter.setPosition(msg.what);
                indicator_filter.setCurrentItem(msg.what, true);
            }
        }
    };

    /**
     * 异步加载单个滤镜的预览缩略图
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The position, batch and filter type are captured on the UI thread at creation, so later
         * changes to loadBatch or filterList do not affect this task.
         */
        private final int position;
        private final int batch;
        private final FilterType filterType;

        public LoadImageTask(int i) {
            this.position = i;
            this.batch = loadBatch;
            this.filterType = filterList.get(i).getFilterType();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap temp = null;
            // The fields are read once into locals, because onPostExecute of another task or
            // onDetach may null them while this task runs.
            GPUImage gpuImage = mGPUImage;
            Map<String, Bitmap> bitmaps = thumbBitmaps;
            Bitmap source = bitmaps != null ? bitmaps.get(path) : null;
            if (gpuImage != null && source != null && !source.isRecycled()) {
                // The GPUImage is shared by every task of a round, so its filter is set just
                // before this task renders.
                gpuImage.setFilter(GPUImageFilterTools.createFilterForType(LocationApplication.getContext(), filterType));
                if (!source.isRecycled()) {
                    if (getApplicationContext() != null) {
                        try {
                            // A failed render returns null, and onPostExecute then leaves the slot
                            // empty.
                            temp = gpuImage.getBitmapWithFilterApplied(source);
                        } catch (Exception e) {
                            // the thumbnail stays empty
                        }
                    }
                }
            }
            return temp;
        }

        @Override
        protected void onPostExecute(Bitmap temp) {
            // With no application context the screen is gone, so only the loading state is reset.
            if (getApplicationContext() == null) {
                // 退出
                if (parentActivity != null) {
                    parentActivity.isChoosePhoto = false;
                    parentActivity.progressBar.setVisibility(View.GONE);
                }
            } else if (getApplicationContext() != null) {
                // A result from an earlier round is dropped before it can affect the count or a
                // thumbnail.
                if (batch != loadBatch)
                    return;
                if (filterViewGroup != null) {
                    // The old image is cleared first, so a null result shows no thumbnail left
                    // over from a previous photo.
                    filterViewGroup[position].setImageDrawable(null);
                    if (temp != null)
                        filterViewGroup[position].setImageBitmap(temp);
                }
                filterLoadNum++;
                // When the whole batch has arrived during a photo change, the progress bar is
                // hidden and this round's GPUImage is released.
                if (filterLoadNum == filterList.size() && parentActivity != null && parentActivity.isChoosePhoto) {
                    parentActivity.isChoosePhoto = false;
                    parentActivity.progressBar.setVisibility(View.GONE);
                    mGPUImage.deleteImage();
                    mGPUImage = null;
                }
            }
        }
    }

    /**
     * Returns 0 when the current PhotoTask has no filter, and -1 when its filter is not in
     * filterList. It requires lastPosition to point at an existing PhotoTask.
     */
    public int getCurrentFilterItem() {
        return parentActivity.postTaskParam.getPhotoTask(parentActivity.lastPosition).getFilter() == null ? 0 : filterList.indexOf(parentActivity.postTaskParam.getPhotoTask(parentActivity.lastPosition).getFilter());
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        if (indicator_filter != null) {
            indicator_filter.setPosition(getCurrentFilterItem());
            indicator_filter.setCurrentItem(getCurrentFilterItem(), false);
        }
    }

    /**
     * Stores the filter on the selected PhotoTask first, then switches the GPU image preview to
     * it.
     */
    private void switchFilter(final Filter filter) {
        PhotoTask photoTask = parentActivity.postTaskParam.getPhotoTask(parentActivity.lastPosition);
        photoTask.setFilter(filter);
        parentActivity.getGpuImageFragment().switchFilterType(filter);
    }

    private void initUI() {

    }

    public List<Filter> getFilterList() {
        // Returns the live list itself, so callers see the clearing done in onDetach.
        return filterList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Recycles every cached source bitmap, then sets the map to null, which running tasks
        // check for before rendering.
        if (thumbBitmaps != null) {
            for(Map.Entry<String, Bitmap> entry : thumbBitmaps.entrySet()){
                Bitmap bitMapthumbfilter = entry.getValue();
                if (bitMapthumbfilter != null && !bitMapthumbfilter.isRecycled()) {
                    bitMapthumbfilter.recycle();
                }
            }
            thumbBitmaps.clear();
            thumbBitmaps = null;
        }
        if (filterViewGroup != null) {
            for (RecyclerImageView recyclerImageView : filterViewGroup) {
                gc(recyclerImageView);
            }
        }
        filterViewGroup = null;
        indicator_filter = null;
        if (mGPUImage != null) {
            mGPUImage.deleteImage();
            mGPUImage = null;
        }
        // Emptied so that another onCreateViewLazy, which appends through initFilterData, does not
        // duplicate entries.
        filterList.clear();
        dm = null;
    }
}
