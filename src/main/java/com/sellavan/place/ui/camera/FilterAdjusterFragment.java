/*
 * Shows a scrolling strip of image adjustment tools, such as exposure, contrast, sharpen and hue,
 * inside PhotoHandleActivity and passes the chosen tool to that activity. onCreateViewLazy sets
 * the layout, keeps the host activity and calls initFilter. initFilter fills filterList, binds the
 * indicator's adapter to that list and sends each selection to showAdjusterPopupWin. The adapter
 * and the selection listener both read filterList, so an indicator position is always an index
 * into it. onDetach releases the GPUImage and empties the list.
 */
package com.sellavan.place.ui.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.gpuimage.GPUImageFilterTools.Filter;
import com.sellavan.place.gpuimage.GPUImageFilterTools.FilterType;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * @ClassName:FilterAdjusterFragment.java
 * @Description:滤镜调整Fragment
 */
public class FilterAdjusterFragment extends LazyFragment {

    private static final String TAG = "FilterGroupFragment";

    private Bitmap bitMapthumbfilter;

    private ScrollIndicatorView indicator_adjuster;

    private GPUImage mGPUImage;

    /**
     * Set in onCreateViewLazy; the selection listener sends every chosen tool through it.
     */
    private PhotoHandleActivity parentActivity;

    /**
     * Filled once by initFilterData; its order is the order of items in the strip.
     */
    private List<Filter> filterList = new ArrayList<Filter>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_adjust);
        // The host must be a PhotoHandleActivity, or this cast throws ClassCastException.
        parentActivity = ((PhotoHandleActivity) getActivity());
        initFilter();

    }

    private void initFilter() {
        // The list is filled before the adapter is set, because getCount and getView read it
        // directly.
        initFilterData();
        int size = filterList.size();
        mGPUImage = new GPUImage(getActivity());

        indicator_adjuster = (ScrollIndicatorView) findViewById(R.id.indicator_adjuster);

        indicator_adjuster.setSplitAuto(false);

        indicator_adjuster.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // select is the index of the tapped item, which is also its index in filterList.
                parentActivity.showAdjusterPopupWin(filterList.get(select));
            }
        });

        indicator_adjuster.setAdapter(new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return filterList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and its label and icon are overwritten for the new
                // position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.item_filter, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text_cellname);
                textView.setText(filterList.get(position).getName());
                RecyclerImageView recyclerImageView = (RecyclerImageView) convertView.findViewById(R.id.thumbnailView);
                recyclerImageView.setImageResource(filterList.get(position).getResourceId());
                return convertView;
            }
        });
        refreshFilterGroup();
    }

    /**
     * Adds ten tools, each with a localized name, a FilterType, an icon and three float values
     * passed unchanged to Filter. Calling it again appends duplicates, so it relies on onDetach
     * clearing the list.
     */
    private void initFilterData() {
        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_exposure), FilterType.EXPOSURE,R.drawable.filter_exposure, -2.0f, 3.0f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_constrast), FilterType.CONTRAST ,R.drawable.filter_contrast, 0.8f, 1.2f, 1.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_sharpen), FilterType.SHARPEN ,R.drawable.filter_sharpen, 0.0f, 2.0f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_saturation), FilterType.SATURATION ,R.drawable.filter_saturation, 0.0f, 2.0f, 1.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_vignette), FilterType.VIGNETTE, R.drawable.filter_vignette, 2.0f, 0.8f, 2.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_hue), FilterType.HUE,R.drawable.filter_hue, -180.0f, 180.0f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_brightness), FilterType.BRIGHTNESS,R.drawable.filter_brightness, -0.1f, 0.1f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_sepia), FilterType.SEPIA,R.drawable.filter_sepia, 0.0f, 0.75f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_gaussianblur), FilterType.GAUSSIANBLUR, R.drawable.filter_gaossianblur, 0.0f, 2.0f, 0.0f));

        filterList.add(new Filter(LocationApplication.getContext().getString(R.string.adjuster_highlight_shadow), FilterType.HIGHLIGHT_SHADOW,R.drawable.filter_hightlight_shadow, 0.0f, 1.0f, 0.0f));
    }

    public void refreshFilterGroup() {

    }

    private void switchFilter(Filter filter) {

    }

    /**
     * Frees the GPUImage and drops the view and list references so a detached fragment keeps none
     * of them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (bitMapthumbfilter != null && !bitMapthumbfilter.isRecycled()) {
            bitMapthumbfilter.recycle();
            bitMapthumbfilter = null;
        }
        indicator_adjuster = null;

        if (mGPUImage != null) {
            mGPUImage.deleteImage();
            mGPUImage = null;
        }
        // Emptied so that a later onCreateViewLazy, which appends through initFilterData, starts
        // from zero entries.
        filterList.clear();
    }
}
