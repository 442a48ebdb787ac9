/*
 * Tracks finger movement to stretch the list's header or footer. On release it either starts a
 * refresh or a load-more, or animates the header and footer back. The owning list creates it in
 * its constructor, which adds the header. The list's setAdapter then calls addFooterOnce, every
 * touch is forwarded to onTouchEvent before the list's own handling, and this object is the list's
 * scroll listener. Refresh state is read and written through Host, while load state is kept here
 * in mPullLoading; stopRefresh and stopLoadMore clear them so that a new request can start.
 */
package com.sellavan.place.ui.customerview.xlistview;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The pull-down-to-refresh and load-more of XListView and XListViewWithSwipeMenu. A pull down at
 * the top past the header's height calls IXListViewListener.onRefresh; a pull up at the end, a
 * tap on the footer, or a scroll that comes to rest with the footer in view calls onLoadMore.
 * stopRefresh/stopLoadMore end them. The refresh header is the list's first header view and the
 * footer its last footer view. The list passes on its touches and takes this as its scroll
 * listener; the refreshing flag stays the list's public field mPullRefreshing (see Host).
 */
class XListViewPull implements AbsListView.OnScrollListener {

	/**
	 * What both lists implement: the pull they hold, their public mPullRefreshing field (which
	 * callers that start a refresh themselves set too), and the public pull methods, which pass
	 * straight on to the pull.
	 */
	interface Host {
		XListViewPull pull();

		boolean isPullRefreshing();

		void setPullRefreshing(boolean refreshing);

		default void setPullRefreshEnable(boolean enable) {
			pull().setPullRefreshEnable(enable);
		}

		default void setPullLoadEnable(boolean enable) {
			pull().setPullLoadEnable(enable);
		}

		default void stopRefresh() {
			pull().stopRefresh();
		}

		default void stopLoadMore() {
			pull().stopLoadMore();
		}

		default XListViewFooter getmFooterView() {
			return pull().mFooterView;
		}

		default XListViewHeader getmHeaderView() {
			return pull().mHeaderView;
		}

		/**
		 * The pull distance that starts a refresh.
		 */
		default int getmHeaderViewHeight() {
			return pull().mHeaderView.getContentHeight();
		}

		/**
		 * Opens the header by delta px more (callers pass getmHeaderViewHeight() to show it fully).
		 */
		default void updateHeaderHeight(float delta) {
			pull().updateHeaderHeight(delta);
		}

		default void setXListViewListener(XListView.IXListViewListener l) {
			// Stored directly; it may be null, since every call to it checks for null first.
			pull().mListViewListener = l;
		}
	}

	/**
	 * Divides finger travel, so a 90 px drag grows the header or footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;
	/** Pull-up distance (px) past which letting go loads more. */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	private final static int SCROLL_DURATION = 400;

	private final ListView mList;
	private final Host mHost;
	/**
	 * -1 means no move has been seen since the last gesture ended; the next event then seeds it.
	 */
	private float mLastY = -1;
	private AbsListView.OnScrollListener mScrollListener;
	private XListView.IXListViewListener mListViewListener;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private ValueAnimator mHeaderAnimator;
	private ValueAnimator mFooterAnimator;
	private boolean mEnablePullRefresh = true;
	/**
	 * Load-more starts only after setPullLoadEnable(true), since startLoadMore and the
	 * footer-height states check it.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	<T extends ListView & Host> XListViewPull(T list) {
		mList = list;
		mHost = list;
		mHeaderView = new XListViewHeader(list.getContext());
		// Added while the list is still being constructed, so it is the first header view and list
		// position 0 is the header.
		list.addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(list.getContext());
	}

	/**
	 * Called by the list's setAdapter before the adapter goes in.
	 */
	void addFooterOnce() {
		// The footer goes in once, after every header, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			mList.addFooterView(mFooterView);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Turning loading on clears any load still marked as running and restores the bar and
			// its tap-to-load action.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	void stopRefresh() {
		// Does nothing unless a refresh is marked as running, so extra calls have no effect.
		if (mHost.isPullRefreshing()) {
			mHost.setPullRefreshing(false);
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	void updateHeaderHeight(float delta) {
		if (mHeaderAnimator != null) {
			// A running close animation would overwrite the height the finger is setting, so it is
			// stopped first.
			mHeaderAnimator.cancel();
		}
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mHost.isPullRefreshing()) {
			// The state changes only while pulling may start a refresh and none is running, so a
			// running refresh keeps its text while the header is dragged.
			if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list scrolled to the header so that the growing header stays in view.
		mList.setSelection(0);
	}

	/**
	 * Closes the header, or while refreshing leaves just the hint showing.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		boolean refreshing = mHost.isPullRefreshing();
		// With a 120 px bar: at 150 px while refreshing, the header animates down to 120; when not
		// refreshing, it goes to 0; at 100 px while refreshing, it stays partly open as it is.
		if (height == 0 || (refreshing && height <= mHeaderView.getContentHeight())) {
			return;
		}
		int finalHeight = refreshing ? mHeaderView.getContentHeight() : 0;
		mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
		mHeaderAnimator.setDuration(SCROLL_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void updateFooterHeight(float delta) {
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
		// The state is judged on the unclamped sum, while setBottomMargin clamps it at 0; beyond
		// 50 px the footer reads "Release to load more".
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mFooterAnimator = ValueAnimator.ofInt(bottomMargin, 0);
			mFooterAnimator.setDuration(SCROLL_DURATION);
			mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mFooterView.setBottomMargin((Integer) animation.getAnimatedValue());
				}
			});
			mFooterAnimator.start();
		}
	}

	private void startLoadMore() {
		// Blocks a second request while one is running or when loading is off, so taps, releases
		// and scroll stops can all call it.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Sees each touch before the list's own onTouchEvent handles it.
	 */
	void onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves down. The header branch wins when both branches
				// apply, and once the header is open it follows the finger in either direction.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && mList.getLastVisiblePosition() == mList.getCount() - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					// The sign is flipped so that moving the finger up grows the margin.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Up, cancel and any other action end the gesture.
				mLastY = -1;
				if (mList.getFirstVisiblePosition() == 0) {
					// A refresh starts only if the release comes while the header is open past its
					// bar height and no refresh is running; the header then settles at the bar
					// height instead of closing.
					if (mEnablePullRefresh && !mHost.isPullRefreshing()
							&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
						mHost.setPullRefreshing(true);
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				// getCount includes the header and footer rows, so the last position is the
				// footer, and this means the footer is in view.
				if (mList.getLastVisiblePosition() == mList.getCount() - 1) {
					if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
	}

	/**
	 * The caller's scroll listener; this one stays the list's own.
	 */
	void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// A scroll that stops with the footer row in view loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && !mHost.isPullRefreshing() && mList.getCount() > 0
				&& mList.getLastVisiblePosition() == mList.getCount() - 1) {
			// startLoadMore's own checks decide whether a load actually starts.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
