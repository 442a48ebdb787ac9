package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellavan.place.R;
import com.sellavan.place.entity.Entity;
import com.sellavan.place.ui.customerview.layout.PoiLayout;

import java.util.List;

/**
 * Rows of the place search: areas, then places, each a PoiLayout with its icon and name.
 */
public class SearchPoiAdapter extends BaseAdapter {
    private Context context;
    private List items;

    public SearchPoiAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiLayout poiLayout = (PoiLayout) convertView;
        if (poiLayout == null) {
            poiLayout = new PoiLayout(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_default);
            poiLayout.setPadding(padding, padding, padding, padding);
        }
        poiLayout.init((Entity) getItem(position), context);
        return poiLayout;
    }
}
