/*
 * Adds nothing to RecyclerImageView; the two-argument constructor passes style 0, so it keeps the
 * same release and restore of its drawable.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain rectangular cell image. The rect layouts cast their img_pic both to RecyclerImageView
 * (InnerBorderImageLayout) and to this class (PhotoHandleActivity), so it is a RecyclerImageView.
 */
public class RectImageView extends RecyclerImageView {

	public RectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
