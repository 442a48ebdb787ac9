/*
 * Title bar variant that swaps in the post title layout through getResourceId and keeps the base
 * init.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.sellavan.place.R;

public class PostTitleLayout extends TitleLayout {


    /**
     * No constructor takes only a Context.
     */
    public PostTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public int getResourceId() {
        return R.layout.layout_title_post;
    }

    @Override
    public void init() {
        super.init();

    }


}
