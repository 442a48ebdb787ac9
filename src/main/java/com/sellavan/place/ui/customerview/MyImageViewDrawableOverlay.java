/*
 * One gesture's state lives across onTouchEvent calls: currentLabel, the down point, the label's
 * margins at the down, and the moved and long-pressed flags. A down inside a label selects it and
 * posts mLongPressRunnable. Moving past the touch slop cancels that runnable and turns the gesture
 * into a drag; the runnable firing reports a long press; an up with neither reports a click.
 * Labels are hit-tested in reverse list order, and drags reach LabelView.updateMargin through
 * moveLabel.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch layer over the photo being tagged. It keeps the photo's LabelViews (getLabels; they are
 * siblings laid over it in the same frame, which this view fills, so both share coordinates).
 * A touch on a label drags it, or ends as onClick / onLongClick of the OnDrawableEventListener;
 * any other touch goes to ImageViewTouch, whose single tap the caller uses to place a new tag at
 * getmLastMotionScrollX/Y, the point last touched.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

	/**
	 * Filled by the caller; later entries win the hit test.
	 */
	private final List<LabelView> labels = new ArrayList<>();
	private LabelView currentLabel;
	/**
	 * Set at every down, so after a touch outside the labels it holds the point ImageViewTouch's
	 * tap used.
	 */
	private float mLastMotionScrollX, mLastMotionScrollY;
	private OnDrawableEventListener mDrawableListener;
	/**
	 * The dragged label's margins at the down; the finger's offset from the down point is added to
	 * them.
	 */
	private int mDownLeft, mDownTop;
	private boolean isMoved, isLongPressed;
	/**
	 * Scaled distance below which movement still counts as a tap.
	 */
	private final int mTouchSlop;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Flagging the long press stops the following up from also reporting onClick, and
			// stops later moves from starting a drag.
			isLongPressed = true;
			if (mDrawableListener != null && currentLabel != null) {
				mDrawableListener.onLongClick(currentLabel);
			}
		}
	};

	public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyImageViewDrawableOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<LabelView> getLabels() {
		return labels;
	}

	/**
	 * Sets the label being touched (null for none) and the last touched point.
	 */
	public void setCurrentLabel(LabelView label, int x, int y) {
		currentLabel = label;
		mLastMotionScrollX = x;
		mLastMotionScrollY = y;
	}

	public float getmLastMotionScrollX() {
		return mLastMotionScrollX;
	}

	public float getmLastMotionScrollY() {
		return mLastMotionScrollY;
	}

	public void setOnDrawableEventListener(OnDrawableEventListener listener) {
		mDrawableListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			setCurrentLabel(findLabel(x, y), x, y);
			if (currentLabel != null) {
				mDownLeft = currentLabel.getLeftMargin();
				mDownTop = currentLabel.getTopMargin();
				isMoved = false;
				isLongPressed = false;
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
				// Consuming the down keeps ImageViewTouch out of gestures that start on a label.
				return true;
			}
		}
		// Gestures that did not start on a label go to ImageViewTouch.
		if (currentLabel == null) {
			return super.onTouchEvent(event);
		}
		// Offsets are measured from the down point, since mLastMotionScrollX and
		// mLastMotionScrollY are only set at the down.
		int dx = x - (int) mLastMotionScrollX;
		int dy = y - (int) mLastMotionScrollY;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The slop test adds the absolute offsets: with slop 16, a move of (10, 7) starts
				// a drag and (8, 7) does not.
				if (!isMoved && !isLongPressed && Math.abs(dx) + Math.abs(dy) > mTouchSlop) {
					isMoved = true;
					removeCallbacks(mLongPressRunnable);
				}
				if (isMoved) {
					moveLabel(currentLabel, mDownLeft + dx, mDownTop + dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(mLongPressRunnable);
				if (!isMoved && !isLongPressed && mDrawableListener != null) {
					mDrawableListener.onClick(currentLabel);
				}
				// Clearing the label ends the gesture; events before the next down go to
				// ImageViewTouch.
				currentLabel = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(mLongPressRunnable);
				currentLabel = null;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Moves the label, keeping its tagged point inside this view.
	 */
	private void moveLabel(LabelView label, int left, int top) {
		int[] offset = label.getOffset();
		// The point (margin plus offset) stays within 0 and the view size: with offset 10 and
		// width 500, left stays within -10 to 490.
		left = Math.max(-offset[0], Math.min(getWidth() - offset[0], left));
		top = Math.max(-offset[1], Math.min(getHeight() - offset[1], top));
		label.updateMargin(left, top);
	}

	private LabelView findLabel(int x, int y) {
		// The last added label is drawn on top, so it is checked first.
		for (int i = labels.size() - 1; i >= 0; i--) {
			LabelView label = labels.get(i);
			// isShown skips labels that are hidden or have a hidden ancestor.
			if (label.isShown() && x >= label.getLeft() && x < label.getRight()
					&& y >= label.getTop() && y < label.getBottom()) {
				return label;
			}
		}
		return null;
	}

	public interface OnDrawableEventListener {
		void onClick(LabelView label);

		void onLongClick(LabelView label);
	}
}
