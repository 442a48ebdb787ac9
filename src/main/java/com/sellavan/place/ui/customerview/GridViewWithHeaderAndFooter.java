/*
 * Headers are kept in two lists, the caller's views and the FullWidthLayout containers that hold
 * them, always at matching indexes. setAdapter wraps the caller's adapter in
 * HeaderViewGridAdapter, which puts header count times column count cells before the items and
 * passes on the wrapped adapter's change notices. onMeasure keeps the wrapper's column count equal
 * to the grid's and refreshes it on a change. The click listener maps positions back by
 * subtracting the same header cell count.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above its items. Each header takes a whole row: the grid's adapter
 * is wrapped so that a header row is the header (stretched to the grid's width) followed by empty
 * cells. Item click positions handed to the listener are positions in the original adapter, and
 * clicks on header rows are not reported.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Index i here matches index i in mHeaderContainers.
	 */
	private final ArrayList<View> mHeaderViews = new ArrayList<>();
	private final ArrayList<FullWidthLayout> mHeaderContainers = new ArrayList<>();
	/**
	 * The caller's unwrapped adapter; null when none is set.
	 */
	private ListAdapter mOriginalAdapter;
	private HeaderViewGridAdapter mWrapperAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		this(context, null);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds v as a full-width row above the items. v is put into a container at once, so after
	 * removeHeaderView it still has that container as parent.
	 */
	public void addHeaderView(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaderViews.add(v);
		mHeaderContainers.add(container);
		// Without an adapter the header appears once setAdapter creates the wrapper.
		if (mWrapperAdapter != null) {
			mWrapperAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeHeaderView(View v) {
		// Matched by equals on the caller's view, not its container; only the first match is
		// removed.
		int index = mHeaderViews.indexOf(v);
		if (index < 0) {
			return false;
		}
		mHeaderViews.remove(index);
		mHeaderContainers.remove(index);
		if (mWrapperAdapter != null) {
			mWrapperAdapter.notifyDataSetChanged();
		}
		return true;
	}

	public ListAdapter getOriginalAdapter() {
		return mOriginalAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapperAdapter != null) {
			// The old wrapper stops observing its adapter, so that adapter's later changes no
			// longer refresh this grid.
			mWrapperAdapter.detach();
		}
		mOriginalAdapter = adapter;
		// A null adapter means no wrapper, so headers stay hidden until an adapter is set.
		mWrapperAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
		super.setAdapter(mWrapperAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: 2 headers in a 3-column grid fill cells 0 to 5; a click at cell 7 is
				// reported as item 1, and clicks on cells 0 to 5 are dropped.
				int itemPosition = position - getHeaderCellCount();
				if (itemPosition >= 0 && mOriginalAdapter != null && itemPosition < mOriginalAdapter.getCount()) {
					listener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the column count is only known after measuring.
		if (mWrapperAdapter != null && mWrapperAdapter.mNumColumns != getColumns()) {
			mWrapperAdapter.mNumColumns = getColumns();
			mWrapperAdapter.notifyDataSetChanged();
		}
	}

	private int getColumns() {
		// getNumColumns may not be positive before the grid has laid out; one column at least
		// keeps the header division and modulo valid.
		return Math.max(1, getNumColumns());
	}

	private int getHeaderCellCount() {
		return mHeaderViews.size() * getColumns();
	}

	/**
	 * Holds a header view; it measures itself as wide as the grid's content, not one column.
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Before the grid has a measured width (0 or less), the spec given to the cell is
			// kept.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;
		/**
		 * Starts at the grid's current count; the grid's onMeasure corrects it later.
		 */
		private int mNumColumns = getColumns();
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// The grid observes the wrapper, so changes in the wrapped adapter must be
				// announced again from here.
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void detach() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int headerCells() {
			return mHeaderViews.size() * mNumColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < headerCells()) {
				// Example: with 3 columns, position 3 returns header 1 and positions 4 and 5
				// return null.
				return position % mNumColumns == 0 ? mHeaderViews.get(position / mNumColumns) : null;
			}
			return mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			if (position < headerCells()) {
				// Header cells have no id of their own.
				return -1;
			}
			return mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so any header makes this false.
			return mHeaderViews.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			// A header cell is never enabled, so it cannot be selected or clicked.
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			// The header type is outside the counted types, so the count stays the wrapped
			// adapter's.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				// Header rows are never recycled.
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				if (position % mNumColumns == 0) {
					return mHeaderContainers.get(position / mNumColumns);
				}
				// The other cells of a header row stay empty; the header is drawn across them. They
				// take the header's height, since the grid starts the next row below the row's last cell.
				final View header = mHeaderContainers.get(position / mNumColumns);
				View empty = new View(parent.getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), header.getMeasuredHeight());
					}
				};
				// Invisible so it takes up space but draws nothing.
				empty.setVisibility(View.INVISIBLE);
				return empty;
			}
			// Item positions are shifted past the header cells before reaching the wrapped
			// adapter.
			return mAdapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
