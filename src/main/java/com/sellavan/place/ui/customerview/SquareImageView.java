/*
 * Keeps the view square by measuring it from the width alone; the height the parent offers is
 * ignored.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its width (cover frame thumbnails share a row by weight).
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		this(context, null);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is used for both sides, and the height is then forced to the measured
		// width, so a width of 120 px gives 120 x 120.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
