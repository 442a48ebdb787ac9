/*
 * Keeps the whole pull in one number, the header's top margin. Its rest value is
 * -mHeaderViewHeight; a pull down raises it toward 0 to show the header, and a pull up lowers it
 * further to lift the content and reveal the footer. onInterceptTouchEvent uses
 * isRefreshViewScroll to decide whether a move starts a pull and in which direction. onTouchEvent
 * then moves the margin and, on release, either starts a refresh or snaps back. No new pull is
 * intercepted while either state is REFRESHING, so the owner has to end each refresh with the
 * matching Complete call.
 */
package com.sellavan.place.ui.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout around one AdapterView (a grid or list) or ScrollView from the layout file,
 * with a refresh header above it and a load-more footer below it, both hidden by a negative top
 * margin on the header. Pulling down at the top of the content and letting go past the header's
 * height calls OnHeaderRefreshListener.onHeaderRefresh; pulling up at the end past the footer's
 * height calls OnFooterRefreshListener.onFooterRefresh. The state stays REFRESHING (4) until
 * onHeaderRefreshComplete/onFooterRefreshComplete. A pull with no listener set does nothing.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States used by both header and footer: 2 is resting or pulling, 3 is past the threshold, and
	 * 4 is refreshing.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction of the current pull, set only by isRefreshViewScroll and kept after the gesture.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * Raw screen Y, so the content moving under the finger does not shift it.
	 */
	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// dp to px with rounding; 60 dp at density 3 gives 180 px.
		mHeaderViewHeight = (int) (60 * density + 0.5f);
		mFooterViewHeight = (int) (50 * density + 0.5f);

		LinearLayout header = new LinearLayout(getContext());
		header.setGravity(Gravity.CENTER);
		mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mHeaderProgressBar.setVisibility(View.GONE);
		header.addView(mHeaderProgressBar);
		mHeaderTextView = new TextView(getContext());
		mHeaderTextView.setPadding(mHeaderViewHeight / 6, 0, 0, 0);
		header.addView(mHeaderTextView);
		mHeaderView = header;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A top margin equal to minus the height puts the header just above the layout's top.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
		setHeaderText(PULL_TO_REFRESH);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the content views from the layout file.
		LinearLayout footer = new LinearLayout(getContext());
		footer.setGravity(Gravity.CENTER);
		mFooterProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterProgressBar.setVisibility(View.GONE);
		footer.addView(mFooterProgressBar);
		mFooterTextView = new TextView(getContext());
		mFooterTextView.setPadding(mFooterViewHeight / 5, 0, 0, 0);
		footer.addView(mFooterTextView);
		mFooterView = footer;
		// The footer sits below the content and shows only when the header margin goes under its
		// rest value.
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		setFooterText(PULL_TO_REFRESH);

		// Content child lookup; if there are several, the last AdapterView or ScrollView wins.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	private void setHeaderText(int state) {
		if (state == RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("Release to refresh");
		} else if (state == REFRESHING) {
			mHeaderTextView.setText("Refreshing\u2026");
		} else {
			mHeaderTextView.setText("Pull down to refresh");
		}
		mHeaderProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	private void setFooterText(int state) {
		if (state == RELEASE_TO_REFRESH) {
			mFooterTextView.setText("Release to load more");
		} else if (state == REFRESHING) {
			mFooterTextView.setText("Loading\u2026");
		} else {
			mFooterTextView.setText("Pull up to load more");
		}
		mFooterProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Taking the gesture cancels it for the child, and later moves go to onTouchEvent.
				// mLastMotionY still holds the down position, so the first move there sees the
				// full distance.
				if (isRefreshViewScroll(y - mLastMotionY)) {
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - mLastMotionY;
				if (mPullState == PULL_DOWN_STATE) {
					headerPrepareToRefresh(deltaY);
				} else if (mPullState == PULL_UP_STATE) {
					footerPrepareToRefresh(deltaY);
				}
				// Deltas are per event, not measured from the down position.
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int topMargin = getHeaderTopMargin();
				if (mPullState == PULL_DOWN_STATE) {
					// A margin of 0 means the header is fully shown, which is the refresh
					// threshold.
					if (topMargin >= 0) {
						headerRefreshing();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				} else if (mPullState == PULL_UP_STATE) {
					// The footer is fully shown once the margin reaches minus (header + footer);
					// with 180 and 150 px that is -330.
					if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
						footerRefreshing();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether a move of deltaY starts a pull: down at the top of the content, or up at its end.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// While refreshing nothing is intercepted, so the content scrolls normally.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || deltaY == 0) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0 && mOnHeaderRefreshListener != null) {
				View child = mAdapterView.getChildAt(0);
				// At the top means no children (an empty list), or position 0 shown with its top
				// not above the padding.
				if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0 && mOnFooterRefreshListener != null) {
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				// At the end means the last child's bottom is inside the padding and the adapter's
				// last item is visible; an empty list never starts a pull up.
				if (lastChild != null && lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mOnHeaderRefreshListener != null && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mOnFooterRefreshListener != null && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Text changes when the margin crosses 0. A margin pulled back to the rest value or below
		// leaves the state unchanged.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			setHeaderText(RELEASE_TO_REFRESH);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
			setHeaderText(PULL_TO_REFRESH);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight) && mFooterState != RELEASE_TO_REFRESH) {
			setFooterText(RELEASE_TO_REFRESH);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight)) {
			setFooterText(PULL_TO_REFRESH);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header (and so everything below it) by a damped share of the finger's move.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Damping: a 100 px finger move shifts the margin by 30 px.
		float newTopMargin = params.topMargin + deltaY * 0.3f;
		// A pull down cannot open the header much past its height, nor a pull up lift the content
		// by more than header and footer.
		if (deltaY > 0 && mPullState == PULL_UP_STATE && Math.abs(params.topMargin) <= mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE && Math.abs(params.topMargin) >= mHeaderViewHeight) {
			return params.topMargin;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	/**
	 * Shows the header as refreshing and calls the header listener, as a finished pull does.
	 */
	public void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the header fully shown while refreshing.
		setHeaderTopMargin(0);
		setHeaderText(REFRESHING);
		if (mOnHeaderRefreshListener != null) {
			// Called synchronously; the state stays REFRESHING until onHeaderRefreshComplete.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the footer fully shown while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		setFooterText(REFRESHING);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	public void onHeaderRefreshComplete() {
		// Both completions move the header back to its rest margin.
		setHeaderTopMargin(-mHeaderViewHeight);
		setHeaderText(PULL_TO_REFRESH);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		setFooterText(PULL_TO_REFRESH);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * Returns one of the ints 2, 3 or 4.
	 */
	public int getmHeaderState() {
		return mHeaderState;
	}

	public int getmFooterState() {
		return mFooterState;
	}

	public View getmHeaderView() {
		return mHeaderView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
