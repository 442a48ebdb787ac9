/*
 * Base for popups that show a list of items. The constructor makes the popup close when the user
 * touches outside it and then runs the subclass setup hooks over the given content view and data.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup holding a list of items. The constructor runs beforeInitWeNeedSomeParams, initViews,
 * initEvents and init, in that order; subclasses find their views in the content view with
 * findViewById.
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {
	private final View mContentView;
	protected Context context;
	protected List<T> mDatas;

	/**
	 * params reach beforeInitWeNeedSomeParams before any view setup. Because the hooks run inside
	 * this constructor, subclass field initialisers have not run yet when the hooks are called.
	 */
	public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> mDatas, Object... params) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.context = contentView.getContext();
		this.mDatas = mDatas;
		// A background lets a touch outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		beforeInitWeNeedSomeParams(params);
		initViews();
		initEvents();
		init();
	}

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		// Looks only inside the popup's content view.
		return mContentView.findViewById(id);
	}
}
