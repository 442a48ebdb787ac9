/*
 * Sets the contract between a tab strip, its tab source and its listeners. IndicatorAdapter keeps
 * a set of Runnable observers; an Indicator registers one when given the adapter and rebuilds its
 * tabs whenever notifyDataSetChanged runs them. Taps, long presses and per-tab transition progress
 * go out through the nested listener interfaces, and onPageScrolled lets a ViewPager drive the
 * same transition.
 */
package com.sellavan.place.ui.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A strip of tabs, one for each item of its adapter. A tap selects the tab and calls the
 * OnItemSelectedListener; setCurrentItem selects a tab without calling it.
 */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    IndicatorAdapter getAdapter();

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener);

    void setOnTransitionListener(OnTransitionListener onPageScrollListener);

    void setScrollBar(ScrollBar scrollBar);

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    int getPreSelectItem();

    /**
     * Follows a ViewPager's scrolling: moves the scroll bar and blends the tab transition.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    interface OnItemSelectedListener {
        /**
         * @param selectItemView the tapped tab's view, as the adapter made it
         * @param select         the tapped position
         * @param preSelect      the position selected before the tap (equal to select when the
         *                       selected tab is tapped again)
         */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    interface OnItemLongClickListener {
        /**
         * select is the long-pressed tab's position.
         */
        void onLongClick(View selectItemView, int select);
    }

    /**
     * Called for each tab as the selection moves; selectPercent is 1 for the selected tab, 0 for
     * the others and between the two while a pager is being dragged.
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /**
     * Supplies the tab views; notifyDataSetChanged makes the indicator ask for them again.
     */
    abstract class IndicatorAdapter {
        /**
         * A LinkedHashSet, so registering the same observer twice keeps one entry, and
         * notification follows registration order.
         */
        private Set<Runnable> observers = new LinkedHashSet<Runnable>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            // Observers run synchronously on the caller's thread, so a registered indicator has
            // rebuilt its tabs before this returns.
            for (Runnable observer : observers) {
                observer.run();
            }
        }

        public void registDataSetObserver(Runnable observer) {
            observers.add(observer);
        }

        public void unRegistDataSetObserver(Runnable observer) {
            observers.remove(observer);
        }
    }
}
