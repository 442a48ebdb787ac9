/*
 * Serves an adapter's getView for one item layout. get either recovers the holder stored as a
 * recycled row's tag or inflates the layout and tags the new row with a new holder. getView then
 * caches each child it looks up in a SparseArray keyed by id, so the chained setters search a
 * row's tree once per id. The setters return the holder so one item can be filled in a single
 * chained expression.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter: inflates the item layout once, keeps itself as the row's tag and
 * caches the views found by id.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false: the parent only supplies layout params, and the adapter hands
		// back the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get find this holder again when the list recycles the row.
		mConvertView.setTag(this);
	}

	/**
	 * Reuses the holder of a recycled row, or inflates a new row.
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A recycled row whose tag is not a ViewHolder is not reused; a fresh row is inflated
		// instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		// The recycled holder keeps its cached views, so callers must only recycle rows made from
		// the same layoutId.
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id missing from the layout yields null, which reads as not cached, so it is searched
		// again on every call and the setters then throw NullPointerException.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked: asking for the wrong view type fails with ClassCastException at the caller's
		// assignment, not here.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * Loads a network image, resized to reSize pixels.
	 */
	public ViewHolder setImageByUrl(int viewId, String url, int reSize) {
		ImageView view = getView(viewId);
		// The two loadImg overloads take their arguments in different orders: URL first here, view
		// first for files.
		ImageUtils.loadImg(url, view, reSize);
		return this;
	}

	/**
	 * Loads a local file, resized to reSize pixels.
	 */
	public ViewHolder setImageByFilePath(int viewId, String path, int reSize) {
		ImageView view = getView(viewId);
		ImageUtils.loadImg(view, path, reSize);
		return this;
	}
}
