/*
 * Shows a fixed tab strip for an IndicatorAdapter, with an optional ScrollBar marking the selected
 * tab. setAdapter registers dataSetObserver, so every notifyDataSetChanged reruns updateTabs,
 * which fits the child frames to the adapter's count and reuses the old tab views. updateSelection
 * marks the selected frame and reports 0 or 1 per tab to the transition listener, while
 * onPageScrolled reports fractions and records the pager's place. dispatchDraw paints the bar
 * before or after the tabs, depending on its gravity, and moves it between two tabs while a pager
 * scrolls.
 */
package com.sellavan.place.ui.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellavan.place.eventbus.EventHomePageClick;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ScrollBar;

import de.greenrobot.event.EventBus;

/**
 * Row of tabs that all fit in the view's width. Each tab view from the adapter sits in a
 * FrameLayout of its own, so getChildAt(i) is that frame and its first child is the adapter's
 * view. The selected tab's frame is marked selected, so selector drawables in the tab follow it.
 * A tab whose view is disabled ignores taps.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    /** Every tab gets the same share of the width. */
    public static final int SPLITMETHOD_EQUALS = 0;
    /** Tabs keep their own width and share what is left equally. */
    public static final int SPLITMETHOD_WEIGHT = 1;
    /** Tabs keep their own width. */
    public static final int SPLITMETHOD_WRAP = 3;

    private IndicatorAdapter mAdapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int scrollBarPadding;
    private int mSelectedTabIndex = 0;
    private int mPreSelectedTabIndex = -1;
    /**
     * Read by createTabParams for each new frame; setSplitMethod applies it to the existing ones.
     */
    private int splitMethod = SPLITMETHOD_EQUALS;
    private boolean enableSendEvent = false;
    /** Page the pager is scrolled from, or -1 while no pager drives this view. */
    private int pageScrollPosition = -1;
    private float pageScrollOffset;

    /**
     * One instance, so the same object can be unregistered from an old adapter in setAdapter.
     */
    private final Runnable dataSetObserver = new Runnable() {
        @Override
        public void run() {
            updateTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        // Unregisters from the previous adapter so its later notifications no longer rebuild this
        // view.
        if (mAdapter != null) {
            mAdapter.unRegistDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        adapter.registDataSetObserver(dataSetObserver);
        // Builds the tabs at once; no notify call is needed after setting an adapter.
        updateTabs();
    }

    @Override
    public IndicatorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Asks the adapter for every tab view again, handing back the old views for reuse.
     */
    private void updateTabs() {
        int count = mAdapter.getCount();
        int oldCount = getChildCount();
        // Removed from the end down, so the indexes of frames still to be removed do not shift;
        // with 5 old tabs and 3 new ones, index 4 goes, then index 3.
        for (int i = oldCount - 1; i >= count; i--) {
            removeViewAt(i);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout frame;
            View convertView = null;
            // Existing frame: the adapter gets the frame's current tab view as convertView and may
            // return it unchanged.
            if (i < oldCount) {
                frame = (FrameLayout) getChildAt(i);
                convertView = frame.getChildAt(0);
            } else {
                frame = new FrameLayout(getContext());
                frame.setOnClickListener(onClickListener);
                frame.setOnLongClickListener(onLongClickListener);
            }
            View tab = mAdapter.getView(i, convertView, frame);
            // Only a different view replaces the frame's content; a returned convertView leaves
            // the frame untouched, centring included.
            if (tab != convertView) {
                frame.removeAllViews();
                // A view still attached elsewhere is detached first, because addView rejects a
                // view that already has a parent.
                if (tab.getParent() != null) {
                    ((ViewGroup) tab.getParent()).removeView(tab);
                }
                // addView gives the tab FrameLayout params, so the cast on the next line holds and
                // centres the tab in its frame.
                frame.addView(tab);
                ((FrameLayout.LayoutParams) tab.getLayoutParams()).gravity = Gravity.CENTER;
            }
            // a new tab joins the strip only once it holds its view (adapters may look it up)
            if (i >= oldCount) {
                addView(frame, createTabParams());
            }
        }
        // Keeps the selection in range when tabs disappear: selected 4 with 3 tabs becomes 2; with
        // no tabs it becomes -1 and no frame is selected.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        updateSelection();
    }

    private LinearLayout.LayoutParams createTabParams() {
        // EQUALS gives each tab zero width and weight 1, so 3 tabs in 300px get 100px each; WEIGHT
        // adds the equal share of the leftover width to each tab's own width; WRAP sets no weight.
        if (splitMethod == SPLITMETHOD_EQUALS) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        } else if (splitMethod == SPLITMETHOD_WEIGHT) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * One of the SPLITMETHOD_ constants.
     */
    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        // Each frame gets a params object of its own, created by its own call.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(createTabParams());
        }
    }

    /**
     * When on, a tap on a tab posts EventHomePageClick(tab, previous tab), and a tap on the tab
     * already selected posts EventRefreshPage(tab) so that page reloads.
     */
    public void setEnableSendEvent(boolean enableSendEvent) {
        this.enableSendEvent = enableSendEvent;
    }

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view is the frame; its first child is the adapter's tab view.
            View tab = ((ViewGroup) v).getChildAt(0);
            if (tab == null || !tab.isEnabled()) {
                return;
            }
            // The frame's index is the adapter position, because updateTabs keeps one frame per
            // item, in order.
            int position = indexOfChild(v);
            // Read before setCurrentItem changes mSelectedTabIndex, so the listener and the events
            // get the tab selected before the tap.
            int preSelect = mSelectedTabIndex;
            // setCurrentItem does not call onItemSelectedListener, so the call below happens only
            // for taps.
            setCurrentItem(position, true);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(tab, position, preSelect);
            }
            if (enableSendEvent) {
                // preSelect equals position only when the tab already selected was tapped.
                if (position == preSelect) {
                    EventBus.getDefault().post(new EventRefreshPage(position));
                } else {
                    EventBus.getDefault().post(new EventHomePageClick(position, preSelect));
                }
            }
        }
    };

    private final OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onLongClick(((ViewGroup) v).getChildAt(0), indexOfChild(v));
            }
            // Not consumed, so a context menu registered on this view or a parent still opens.
            return false;
        }
    };

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        // Runs at once, so the new listener sees every tab's current state of 1 or 0.
        updateSelection();
    }

    /**
     * TOP and BOTTOM bars get room of their own in the padding; the other gravities draw over the
     * tabs (CENTENT_BACKGROUND behind them).
     */
    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        // Padding kept for the previous bar is taken back first, so swapping bars does not pile it
        // up: top padding 10 with an old TOP bar of 4 drops to 6, and a new TOP bar of 5 makes it
        // 11.
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        if (this.scrollBar != null) {
            if (this.scrollBar.getGravity() == ScrollBar.Gravity.TOP) {
                paddingTop -= scrollBarPadding;
            } else if (this.scrollBar.getGravity() == ScrollBar.Gravity.BOTTOM) {
                paddingBottom -= scrollBarPadding;
            }
        }
        this.scrollBar = scrollBar;
        // The bar's height is asked for against the view's current height, which is 0 before the
        // first layout.
        scrollBarPadding = scrollBar.getHeight(getHeight());
        if (scrollBar.getGravity() == ScrollBar.Gravity.TOP) {
            paddingTop += scrollBarPadding;
        } else if (scrollBar.getGravity() == ScrollBar.Gravity.BOTTOM) {
            paddingBottom += scrollBarPadding;
        }
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // Out-of-range items, and any call without an adapter, change nothing.
        if (item < 0 || mAdapter == null || item >= mAdapter.getCount()) {
            return;
        }
        // Selecting the current tab again leaves mPreSelectedTabIndex as it was.
        if (item != mSelectedTabIndex) {
            mPreSelectedTabIndex = mSelectedTabIndex;
            mSelectedTabIndex = item;
        }
        updateSelection();
    }

    @Override
    public int getCurrentItem() {
        return mSelectedTabIndex;
    }

    @Override
    public int getPreSelectItem() {
        return mPreSelectedTabIndex;
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View frame = getChildAt(i);
            frame.setSelected(i == mSelectedTabIndex);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(((ViewGroup) frame).getChildAt(0), i, i == mSelectedTabIndex ? 1 : 0);
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // From the first pager callback on, drawSlideBar places the bar by these values instead of
        // mSelectedTabIndex.
        pageScrollPosition = position;
        pageScrollOffset = positionOffset;
        if (onTransitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                float percent = 0;
                // At position 1 with offset 0.25, tab 1 gets 0.75, tab 2 gets 0.25 and every other
                // tab gets 0.
                if (i == position) {
                    percent = 1 - positionOffset;
                } else if (i == position + 1) {
                    percent = positionOffset;
                }
                onTransitionListener.onTransition(((ViewGroup) getChildAt(i)).getChildAt(0), i, percent);
            }
        }
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // CENTENT_BACKGROUND bars are drawn before the children so the tabs paint over them; every
        // other gravity is drawn after, on top.
        if (scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND) {
            drawSlideBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && scrollBar.getGravity() != ScrollBar.Gravity.CENTENT_BACKGROUND) {
            drawSlideBar(canvas);
        }
    }

    /**
     * Draws the scroll bar under the selected tab, or between two tabs while a pager is dragged.
     */
    private void drawSlideBar(Canvas canvas) {
        // Before any pager callback the bar sits under mSelectedTabIndex with no offset.
        int position = pageScrollPosition >= 0 ? pageScrollPosition : mSelectedTabIndex;
        float offset = pageScrollPosition >= 0 ? pageScrollOffset : 0;
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float tabWidth = tab.getWidth();
        // Tab 0 at left 0 and 100 wide, tab 1 at left 100 and 140 wide, offset 0.5: the bar spans
        // from left 50 over a width of 120.
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - tab.getLeft()) * offset;
            tabWidth += (next.getWidth() - tab.getWidth()) * offset;
        }
        // The bar picks its size from the tab's; the slide view is measured and laid out by hand
        // because it is drawn directly, not added as a child.
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(tab.getHeight());
        View slideView = scrollBar.getSlideView();
        slideView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slideView.layout(0, 0, width, height);
        float top;
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case BOTTOM:
            case BOTTOM_FLOAT:
                top = getHeight() - height;
                break;
            default:
                // Other gravities centre the bar vertically in the whole view.
                top = (getHeight() - height) / 2f;
                break;
        }
        canvas.save();
        // Centres the bar horizontally on the tab, or on the blend of two tabs; save and restore
        // keep the translation from affecting later drawing.
        canvas.translate(left + (tabWidth - width) / 2, top);
        slideView.draw(canvas);
        canvas.restore();
    }
}
