/*
 * Rectangular variant of the bordered image. It inflates its own layout and adds a small progress
 * bar that callers can show or hide.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sellavan.place.R;

public class InnerBorderRectImageLayout extends InnerBorderImageLayout {

    /**
     * Assigned from init while the super constructor runs. Giving it an initializer would make
     * that initializer run afterwards and reset it to null.
     */
    private ProgressBar progressBar;

    public InnerBorderRectImageLayout(Context context) {
        this(context, null);
    }

    public InnerBorderRectImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerBorderRectImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        super.init();
        progressBar = (ProgressBar) findViewById(R.id.small_progress);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_innerborder_rectimage;
    }
}
