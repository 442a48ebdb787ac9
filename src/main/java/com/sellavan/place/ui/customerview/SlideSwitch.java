/*
 * isOpen is the logical state and mThumbOffset the thumb's drawn position. setState moves both at
 * once; performClick then animates only the offset from its previous value to the new end. onDraw
 * maps the offset linearly along the track and takes the colour from isOpen, so the colour
 * switches at once while the thumb slides. onMeasure asks for 50x30 dp unless the parent's spec
 * limits it.
 */
package com.sellavan.place.ui.customerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb. A tap flips it; every change of state, also
 * one made by setState, is reported to the SlideListener (open when on, close when off).
 */
public class SlideSwitch extends View {

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xdd, 0xdd, 0xdd);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean isOpen;
	private float mThumbOffset; // 0 = off side, 1 = on side
	private SlideListener listener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public boolean getState() {
		return isOpen;
	}

	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		// Setting the offset directly makes changes from code jump without animation.
		mThumbOffset = isOpen ? 1 : 0;
		invalidate();
		// The listener is called even when the new state equals the old one.
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	@Override
	public boolean performClick() {
		// Read before setState snaps the offset to its end value, so the animation starts where
		// the thumb was drawn.
		float from = mThumbOffset;
		setState(!isOpen);
		// Runs from the old offset to 0 or 1 over 200 ms, redrawing on every frame.
		ValueAnimator animator = ValueAnimator.ofFloat(from, mThumbOffset);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mThumbOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		// super.performClick runs any OnClickListener after the state has flipped.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the spec is EXACTLY or a smaller AT_MOST; at
		// density 2 it asks for 100x60 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// A radius of half the height makes both track ends semicircles.
		float radius = h / 2f;
		mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		mPaint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// Example: a height of 60 gives radius 30 and inset 4, so the thumb radius is 26.
		float inset = h / 15f;
		// With w 100 and h 60, offset 0 puts the centre 30 px from the track's left edge and
		// offset 1 puts it at 70 px.
		float cx = mRect.left + radius + (w - 2 * radius) * mThumbOffset;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, mRect.centerY(), radius - inset, mPaint);
	}

	public interface SlideListener {
		void open();

		void close();
	}
}
