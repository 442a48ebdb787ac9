/*
 * Refresh header built as a container of changing height around a fixed-height bar with a spinner
 * and a hint. Because the container bottom-aligns its child, growing its height reveals the bar
 * from the bottom up. XListViewPull sets the height as the user pulls and on release, and uses
 * getContentHeight as the threshold that starts a refresh.
 */
package com.sellavan.place.ui.customerview.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh header of XListView and XListViewWithSwipeMenu. Only its visible height
 * changes: 0 when closed, growing as the user pulls; the hint sits at the bottom of the visible
 * part. States: 0 pull to refresh, 1 release to refresh, 2 refreshing.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	/**
	 * -1 matches no state, so the first setState call in the constructor always applies.
	 */
	private int mState = -1;
	private int mContentHeight;

	public XListViewHeader(Context context) {
		super(context);
		// Converts 60 dp to pixels, rounded to nearest; for example, 120 px at density 2.
		mContentHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

		mContent = new LinearLayout(context);
		mContent.setOrientation(HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mContent.addView(mProgressBar);
		mHintTextView = new TextView(context);
		mHintTextView.setPadding(mContentHeight / 6, 0, 0, 0);
		mContent.addView(mHintTextView);

		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.BOTTOM);
		mContainer.addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
		// Starts at zero height, so the header stays closed until pulled.
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so the text is not reset on every move event
		// during a pull.
		if (state == mState) {
			return;
		}
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHintTextView.setText("Release to refresh");
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText("Refreshing\u2026");
		} else {
			mHintTextView.setText("Pull down to refresh");
		}
		mState = state;
	}

	/**
	 * Hides the hint while pull-to-refresh is off.
	 */
	public void setContentVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the bar's space, so opening the header still shows an
		// empty strip.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setVisibleHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the requested layout height rather than the measured one, so it reflects the last
		// setVisibleHeight at once, before any layout pass.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * Height of the hint; a pull beyond it starts a refresh.
	 */
	public int getContentHeight() {
		return mContentHeight;
	}
}
