/*
 * Binds each Entity of the search results by handing it, with the adapter's context, to the
 * PoiLayout inside the list_item_search_poi row.
 */
package com.sellavan.place.adapter;

import android.content.Context;

import com.sellavan.place.R;
import com.sellavan.place.entity.Entity;
import com.sellavan.place.ui.customerview.layout.PoiLayout;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

/**
 * Rows of the place search: areas, then places, each a PoiLayout with its icon and name.
 */
public class SearchPoiAdapter extends CommonAdapter<Entity> {

    public SearchPoiAdapter(Context context, List<Entity> items) {
        super(context, items, R.layout.list_item_search_poi);
    }

    /**
     * Runs for each row shown; the cast needs layout_poi in that row layout to be a PoiLayout.
     */
    @Override
    public void convert(ViewHolder helper, Entity item) {
        ((PoiLayout) helper.getView(R.id.layout_poi)).init(item, mContext);
    }
}
