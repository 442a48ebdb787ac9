/*
 * The drawable is stashed in a field while the view is detached, and that field is cleared on the
 * next attach whether or not the drawable was restored.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for list, grid and pager cells. It lets go of its drawable when it leaves the window,
 * and takes it back if it is reattached without being given a new image.
 */
public class RecyclerImageView extends ImageView {

	private Drawable mDetachedDrawable;

	public RecyclerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An image set while detached wins, and the stashed one is dropped.
		if (mDetachedDrawable != null && getDrawable() == null) {
			setImageDrawable(mDetachedDrawable);
		}
		mDetachedDrawable = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mDetachedDrawable = getDrawable();
		// While detached the view keeps the drawable only through the stash field.
		setImageDrawable(null);
	}
}
