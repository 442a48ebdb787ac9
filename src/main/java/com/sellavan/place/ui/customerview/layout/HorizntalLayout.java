/*
 * Horizontal strip of equally sized child views in a HorizontalScrollView. init(size, type)
 * inflates size copies of a layout resource, while init(list, callback) adds the caller's views
 * and reports taps with their index. All children share one LayoutParams built at construction,
 * and childViewList tracks what is currently shown.
 */
package com.sellavan.place.ui.customerview.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.callback.HorizntalCallback;

import java.util.ArrayList;
import java.util.List;

public class HorizntalLayout extends LinearLayout {
	private LinearLayout field_content;
	private LinearLayout.LayoutParams layoutParams;
	private int mItemWidth;
	private int mSpacing;
	private int mBgcolor;
	private List<View> childViewList = new ArrayList<View>();
	private int selectedPosition;

	public HorizntalLayout(Context context) {
		this(context, null);
	}

	public HorizntalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 构造方法，从自定义属性中获取Item的宽度等属性
	public HorizntalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizntalLayout, defStyle, 0);
		mItemWidth = a.getDimensionPixelSize(0, 120);
		mSpacing = a.getDimensionPixelSize(1, 0);
		mBgcolor = a.getColor(2, -1);
		a.recycle();
		init(context);
	}

	// 初始化布局的状态
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_horizontal_view, this);
		field_content = (LinearLayout) findViewById(R.id.field_content);
		// This one LayoutParams is set on every child, so editing it changes all of them. It is
		// built only here, so later setmItemWidth or setmSpacing calls don't resize children.
		layoutParams = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.FILL_PARENT);
		// Margins go on the left only: 10 px spacing puts 10 px before each item, including the
		// first, and none after the last.
		layoutParams.setMargins(mSpacing, mSpacing, 0, mSpacing);

		setBackgroundColor(mBgcolor);
		if (getChildAt(0) != null) {
			getChildAt(0).setBackgroundColor(mBgcolor);
			if (((HorizontalScrollView) getChildAt(0)).getChildAt(0) != null) {
				((HorizontalScrollView) getChildAt(0)).getChildAt(0).setBackgroundColor(mBgcolor);
			}

		}
	}

	public void init(int size, int type) {
		field_content.removeAllViews();
		childViewList.clear(); // 根据长度填充内容显示
		for (int i = 0; i < size; i++) {
			@SuppressLint("InflateParams")
			View childView = LayoutInflater.from(LocationApplication.getContext()).inflate(type, null);
			childView.setLayoutParams(layoutParams);
			field_content.addView(childView);
			childViewList.add(childView);
		}
	}

	public void init(List<View> list) {
		init(list, null);
	}

	// 根据数据长度生成横向滚动视图
	public void init(List<View> childViewList, final HorizntalCallback callback) {
		// The caller's list becomes childViewList itself. Click indices are looked up in whatever
		// childViewList holds at tap time, and indexOf gives -1 for a view no longer in it.
		this.childViewList = childViewList;
		int size = childViewList.size();
		// Clearing first lets the same views be passed again, since Android rejects adding a view
		// that still has a parent.
		field_content.removeAllViews(); // 根据长度填充内容显示
		for (int i = 0; i < size; i++) {
			final View childView = childViewList.get(i);
			childView.setLayoutParams(layoutParams);
			field_content.addView(childView);
			if (callback != null) {
				childView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						callback.childViewClick(v, HorizntalLayout.this.childViewList.indexOf(v));
					}
				});
			}

		}
	}

	public int getmItemWidth() {
		return mItemWidth;
	}

	public void setmItemWidth(int mItemWidth) {
		this.mItemWidth = mItemWidth;
	}

	public int getmSpacing() {
		return mSpacing;
	}

	public void setmSpacing(int mSpacing) {
		this.mSpacing = mSpacing;
	}

	public List<View> getChildViewList() {
		return childViewList;
	}

	public void setChildViewList(List<View> childViewList) {
		this.childViewList = childViewList;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * After this call field_content is null, so neither init overload can run on this instance.
	 */
	public void destory() {
		childViewList.clear();
		layoutParams=null;
		field_content= null;
	}

}
