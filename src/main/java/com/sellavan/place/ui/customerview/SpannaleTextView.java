/*
 * Runs the ClickableSpan under a finger only when the same span is both pressed and released, and
 * leaves every other touch unconsumed. onTouchEvent keeps the span found at ACTION_DOWN in
 * mPressedSpan and claims the gesture only when there is one. getSpanAt turns the touch point into
 * a character offset of the laid-out text and looks up spans there.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for the app's SpannableStrings (TextUtil): a tap on a ClickableSpan (nick, count,
 * agreement link) runs that span. Touches elsewhere are left to the parent, so a list row under
 * the text still gets its click.
 */
public class SpannaleTextView extends TextView {

	/**
	 * Span found under the finger at ACTION_DOWN. It is null when the press missed every span, and
	 * it is cleared on release, cancel and any other action.
	 */
	private ClickableSpan mPressedSpan;

	public SpannaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpannaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPressedSpan = getSpanAt(event);
				// Returning false on a press outside any span means this view gets no more events
				// of that gesture, so the parent's click runs.
				return mPressedSpan != null;
			case MotionEvent.ACTION_MOVE:
				return mPressedSpan != null;
			case MotionEvent.ACTION_UP:
				ClickableSpan span = getSpanAt(event);
				boolean handled = mPressedSpan != null;
				// A release on a different span, or off every span, clicks nothing, but the
				// gesture is still reported as handled.
				if (span != null && span == mPressedSpan) {
					span.onClick(this);
				}
				mPressedSpan = null;
				return handled;
			default:
				mPressedSpan = null;
				return false;
		}
	}

	private ClickableSpan getSpanAt(MotionEvent event) {
		Layout layout = getLayout();
		if (!(getText() instanceof Spanned) || layout == null) {
			return null;
		}
		// Moves the point from view coordinates into layout coordinates by removing the padding
		// and adding the scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest character, so without this check a tap past
		// the end of a short line would pick that line's last span.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		// When spans overlap at the offset, the first one returned wins.
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
