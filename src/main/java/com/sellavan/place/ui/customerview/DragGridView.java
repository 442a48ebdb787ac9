/*
 * Drag state lives in mDragPosition: INVALID_POSITION means idle, any other value is the adapter
 * position now holding the picked item. The long-click callback starts a drag through startDrag.
 * From then on onInterceptTouchEvent claims the gesture, onTouchEvent feeds moves to onSwapItem
 * and ends the drag on up or cancel through stopDrag, and dispatchDraw paints the snapshot above
 * the cells. The down point is recorded on every down event, because startDrag needs it to know
 * where inside the cell the finger rests.
 */
package com.sellavan.place.ui.customerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.sellavan.place.adapter.DragGridBaseAdapter;
import com.sellavan.place.util.Debug;

/**
 * Photo grid whose items are reordered by dragging. A long press picks the item up (the caller's
 * long-click listener still runs); while the finger moves, each cell it enters swaps places through
 * the adapter's DragGridBaseAdapter.reorderItems, and the picked cell is hidden with setHideItem
 * while a copy of it follows the finger. The grid shows all its rows, as it sits in a ScrollView,
 * and stops that ScrollView from scrolling while an item is dragged.
 */
public class DragGridView extends GridView {

	private static final String TAG = "DragGridView";

	/**
	 * Told not to intercept for the length of a drag; null means no parent is managed.
	 */
	private ScrollView nestedpParent;
	/**
	 * The caller's listener, held here because the superclass slot keeps the drag-starting
	 * listener.
	 */
	private OnItemLongClickListener mOnItemLongClickListener;
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Snapshot of the picked cell; null when idle or when the cell had no size.
	 */
	private Bitmap mDragBitmap;
	private int mDownX, mDownY;
	/**
	 * Last finger position in grid coordinates; minus the offsets it places the snapshot.
	 */
	private int mMoveX, mMoveY;
	private int mOffsetX, mOffsetY; // touch point inside the picked cell

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The superclass slot is filled once here, so the overridden setter only stores the
		// caller's listener and cannot stop drags from starting.
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				if (mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemLongClick(parent, view, position, id);
				}
				// The long press counts as consumed whatever the caller's listener returns.
				return true;
			}
		});
	}

	public void setNestedpParent(ScrollView nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry lets the grid measure every row, leaving
		// scrolling to the enclosing ScrollView.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void startDrag(View view, int position) {
		// Only a DragGridBaseAdapter can hide and reorder items; with any other adapter the long
		// press just reaches the caller's listener.
		if (view == null || !(getAdapter() instanceof DragGridBaseAdapter)) {
			return;
		}
		Debug.i(TAG, "startDrag:" + position);
		mDragPosition = position;
		// Example: a down at (130, 260) on a cell whose left and top are (100, 200) gives offset
		// (30, 60), so the copy keeps the same grip under the finger.
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mMoveX = mDownX;
		mMoveY = mDownY;
		// createBitmap rejects a zero width or height; such a drag runs without a floating copy.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(mDragBitmap));
		}
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		if (nestedpParent != null) {
			nestedpParent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		// While dragging, every event is intercepted, so child views stop receiving the gesture.
		return mDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		// When idle the grid behaves as a plain GridView, including the long-press detection that
		// starts a drag.
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mMoveX = (int) ev.getX();
				mMoveY = (int) ev.getY();
				onSwapItem(mMoveX, mMoveY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Moves the picked item to the cell under (x, y), if that is another cell.
	 */
	private void onSwapItem(int x, int y) {
		int position = pointToPosition(x, y);
		// Gaps, padding and the item's own cell cause no swap.
		if (position == INVALID_POSITION || position == mDragPosition) {
			return;
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		// Example: dragging from cell 0 into cell 2 calls reorderItems(0, 2) and then
		// setHideItem(2), and the next swap starts from 2.
		adapter.reorderItems(mDragPosition, position);
		adapter.setHideItem(position);
		mDragPosition = position;
	}

	private void stopDrag() {
		// The type is checked again because setAdapter may have replaced the adapter since
		// startDrag.
		ListAdapter adapter = getAdapter();
		if (adapter instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) adapter).setHideItem(INVALID_POSITION);
		}
		mDragPosition = INVALID_POSITION;
		if (mDragBitmap != null) {
			// The field is cleared after recycling so dispatchDraw can never draw a recycled
			// bitmap.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		if (nestedpParent != null) {
			nestedpParent.requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the copy floats above every cell.
		if (mDragPosition != INVALID_POSITION && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
		}
	}
}
