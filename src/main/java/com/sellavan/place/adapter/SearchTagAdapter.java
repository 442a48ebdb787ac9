/*
 * Turns each Tag into one line of text in the list_item_tag row through CommonAdapter.
 */
package com.sellavan.place.adapter;

import android.content.Context;

import com.sellavan.place.R;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

/**
 * Rows of the tag search: "#tag". A row whose name was set (the "new tag" row of the choose
 * screen) shows that name instead.
 */
public class SearchTagAdapter extends CommonAdapter<Tag> {

    public SearchTagAdapter(Context context, List<Tag> items) {
        super(context, items, R.layout.list_item_tag);
    }

    @Override
    public void convert(ViewHolder helper, Tag item) {
        // Detect.isValid on the name picks the text. A tag built only with a tag name such as food
        // shows "#food", while one given a name through setName shows that name unchanged, with no
        // "#".
        helper.setText(R.id.tag, Detect.isValid(item.getName()) ? item.getName() : "#" + item.getTagName());
    }
}
