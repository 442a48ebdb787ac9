/*
 * Pauses and resumes Picasso image loads grouped under one tag as a list scrolls. Loads run while
 * the list is idle or dragged by a finger, and are paused in any other scroll state. Subclasses
 * call super from their own onScrollStateChanged to keep this behaviour.
 */
package com.sellavan.place.callback;

import android.widget.AbsListView;

import com.sellavan.place.LocationApplication;
import com.squareup.picasso.Picasso;

public class PicassoOnScrollListener implements
        AbsListView.OnScrollListener {
    protected Object tag;//唯一标识，比如url
    public PicassoOnScrollListener(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://表示当前是静止的状态
                Picasso.with(LocationApplication.getContext()).resumeTag(tag);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指按在屏幕上滑动的状态
                Picasso.with(LocationApplication.getContext()).resumeTag(tag);
                break;
            // Any other state, which for AbsListView is a fling, pauses the tagged requests so
            // images are not fetched for rows that only fly past.
            default:
                Picasso.with(LocationApplication.getContext()).pauseTag(tag);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
