package com.sellavan.place.ui.customerview.xgridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Headers are given by count: each header owns the next getCountForHeader items, so counts over
 * getNumHeaders headers should sum to getCount.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Returns the number of content items under the given header.
	 */
	int getCountForHeader(int header);

	/**
	 * Returns the number of headers the adapter contains.
	 */
	int getNumHeaders();

	/***
	 * 获得首文件view
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

}
