/*
 * Keeps a tab indicator and a ViewPager on the same page in both directions. The constructor wires
 * two listeners: the indicator's select listener moves the pager without animation, and the
 * pager's page-change listener moves the indicator and passes scroll progress to it. setAdapter
 * takes one IndicatorPagerAdapter and hands its two halves to the pager and the indicator. The two
 * nested abstract adapters build such a pair from subclass callbacks, one with fragment pages and
 * one with plain view pages, and share one getCount so tab and page counts match.
 */
package com.sellavan.place.ui.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an Indicator to a ViewPager: a tap on a tab turns the pager to that page, and turning the
 * pager moves the indicator. Each page change is reported to the OnIndicatorPageChangeListener.
 * The pager's OnPageChangeListener is set here; a caller that sets its own takes this one's place.
 */
public class IndicatorViewPager {
    protected Indicator indicatorView;
    protected ViewPager viewPager;
    protected IndicatorPagerAdapter indicatorPagerAdapter;
    /**
     * Null until set; onPageSelected checks it before every call.
     */
    protected OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        super();
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // Tab taps go to the pager without animation; when the page changes, the pager's
        // onPageSelected below calls back into the indicator.
        indicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                IndicatorViewPager.this.viewPager.setCurrentItem(select, false);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator is moved before the listener runs, so the listener's preItem is
                // whatever getPreSelectItem reports after this move.
                indicatorView.setCurrentItem(position, true);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(indicatorView.getPreSelectItem(), position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwarded for every scroll step so the indicator can follow the pager between
                // tabs.
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.indicatorPagerAdapter = adapter;
        // Both adapters come from the same object, so with the adapters below the tab count and
        // the page count come from the same getCount. Calling this again replaces both.
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.setAdapter(adapter.getIndicatorAdapter());
    }

    public void setCurrentItem(int item, boolean anim) {
        // Moves the pager and the indicator directly; if the page changes, the pager's
        // onPageSelected also fires, which sets the indicator again and tells the page-change
        // listener.
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item, anim);
    }

    public int getCurrentItem() {
        // Read from the pager, not from the indicator.
        return viewPager.getCurrentItem();
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener onIndicatorPageChangeListener) {
        this.onIndicatorPageChangeListener = onIndicatorPageChangeListener;
    }

    public OnIndicatorPageChangeListener getOnIndicatorPageChangeListener() {
        return onIndicatorPageChangeListener;
    }

    public interface OnIndicatorPageChangeListener {
        /**
         * preItem is the indicator's previous selection; currentItem is the page just selected.
         */
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * Gives the indicator its tabs and the pager its pages.
     */
    public interface IndicatorPagerAdapter {
        Indicator.IndicatorAdapter getIndicatorAdapter();

        PagerAdapter getPagerAdapter();
    }

    /**
     * Pages are fragments, kept in the given FragmentManager (a FragmentPagerAdapter: a page's
     * fragment is asked for once and then found again in the manager).
     */
    public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {
        /**
         * Built in the constructor because FragmentPagerAdapter needs the FragmentManager.
         */
        private FragmentPagerAdapter pagerAdapter;
        /**
         * Shares getCount with the pager adapter so tabs and pages always agree in number.
         */
        private Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super();
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }
            };
        }

        /**
         * One count for both tabs and pages; positions passed to the callbacks below run from 0 to
         * getCount() - 1.
         */
        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }

    /**
     * Pages are plain views made by getViewForPage.
     */
    public static abstract class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {
        private Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        private PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // convertView is always null here, so subclasses build a new view each time; the
                // view itself is the key object the pager keeps for this page.
                View view = getViewForPage(position, null, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the view returned by instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Holds because instantiateItem returns the page view itself as its key.
                return view == object;
            }
        };

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
