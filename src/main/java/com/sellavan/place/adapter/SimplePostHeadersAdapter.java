/*
 * Adds sticky section headers to SimplePostAdapter by splitting the flat item list into an
 * optional "recommend" section of recommendCount items followed by a "latest" section of
 * latestCount items. The sticky grid lays the sections out from getNumHeaders, getCountForHeader
 * and getHeaderView, so the two counts must describe the item list's order and size. Update the
 * counts together with the data through notifyDataSetChanged(int, int).
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.ui.customerview.xgridview.StickyGridHeadersBaseAdapter;

import java.util.List;

public class SimplePostHeadersAdapter extends SimplePostAdapter implements
        StickyGridHeadersBaseAdapter {
    private static final String TAG = "SimplePostHeadersAdapter";
    private int recommendCount = 0;
    private int latestCount = 0;

    public SimplePostHeadersAdapter(Context context, List<SimplePost> items,
                                    int recommendCount, int latestCount) {
        super(context, items);
        this.recommendCount = recommendCount;
        this.latestCount = latestCount;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(int recommendCount, int latestCount) {
        this.recommendCount = recommendCount;
        this.latestCount = latestCount;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCountForHeader(int header) {
        // With recommendCount 0, header 0 is the latest section. With counts 4 and 10, header 0
        // reports 4 and header 1 reports 10.
        if (header == 0 && recommendCount > 0) {
            return recommendCount;
        } else {
            return latestCount;
        }

    }

    @Override
    public int getNumHeaders() {
        // Two headers only when both sections are non-empty; with both counts at 0 there is still
        // one header reporting zero items.
        return recommendCount > 0 && latestCount > 0 ? 2 : 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new HeadViewHolder();
            convertView = layoutInflater.inflate(R.layout.header_cell_grid, null);
            viewHolder.poi_grid_title = (TextView) convertView.findViewById(R.id.cell_grid_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeadViewHolder) convertView.getTag();
        }

        // Uses the same rule as getCountForHeader so each title matches its section's count.
        if (position == 0 && recommendCount > 0) {
            viewHolder.poi_grid_title.setText(context
                    .getString(R.string.grid_title_recommend));
        } else {
            viewHolder.poi_grid_title.setText(context
                    .getString(R.string.grid_tilte_latest));
        }
        return convertView;
    }

    public class HeadViewHolder {
        TextView poi_grid_title;
    };


}
