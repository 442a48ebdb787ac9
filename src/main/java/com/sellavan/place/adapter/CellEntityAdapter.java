/*
 * Base grid adapter that shows each Entity through an EntityCellLayout sized to a fixed item
 * width. Subclasses choose only the layout resource, which must contain a layout_entity view.
 * Items come as a raw list, and each element must be an Entity because getItem casts it.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellavan.place.R;
import com.sellavan.place.entity.Entity;
import com.sellavan.place.ui.customerview.layout.EntityCellLayout;

import java.util.List;

public abstract class CellEntityAdapter extends BaseAdapter {
    protected List items;
    protected LayoutInflater layoutInflater;

    protected Context context;
    protected int itemWidth;

    public CellEntityAdapter(Context context, List items, int width) {
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.itemWidth = width;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Entity getItem(int position) {
        return (Entity) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflated once per new cell; recycled cells reuse the holder from the tag, and init
            // rebinds the entity and width on every call.
            convertView = layoutInflater.inflate(getResourceId(), null);
            viewHolder.layout_entity = (EntityCellLayout) convertView.findViewById(R.id.layout_entity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Entity dataEntity = getItem(position);
        viewHolder.layout_entity.init(dataEntity, itemWidth, context);
        return convertView;
    }

    /**
     * Layout inflated for each new cell; it must contain layout_entity.
     */
    public abstract int getResourceId();

    public class ViewHolder {
        EntityCellLayout layout_entity;
    }
}
