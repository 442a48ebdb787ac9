/*
 * Lays out a GridView as a single horizontal row: setAdapter(int, BaseAdapter) sizes the view's
 * own width from the item count, the item width and the spacing, then makes every item its own
 * column. setmItemWidth must be called before that setAdapter, since the width is read from
 * mItemWidth at that moment.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

public class HorizntailGridView extends GridView{

	private int mItemWidth;
	private int mSpacing;
	
	public HorizntailGridView(Context context) {
		this(context,null);
	}
	
	public HorizntailGridView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		
	}

	public HorizntailGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAdapter(int size, BaseAdapter adapter){
		// Subtracts one spacing because n items have only n-1 gaps; e.g. width 100, spacing 10 and
		// 3 items gives 110*3-10 = 320 px.
		int gridviewWidth=(mItemWidth+mSpacing)*size-mSpacing;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setColumnWidth(mItemWidth);
		setHorizontalSpacing(mSpacing);
		// NO_STRETCH keeps each column at exactly mItemWidth, so the columns fill the computed
		// width with nothing left over.
		setStretchMode(NO_STRETCH);
		setNumColumns(size);
		setAdapter(adapter);
	}


	public int getmItemWidth() {
		return mItemWidth;
	}

	public void setmItemWidth(int mItemWidth) {
		this.mItemWidth = mItemWidth;
	}

}
