/*
 * Shows each Comment as one TextView line whose text TextUtil.generateCommentText builds from the
 * comment and the adapter's context.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.TextUtil;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

/**
 * The last few comments under a post row, one line each: "nick reply nick: comment".
 */
public class SimpleCommentAdapter extends CommonAdapter<Comment> {

    public SimpleCommentAdapter(Context context, List<Comment> items) {
        super(context, items, R.layout.list_item_simple_comment);
    }

    /**
     * The false flag is passed straight to generateCommentText, which decides what it changes.
     */
    @Override
    public void convert(ViewHolder helper, Comment item) {
        ((TextView) helper.getView(R.id.comment)).setText(TextUtil.generateCommentText(item, false, mContext));
    }
}
