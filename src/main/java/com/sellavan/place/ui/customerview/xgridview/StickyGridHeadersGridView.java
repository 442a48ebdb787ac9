/*
 * Wraps a sectioned adapter so that a plain GridView can show headers above each group of items.
 * setAdapter puts a HeadersAdapter between the grid and the given adapter. That wrapper lays each
 * section out as whole rows and translates every grid position into a header, a padding cell or a
 * delegate item. The click wrapper uses the same translation, so listeners get delegate positions.
 * The column count is read on every translation, so when measuring finds a new count, the
 * wrapper's change notice makes the grid rebuild its rows.
 */
package com.sellavan.place.ui.customerview.xgridview;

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

/**
 * GridView for a StickyGridHeadersBaseAdapter: each header starts a new row and spans the grid's
 * width, followed by the getCountForHeader items under it. A row holding a header, or a section's
 * last, part-filled row, is padded with empty cells. The OnItemClickListener gets the item's
 * position in the given adapter; taps on headers and padding are not passed on.
 */
public class StickyGridHeadersGridView extends GridView {
	/**
	 * Column count the layout uses; it may be a non-positive value until onMeasure replaces it
	 * with the measured count.
	 */
	private int mNumColumns;
	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets a header cell's wider child draw past its own cell into the rest of the row.
		setClipChildren(false);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Called from GridView's constructor too, with the layout's value.
		mNumColumns = numColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the real column count is known only after measuring.
		if (getNumColumns() > 0 && getNumColumns() != mNumColumns) {
			mNumColumns = getNumColumns();
			// The rows depend on the column count, so the adapter must report a change for the
			// grid to lay them out again; before setAdapter there is nothing to refresh.
			if (mHeadersAdapter != null) {
				mHeadersAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cast throws ClassCastException for any other adapter type, and null fails in the
		// HeadersAdapter constructor, so only a StickyGridHeadersBaseAdapter may be passed.
		mHeadersAdapter = new HeadersAdapter((StickyGridHeadersBaseAdapter) adapter);
		super.setAdapter(mHeadersAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is a grid cell; header and padding cells map to -1 and are dropped, so
				// the listener hears only about items, with the delegate's index and the id that
				// getItemId gave for that cell.
				int itemPosition = mHeadersAdapter.getItemPosition(position);
				if (itemPosition >= 0 && listener != null) {
					listener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	private int columns() {
		// Falls back to one column while the count is unknown, so the row arithmetic never divides
		// by zero.
		return mNumColumns > 0 ? mNumColumns : 1;
	}

	/**
	 * Lays the sections out in grid cells: for each header a row (header cell, then padding), then
	 * the section's items, then padding to the row's end.
	 */
	private class HeadersAdapter extends BaseAdapter {
		private static final int TYPE_HEADER = -1;
		private static final int TYPE_FILLER = -2;

		private final StickyGridHeadersBaseAdapter mDelegate;
		/** The view last given for the first cell of a row, which padding cells match in height. */
		private View mRowStartView;

		HeadersAdapter(StickyGridHeadersBaseAdapter delegate) {
			mDelegate = delegate;
			// Forwards the delegate's change notices so the grid recomputes its cells whenever the
			// section data changes.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int rows(int count) {
			// Ceiling division: with 3 columns, 4 items need (4 + 2) / 3 = 2 rows, and 0 items
			// need 0 rows.
			return (count + columns() - 1) / columns();
		}

		@Override
		public int getCount() {
			int count = 0;
			for (int header = 0; header < mDelegate.getNumHeaders(); header++) {
				// Each section takes one header row plus its item rows, all full width; for
				// example, 3 columns and 4 items give 3 × (1 + 2) = 9 cells.
				count += columns() * (1 + rows(mDelegate.getCountForHeader(header)));
			}
			return count;
		}

		/**
		 * Returns {section, kind, index}: kind TYPE_HEADER, TYPE_FILLER, or 0 for an item whose
		 * position in the delegate is index.
		 */
		private int[] translate(int position) {
			int itemStart = 0;
			for (int header = 0; header < mDelegate.getNumHeaders(); header++) {
				int count = mDelegate.getCountForHeader(header);
				int size = columns() * (1 + rows(count));
				// Sections are walked while subtracting each one's cell count until the position
				// falls inside one. With 3 columns and 4 items, cell 0 is the header, cells 1–2
				// pad the header row, cells 3–6 are items 0–3 (offset by itemStart from earlier
				// sections), and cells 7–8 pad the last row.
				if (position < size) {
					if (position == 0) {
						return new int[] {header, TYPE_HEADER, -1};
					}
					int index = position - columns();
					if (index < 0 || index >= count) {
						return new int[] {header, TYPE_FILLER, -1};
					}
					return new int[] {header, 0, itemStart + index};
				}
				position -= size;
				itemStart += count;
			}
			// A position past the last section is treated as padding.
			return new int[] {-1, TYPE_FILLER, -1};
		}

		/**
		 * The item's position in the delegate, or -1 for a header or padding cell.
		 */
		int getItemPosition(int position) {
			int[] t = translate(position);
			return t[1] == 0 ? t[2] : -1;
		}

		@Override
		public Object getItem(int position) {
			int itemPosition = getItemPosition(position);
			return itemPosition >= 0 ? mDelegate.getItem(itemPosition) : null;
		}

		@Override
		public long getItemId(int position) {
			int itemPosition = getItemPosition(position);
			return itemPosition >= 0 ? mDelegate.getItemId(itemPosition) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Headers and padding are never enabled, so the grid cannot select or click them as
			// items.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int itemPosition = getItemPosition(position);
			return itemPosition >= 0 && mDelegate.isEnabled(itemPosition);
		}

		@Override
		public int getViewTypeCount() {
			// Delegate types keep their numbers, and the two numbers just above them are reserved
			// for header and padding cells, so the grid's recycler never hands one kind's view to
			// another.
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int[] t = translate(position);
			if (t[1] == TYPE_HEADER) {
				return mDelegate.getViewTypeCount();
			} else if (t[1] == TYPE_FILLER) {
				return mDelegate.getViewTypeCount() + 1;
			}
			return mDelegate.getItemViewType(t[2]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] t = translate(position);
			View view;
			if (t[1] == TYPE_HEADER) {
				// Reuses the header wrapper when it is recycled and passes its current child to
				// the delegate to reuse; the child is swapped only when the delegate returns a
				// different view.
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
				View header = mDelegate.getHeaderView(t[0], cell.getChildAt(0), cell);
				if (header != cell.getChildAt(0)) {
					cell.removeAllViews();
					cell.addView(header);
				}
				view = cell;
			} else if (t[1] == TYPE_FILLER) {
				FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(getContext());
				// Padding takes its height from the view last returned for the first cell of a
				// row, so the grid must ask for a row's first cell before the rest of that row.
				filler.mRowStartView = mRowStartView;
				view = filler;
			} else {
				view = mDelegate.getView(t[2], convertView, parent);
			}
			// Records each row's first cell: a header cell on header rows, otherwise the row's
			// first item.
			if (position % columns() == 0) {
				mRowStartView = view;
			}
			return view;
		}
	}

	/**
	 * Holds a header; it takes one cell's room but lays the header out across the whole width.
	 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View header = getChildAt(0);
			int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
			// The header is sized to the grid's inner width rather than its cell, so it spans the
			// row. Before the grid has a width, it falls back to cell width times columns, for
			// example 120 px × 3 = 360 px.
			int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
					- StickyGridHeadersGridView.this.getPaddingRight();
			if (width <= 0) {
				width = cellWidth * columns();
			}
			header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The cell reports only one cell's width, which keeps the grid's layout unchanged, but
			// it reports the header's height so the row is tall enough.
			setMeasuredDimension(cellWidth, header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildAt(0);
			// Places the header at the cell's left edge at its full measured width; with clipping
			// off, the part beyond the cell still draws.
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	/**
	 * Empty cell as tall as the first cell of its row.
	 */
	private static class FillerCell extends View {
		View mRowStartView;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// If no row start has been recorded yet, the padding has zero height.
			int height = mRowStartView != null ? mRowStartView.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
