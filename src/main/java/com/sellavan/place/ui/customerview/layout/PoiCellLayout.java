/*
 * Poi cell: opens the Poi detail screen on an image tap and supplies the Poi's default image for
 * EntityCellLayout to load.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sellavan.place.entity.Poi;
import com.sellavan.place.util.IntentConst;

public class PoiCellLayout extends EntityCellLayout{

    public PoiCellLayout(Context context) {
        super(context);
    }

    public PoiCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PoiCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void clickImg(View v){
                // init must be given a Poi, or this cast throws ClassCastException.
                IntentConst.startPoiDetail(context,(Poi)entity);

    }
    @Override
    public String getImgUrl(){
        return ((Poi) entity).getDefaultImage();
    }
}
