/*
 * Supplies a scroll-bar slide view inflated from a layout resource, with its gravity chosen by the
 * caller and bottom by default. The width and height come from the layout's own XML; where those
 * are not positive, the sizes passed in by the caller are used and written back into the view's
 * layout params.
 */
package com.sellavan.place.ui.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutBar implements ScrollBar {
    protected int layoutId;
    protected View view;
    protected int height;
    protected int width;
    protected Context context;
    protected Gravity gravity;
    private ViewGroup.LayoutParams layoutParams;

    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        super();

        this.context = context;
        this.layoutId = layoutId;
        // The throwaway LinearLayout parent, not attached to, makes the inflater build layout
        // params from the root's XML size; without a parent getLayoutParams would return null
        // here.
        this.view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
        layoutParams = view.getLayoutParams();
        this.height = view.getLayoutParams().height;
        this.width = view.getLayoutParams().width;

        this.gravity = gravity;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public int getHeight(int height) {
        // Match-parent and wrap-content are negative, and zero also lands here. For example,
        // wrap_content with a 48px tab returns 48 and sets the params to 48.
        if (this.height <= 0) {
            layoutParams.height = height;
            return height;
        }
        return this.height;
    }

    @Override
    public int getWidth(int width) {
        if (this.width <= 0) {
            layoutParams.width = width;
            return width;
        }
        return this.width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

}
