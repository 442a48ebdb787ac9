/*
 * Two RecyclerView callbacks are overridden to forward to one OnItemScrollChangeListener, each
 * after the RecyclerView's own handling; with no listener set nothing extra happens.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that reports, while it scrolls, its first visible item view with that item's
 * position, and each change of its scroll state.
 */
public class MyRecyclerView extends RecyclerView {

	private OnItemScrollChangeListener mItemScrollChangeListener;

	public MyRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener mItemScrollChangeListener) {
		this.mItemScrollChangeListener = mItemScrollChangeListener;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		// With no attached children this is null and nothing is reported.
		View first = getChildAt(0);
		if (mItemScrollChangeListener != null && first != null) {
			// The position can be RecyclerView.NO_POSITION (-1) when the item's adapter position
			// is not known.
			mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (mItemScrollChangeListener != null) {
			// state is one of RecyclerView's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
			// SCROLL_STATE_SETTLING values.
			mItemScrollChangeListener.onChangeState(state);
		}
	}

	public interface OnItemScrollChangeListener {
		void onChange(View view, int position);

		void onChangeState(int state);
	}
}
