/*
 * Area cell: opens the area detail screen on an image tap and supplies the area's default image
 * for EntityCellLayout to load.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sellavan.place.entity.Area;
import com.sellavan.place.util.IntentConst;

public class AreaCellLayout extends EntityCellLayout {

    public AreaCellLayout(Context context) {
        super(context);
    }

    public AreaCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AreaCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void clickImg(View v) {
        // The entity given to init must be an Area, or this cast throws ClassCastException.
        IntentConst.startAreaDetail(context,(Area) entity);
    }

    @Override
    public String getImgUrl() {
        return((Area) entity).getDefaultImage();
    }
}
