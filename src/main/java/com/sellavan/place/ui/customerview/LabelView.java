/*
 * Placement rests on two values: the label's left and top margins in the parent, and getOffset,
 * the dot centre inside the label, so the tagged point is always margin plus offset. addTo,
 * changeDirection and the edit drag each turn a wanted point into margins this way before calling
 * updateMargin, which also stores them for getLeftMargin and getTopMargin. arrange rebuilds the
 * child order from TagItem.isLeft and must run before getOffset after the direction changes.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.entity.TagItem;

/**
 * Tag label on a photo: a dot marking the tagged point and the tag's name beside it. The tag's
 * direction (TagItem.isLeft) puts the dot on the left of the name (left) or on its right. The
 * label sits in a FrameLayout over the photo, placed by its margins; its tagged point is the
 * dot's centre.
 * <p>
 * mode 1 shows a saved tag; mode 2 is a tag being edited on MyImageViewDrawableOverlay, which
 * handles the touches (the label is not clickable, so they fall through to it), and every move writes the point back into
 * the TagItem as fractions of the photo (cox, coy).
 */
public class LabelView extends LinearLayout {

	private static final int MODE_EDIT = 2;

	private final int mode;
	private final View dot;
	private final TextView text;
	/**
	 * Placeholder item until init; afterwards the caller's own TagItem is held and changed in
	 * place by changeDirection and updateMargin.
	 */
	private TagItem tagInfo = new TagItem();
	/**
	 * Set by setEmpty; an empty label never writes a position into its TagItem.
	 */
	private boolean emptyItem = false;
	/**
	 * Stored apart from the layout params so the point can be computed before layout has applied
	 * them.
	 */
	private int left = 0, top = 0; // margins in the parent

	public LabelView(Context context, int mode) {
		super(context);
		this.mode = mode;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Sizes below are in dp: at density 2 the dot is 24 px wide with 8 px margins on each
		// side.
		float density = getResources().getDisplayMetrics().density;

		dot = new View(context);
		GradientDrawable dotBg = new GradientDrawable();
		dotBg.setShape(GradientDrawable.OVAL);
		dotBg.setColor(Color.WHITE);
		dotBg.setStroke((int) (2 * density), Color.argb(0x80, 0, 0, 0));
		dot.setBackgroundDrawable(dotBg);
		int dotSize = (int) (12 * density);
		LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
		dotParams.leftMargin = dotParams.rightMargin = (int) (4 * density);
		dot.setLayoutParams(dotParams);

		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setSingleLine(true);
		GradientDrawable textBg = new GradientDrawable();
		textBg.setColor(Color.argb(0x99, 0, 0, 0));
		textBg.setCornerRadius(10 * density);
		text.setBackgroundDrawable(textBg);
		text.setPadding((int) (8 * density), (int) (3 * density), (int) (8 * density), (int) (3 * density));

		// Uses the placeholder item's direction until init supplies the real one.
		arrange();
	}

	public void init(TagItem tagItem) {
		tagInfo = tagItem;
		text.setText(tagItem.getTagName());
		arrange();
	}

	/**
	 * Turns this label into the placeholder shown at a tap point: a dot without a name.
	 */
	public void setEmpty() {
		emptyItem = true;
		// GONE drops the name from layout, so the label measures as just the dot and its margins.
		text.setVisibility(GONE);
	}

	public boolean isEmptyItem() {
		return emptyItem;
	}

	public TagItem getTagInfo() {
		return tagInfo;
	}

	/**
	 * Puts the dot on the other side of the name, keeping the tagged point where it is.
	 */
	public void changeDirection() {
		// The current point is read before rearranging, since the offset depends on which side the
		// dot is on.
		int[] offset = getOffset();
		int x = left + offset[0];
		int y = top + offset[1];
		tagInfo.setLeft(!tagInfo.isLeft());
		arrange();
		offset = getOffset();
		// Example: a 100 px label with the dot centre 10 px from the left flips to 90 px, so the
		// left margin drops by 80 px and the point stays put.
		updateMargin(x - offset[0], y - offset[1]);
	}

	/**
	 * Adds this label to parent (a FrameLayout over the photo) with its tagged point at (x, y).
	 */
	public void addTo(ViewGroup parent, int x, int y) {
		// LEFT and TOP gravity make the margins count from the parent's top-left corner.
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
		// The label is not laid out yet, so getOffset measures it first.
		int[] offset = getOffset();
		updateMargin(x - offset[0], y - offset[1]);
	}

	/**
	 * Moves the label's top-left corner to (left, top) in its parent.
	 */
	public void updateMargin(int left, int top) {
		this.left = left;
		this.top = top;
		// Margins reach the layout only with margin-capable params; before attaching, only the
		// fields change.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).leftMargin = left;
			((MarginLayoutParams) params).topMargin = top;
			setLayoutParams(params);
		}
		View parent = (View) getParent();
		// Only an edited, named label with a laid-out parent writes back; saved labels and the
		// placeholder leave their TagItem alone.
		if (mode == MODE_EDIT && !emptyItem && parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
			double[] location = getPercentLocation();
			tagInfo.setCox((float) location[0]);
			tagInfo.setCoy((float) location[1]);
		}
	}

	/**
	 * The tagged point (dot centre) inside the label, in pixels.
	 */
	public int[] getOffset() {
		// An unmeasured label, or one with a pending layout such as after arrange, is measured
		// unconstrained so the offset fits its current children.
		if (getMeasuredWidth() == 0 || isLayoutRequested()) {
			measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		MarginLayoutParams dotParams = (MarginLayoutParams) dot.getLayoutParams();
		int dotCenter = dotParams.leftMargin + dotParams.width / 2;
		// Both dot margins are equal, so on the right side the centre sits the same distance from
		// the right edge.
		int x = tagInfo.isLeft() ? dotCenter : getMeasuredWidth() - dotCenter;
		// The children are centred vertically, so the point is at half the measured height.
		return new int[]{x, getMeasuredHeight() / 2};
	}

	/**
	 * The tagged point as fractions of the parent's width and height.
	 */
	public double[] getPercentLocation() {
		View parent = (View) getParent();
		if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
			// Without a laid-out parent, the fractions already stored in the TagItem are returned.
			return new double[]{tagInfo.getCox(), tagInfo.getCoy()};
		}
		int[] offset = getOffset();
		// Example: a point at (150, 300) in a 600x1200 parent gives (0.25, 0.25).
		return new double[]{(double) (left + offset[0]) / parent.getWidth(),
				(double) (top + offset[1]) / parent.getHeight()};
	}

	/**
	 * The label's top-left corner in its parent.
	 */
	int getLeftMargin() {
		return left;
	}

	int getTopMargin() {
		return top;
	}

	private void arrange() {
		// The same two child views are reused; removing them first lets them be added back in the
		// other order.
		removeAllViews();
		if (tagInfo.isLeft()) {
			addView(dot);
			addView(text);
		} else {
			addView(text);
			addView(dot);
		}
	}
}
