/*
 * Single-row, sideways-scrolling grid. setAdapter gives the GridView one column per item and a
 * width that fits them all. The inflated layout's first child, a HorizontalScrollView, scrolls it.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sellavan.place.R;

public class HorizntalGridLayout extends LinearLayout {
	private int mItemWidth;
	private int mSpacing;
	private int mBgcolor;
	private GridView gridView;

	public HorizntalGridLayout(Context context) {
		this(context, null);
	}

	public HorizntalGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizntalGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizntalGridLayout, defStyle, 0);
		// Without these attributes, item width is 120 px, spacing 0 and the background color -1.
		mItemWidth = a.getDimensionPixelSize(0, 120);
		mSpacing = a.getDimensionPixelSize(1, 0);
		mBgcolor = a.getColor(2, -1);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.field_horizontail_grid, this);
		gridView = (GridView) findViewById(R.id.thumbnailGrid);
		setBackgroundColor(mBgcolor);
		// The same color goes on this view, the scroll view and the scroll view's child, so no
		// layer shows a different background.
		getChildAt(0).setBackgroundColor(mBgcolor);
		((HorizontalScrollView) (getChildAt(0))).getChildAt(0).setBackgroundColor(mBgcolor);
	}

	public void setAdapter(int itemCount, BaseAdapter adapter) {
		int itemWidth = mItemWidth;
		// Spacing falls only between items, hence one gap fewer than items: width 120, spacing 10
		// and 3 items give 130 * 3 - 10 = 380 px.
		int gridviewWidth = (itemWidth + mSpacing) * itemCount - mSpacing;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(gridviewWidth,
				LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(param);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(mSpacing);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(itemCount);
		gridView.setAdapter(adapter);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public int getmItemWidth() {
		return mItemWidth;
	}

	/**
	 * Width and spacing are read only in setAdapter, so changes take effect at the next setAdapter
	 * call.
	 */
	public void setmItemWidth(int mItemWidth) {
		this.mItemWidth = mItemWidth;
	}

	public int getmSpacing() {
		return mSpacing;
	}

	public void setmSpacing(int mSpacing) {
		this.mSpacing = mSpacing;
	}

}
