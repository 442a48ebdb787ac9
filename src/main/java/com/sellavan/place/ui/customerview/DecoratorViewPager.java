/*
 * Only touch dispatch is changed: each event first tells the registered parent whether it may
 * intercept, then reaches the ViewPager unchanged.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * ViewPager placed inside a scrolling parent (banner, post images). While a finger is down it asks
 * the parent set with setNestedpParent not to take the touch, so sideways swipes page.
 */
public class DecoratorViewPager extends ViewPager {

	private ViewGroup nestedpParent;

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no parent set, events pass straight through.
		if (nestedpParent != null) {
			int action = ev.getActionMasked();
			// Down and move events block the parent from intercepting; up or cancel releases it,
			// so the parent's own scrolling works again from the next touch.
			nestedpParent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
