/*
 * Only measuring changes; layout, adapter handling and drawing remain the GridView's own.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that sits inside a scrolling list row: it measures all its rows instead of scrolling.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a spec can carry, as AT_MOST, lets the grid take the height of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through, so the column layout still follows the parent's width.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
