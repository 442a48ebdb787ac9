/*
 * The same pull-to-refresh and load-more as XListView, on a list that also opens swipe menus. Each
 * constructor creates the XListViewPull, which adds the refresh header. Touches go to the pull
 * before the swipe-menu list's own handling, and the pull keeps the caller's scroll listener while
 * remaining the real one.
 */
package com.sellavan.place.ui.customerview.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * XListView's pull-down-to-refresh and load-more on a swipe-menu list. A pull down at the top
 * past the header's height calls IXListViewListener.onRefresh; a pull up at the end, a tap on the
 * footer, or a scroll that comes to rest with the footer in view calls onLoadMore.
 * stopRefresh/stopLoadMore end them. The refresh header is the list's first header view and the
 * footer its last footer view. The work, and the public pull methods (XListViewPull.Host), are
 * XListViewPull's, which XListView shares.
 */
public class XListViewWithSwipeMenu extends SwipeMenuListView implements XListViewPull.Host {

	/** Set while a refresh runs; callers that start a refresh themselves set it too. */
	public boolean mPullRefreshing = false;
	private XListViewPull mPull;

	public XListViewWithSwipeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext();
	}

	public XListViewWithSwipeMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext();
	}

	private void initWithContext() {
		mPull = new XListViewPull(this);
		// Bypasses the override below, so the pull, not the caller, is the list's scroll listener.
		super.setOnScrollListener(mPull);
	}

	@Override
	public XListViewPull pull() {
		return mPull;
	}

	@Override
	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	@Override
	public void setPullRefreshing(boolean refreshing) {
		mPullRefreshing = refreshing;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the load-more footer once, before the adapter is set.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pull reads every touch first; what the list returns, including its swipe handling,
		// decides whether the event is consumed.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mPull.setOnScrollListener(l);
	}

	/**
	 * Gets the list's refresh and load-more requests; the same as XListView's.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
