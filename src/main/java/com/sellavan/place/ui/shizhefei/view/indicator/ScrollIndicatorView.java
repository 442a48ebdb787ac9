/*
 * Scrollable tab indicator that hands everything Indicator needs to one inner FixedIndicatorView
 * and adds only scrolling. Adapters, listeners, the scroll bar, selection and pager progress pass
 * straight through to the inner view. setCurrentItem and setPosition then post a scroll, so it
 * runs on a later pass of the message loop, and centre the chosen tab.
 */
package com.sellavan.place.ui.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Tab strip wider than the screen: a FixedIndicatorView (getChildAt(0)) inside a horizontal
 * scroll view, which scrolls so the selected tab sits in the middle.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    /**
     * The only child of this scroll view; created in init, so it is never null after construction.
     */
    private FixedIndicatorView fixedIndicatorView;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        fixedIndicatorView = new FixedIndicatorView(getContext());
        // WRAP_CONTENT width lets the tab row grow past the view's width, which gives it something
        // to scroll.
        addView(fixedIndicatorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setSplitAuto(true);
    }

    /**
     * On (the default), tabs that fit in the width share it; off, every tab keeps its own width.
     */
    public void setSplitAuto(boolean splitAuto) {
        // fillViewport stretches the row to at least the view's width, which the weight split then
        // shares out among the tabs.
        setFillViewport(splitAuto);
        fixedIndicatorView.setSplitMethod(splitAuto ? FixedIndicatorView.SPLITMETHOD_WEIGHT : FixedIndicatorView.SPLITMETHOD_WRAP);
    }

    /**
     * Scrolls, without animation, so the tab at this position is centred (after the next layout).
     */
    public void setPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(position, false);
            }
        });
    }

    private void scrollToTab(int position, boolean anim) {
        View tab = fixedIndicatorView.getChildAt(position);
        // A position with no tab (out of range, or not added yet) is ignored.
        if (tab == null) {
            return;
        }
        // The tab's left edge minus half the spare width. For example, a 100px tab at left 500 in
        // a 400px view gives 500 - (400 - 100) / 2 = 350, which puts the tab in the middle.
        // HorizontalScrollView clamps values below 0 or past the end.
        int scrollX = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        if (anim) {
            smoothScrollTo(scrollX, 0);
        } else {
            scrollTo(scrollX, 0);
        }
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        fixedIndicatorView.setAdapter(adapter);
    }

    @Override
    public IndicatorAdapter getAdapter() {
        return fixedIndicatorView.getAdapter();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        fixedIndicatorView.setOnItemSelectListener(onItemSelectedListener);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        fixedIndicatorView.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        fixedIndicatorView.setOnTransitionListener(onTransitionListener);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        fixedIndicatorView.setScrollBar(scrollBar);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(final int item, final boolean anim) {
        fixedIndicatorView.setCurrentItem(item, anim);
        // Posted so that the tab's left and width are read on a later pass of the message loop,
        // after pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(item, anim);
            }
        });
    }

    @Override
    public int getCurrentItem() {
        return fixedIndicatorView.getCurrentItem();
    }

    @Override
    public int getPreSelectItem() {
        return fixedIndicatorView.getPreSelectItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fixedIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
