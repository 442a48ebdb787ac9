/*
 * ScrollBar backed by a single View filled with one color. The indicator reads its size and place
 * through getWidth, getHeight and getGravity. onPageScrolled does nothing, so the bar has no
 * motion of its own beyond what the indicator does with the view.
 */
package com.sellavan.place.ui.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * Scroll bar drawn as a plain block of one color. Its width is the tab's width unless setWidth
 * gives a fixed one; its height is the one given.
 */
public class ColorBar implements ScrollBar {
    protected Context context;
    protected int color;
    protected View view;
    protected int height;
    /**
     * Zero by default, so the tab width is used until setWidth is called.
     */
    protected int width;
    protected Gravity gravity;

    public ColorBar(Context context, int color, int height) {
        // Puts the bar at the bottom when no gravity is given.
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        super();
        this.context = context;
        this.color = color;
        this.height = height;
        this.gravity = gravity;
        this.view = new View(context);
        view.setBackgroundColor(color);
    }

    /**
     * A width of zero or less means the tab's width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public int getHeight(int height) {
        // The argument is ignored; the bar keeps the height given at construction.
        return this.height;
    }

    @Override
    public int getWidth(int width) {
        // For example, a tab 120 wide gives 120 while width is 0, and 40 after setWidth(40).
        if (this.width <= 0) {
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
