/*
 * Both touch entry points are gated by one flag; when it is false they return false without
 * consulting ViewPager, so swipes are neither intercepted nor handled here.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by touch can be switched off with setIntercept(false); pages can still
 * be changed from code.
 */
public class NoScrollViewPager extends ViewPager {

	/**
	 * Paging by touch stays on until setIntercept(false).
	 */
	private boolean isIntercept = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so the ViewPager never sees the event while paging is off;
		// setCurrentItem still works.
		return isIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isIntercept && super.onTouchEvent(ev);
	}
}
