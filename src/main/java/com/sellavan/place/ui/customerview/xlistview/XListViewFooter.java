/*
 * Load-more row whose visible part is a fixed-height bar with a spinner and a hint text.
 * XListViewPull drives it. setState changes the text and the spinner, setBottomMargin stretches
 * the row below the bar as the user pulls up, and hide and show fold the bar while loading is off.
 */
package com.sellavan.place.ui.customerview.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of XListView and XListViewWithSwipeMenu. Pulling up past the list's end
 * raises its bottom margin. States: 0 load more, 1 release to load more, 2 loading. hide()
 * folds it to no height (it stays in the list), show() brings it back.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private int mContentHeight;

	public XListViewFooter(Context context) {
		super(context);
		// Converts 50 dp to pixels, rounded to nearest: at density 2 that is 100.5, which the cast
		// turns into 100 px.
		mContentHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);

		mContent = new LinearLayout(context);
		mContent.setOrientation(HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mContent.addView(mProgressBar);
		mHintView = new TextView(context);
		// The gap between spinner and hint is a fifth of the bar height, 20 px for a 100 px bar.
		mHintView.setPadding(mContentHeight / 5, 0, 0, 0);
		mContent.addView(mHintView);
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// The spinner shows only while loading; any other state number shows the plain "Load more"
		// text.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHintView.setText("Release to load more");
		} else if (state == STATE_LOADING) {
			mHintView.setText("Loading\u2026");
		} else {
			mHintView.setText("Load more");
		}
	}

	public void setBottomMargin(int height) {
		// Negative margins are clamped to 0, so a pull that reverses past zero leaves the row at
		// its resting size.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
		lp.bottomMargin = height;
		mContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
		// Only the bar's height drops to 0; the row keeps any bottom margin and stays a list item.
		lp.height = 0;
		mContent.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
		lp.height = mContentHeight;
		mContent.setLayoutParams(lp);
	}
}
