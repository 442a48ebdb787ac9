package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.util.Detect;

import java.util.List;

/**
 * Rows of the tag search: "#tag". A row whose name was set (the "new tag" row of the choose
 * screen) shows that name instead.
 */
public class SearchTagAdapter extends BaseAdapter {
    private Context context;
    private List items;

    public SearchTagAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Tag getItem(int position) {
        return (Tag) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_default);
            textView.setPadding(padding, padding, padding, padding);
        }
        Tag tag = getItem(position);
        textView.setText(Detect.isValid(tag.getName()) ? tag.getName() : "#" + tag.getTagName());
        return textView;
    }
}
