package com.sellavan.place.ui.customerview.xgridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Items are grouped by header id; consecutive positions sharing one id fall under one header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Returns the identifier of the header for the item at the given position.
	 * 
	 * @param position
	 *            The position of the GridView.
	 * @return The id of the header for that position.
	 */
	long getHeaderId(int position);
	/***获得首文件view*/
	View getHeaderView(int position, View convertView, ViewGroup parent);

}
