/*
 * Grid adapter whose cells inflate grid_item_cell_poi, with all binding inherited from
 * CellEntityAdapter.
 */
package com.sellavan.place.adapter;

import android.content.Context;

import com.sellavan.place.R;

import java.util.List;

public class CellPoiAdapter extends CellEntityAdapter {
    public CellPoiAdapter(Context context, List items, int itemWidth) {
        super(context, items, itemWidth);
    }

    @Override
    public int getResourceId() {
        return R.layout.grid_item_cell_poi;
    }
}
