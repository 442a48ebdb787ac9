package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for list, grid and pager cells. It lets go of its drawable when it leaves the window,
 * so the bitmaps of cells no longer shown can be collected.
 */
public class RecyclerImageView extends ImageView {

	public RecyclerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setImageDrawable(null);
	}
}
