/*
 * Indicator transition callback that sets a tab's text color and size from how far the tab is
 * selected. onTransition asks the subclass for the tab's TextView, then interpolates each color
 * channel and the sp size linearly by selectPercent. Color and size apply independently, each only
 * after its setter has been called.
 */
package com.sellavan.place.ui.shizhefei.view.indicator.transition;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;

/**
 * Blends each tab's text between the unselected and the selected color and size (sizes in sp) as
 * the selection moves. Subclasses say which TextView of a tab view holds the text.
 */
public abstract class OnTransitionTextListener implements Indicator.OnTransitionListener {
    /**
     * -1 marks the size as unset; sizes apply only when both are above zero.
     */
    private float selectSize = -1;
    private float unSelectSize = -1;
    private int selectColor = -1;
    private int unSelectColor = -1;
    /**
     * A separate flag is needed because -1 is also a valid ARGB int, so the color fields cannot
     * mark "unset" themselves.
     */
    private boolean hasColor = false;

    public final OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        this.hasColor = true;
        return this;
    }

    public final OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /**
     * Returns the tab's TextView, or null when the tab has none.
     */
    public abstract TextView getTextView(View tabItemView, int position);

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = getTextView(view, position);
        if (textView == null) {
            return;
        }
        if (hasColor) {
            // selectPercent 0 gives the unselected color and 1 gives the selected one.
            textView.setTextColor(blendColor(unSelectColor, selectColor, selectPercent));
        }
        if (selectSize > 0 && unSelectSize > 0) {
            // For example, sizes 18 and 14 at selectPercent 0.5 give 14 + (18 - 14) * 0.5 = 16sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    private static int blendColor(int from, int to, float percent) {
        // Each channel moves on its own straight line and is truncated to an int; for example, red
        // going from 0 to 255 at 0.5 gives (int) 127.5 = 127.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * percent);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * percent);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * percent);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * percent);
        return Color.argb(a, r, g, b);
    }
}
