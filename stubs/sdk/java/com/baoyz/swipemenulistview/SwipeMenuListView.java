// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows reveal a
 * menu when swiped to the left. The adapter given to setAdapter is wrapped so that each row is
 * its own view followed by a (hidden) menu strip; the first time a row of a view type is opened,
 * the creator fills a SwipeMenu for that view type and one button per SwipeMenuItem is shown.
 * Tapping a button reports (adapter position, menu, item index) to the OnMenuItemClickListener;
 * the menu closes unless the listener returns true. A swipe to the right, or a touch on another
 * row, closes an open menu. Only one menu is open at a time.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuRow mOpenRow;
    private MenuRow mDownRow;
    private float mDownX;
    private float mDownY;
    private int mSwipeSlop;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSwipeSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownRow = rowAt(mDownX, mDownY);
                if (mOpenRow != null && mOpenRow != mDownRow) {
                    closeMenu();
                }
                break;
            // The swipe is judged only when the finger lifts, so the row does not follow the
            // finger, whereas the library tracks ACTION_MOVE and drags the row open.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mSwipeSlop && Math.abs(dx) > Math.abs(dy)) {
                    // A sideways swipe is not a click: the list gets a cancel instead of the up.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (dx < 0 && mDownRow != null) {
                        openMenu(mDownRow);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /**
     * The strip appears at once beside the content, which shrinks to make room, instead of sliding
     * in from under the row as in the library.
     */
    private void openMenu(MenuRow row) {
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.close();
        }
        if (row.open()) {
            mOpenRow = row;
        }
    }

    private void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.close();
            mOpenRow = null;
        }
    }

    public interface OnMenuItemClickListener {

        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, then the menu strip, which stays hidden until the row is opened.
     */
    private class MenuRow extends LinearLayout {

        final View mContent;
        final int mViewType;
        int mPosition;
        private SwipeMenu mMenu;
        private LinearLayout mMenuView;

        MenuRow(View content, int viewType) {
            super(SwipeMenuListView.this.getContext());
            mContent = content;
            mViewType = viewType;
            setOrientation(HORIZONTAL);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(content, new LinearLayout.LayoutParams(0, height, 1f));
        }

        /** Shows the menu, building it on first use; false when the creator gives it no items. */
        boolean open() {
            if (mMenu == null) {
                if (mMenuCreator == null) {
                    return false;
                }
                mMenu = new SwipeMenu(mViewType);
                mMenuCreator.create(mMenu);
                mMenuView = buildMenuView(mMenu);
                addView(mMenuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mMenu.getMenuItems().isEmpty()) {
                return false;
            }
            mMenuView.setVisibility(VISIBLE);
            return true;
        }

        void close() {
            if (mMenuView != null) {
                mMenuView.setVisibility(GONE);
            }
        }

        private LinearLayout buildMenuView(final SwipeMenu menu) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return menuView;
        }
    }

    /** Wraps the caller's adapter so each of its views sits in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null || row.mContent != content) {
                row = new MenuRow(content, mAdapter.getItemViewType(position));
            } else {
                row.close();
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
