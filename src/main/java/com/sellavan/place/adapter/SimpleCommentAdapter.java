package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.util.TextUtil;

import java.util.List;

/**
 * The last few comments under a post row, one line each: "nick reply nick: comment".
 */
public class SimpleCommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> items;

    public SimpleCommentAdapter(Context context, List<Comment> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Comment getItem(int position) {
        return items.get(position);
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
            textView.setPadding(0, padding / 2, 0, padding / 2);
        }
        textView.setText(TextUtil.generateCommentText(getItem(position), false, context));
        return textView;
    }
}
