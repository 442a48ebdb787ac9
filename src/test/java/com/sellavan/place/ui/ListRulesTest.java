/*
 * Checks three UI building blocks one at a time inside a plain FragmentActivity: the
 * pull-to-refresh list's listener calls, the tab indicator wired to a ViewPager through
 * IndicatorViewPager, and LazyFragment's deferred content. Each test builds its views by hand and
 * drives them with touches, clicks or visibility hints. It records callbacks and EventBus events
 * in plain lists, which are then compared against the expected order.
 */
package com.sellavan.place.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.AppTestSupport;
import com.sellavan.place.eventbus.EventHomePageClick;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * Rules the feeds and tab screens rest on: XListView asks its listener to refresh on a pull down
 * and to load more on a footer tap (once until stopLoadMore); a tab tap turns the pager, reports
 * the change and posts the home tab events; a lazy fragment builds its content when first shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void xListViewRefreshesOnPullDownAndLoadsMoreOnFooterTap() {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setPullLoadEnable(true);
        final List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        AppTestSupport.layout(list, 480, 800);

        // The drag goes from y 10 to 500 with the finger kept down, then is released at 500. The
        // test expects exactly one refresh call and no load-more from this gesture.
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500));
        assertEquals(Arrays.asList("refresh"), calls);
        list.stopRefresh();

        // Two taps in a row must give only one onLoadMore, because the list stays loading until
        // stopLoadMore. A tap after that is counted again.
        list.getmFooterView().performClick();
        list.getmFooterView().performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        list.stopLoadMore();
        list.getmFooterView().performClick();
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
    }

    @Test
    public void tabTapTurnsPagerReportsChangeAndPostsTabEvents() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FixedIndicatorView indicator = new FixedIndicatorView(activity);
        ViewPager pager = new ViewPager(activity);
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        activity.setContentView(root);

        // Event sending is switched on because the test later expects EventHomePageClick and
        // EventRefreshPage posts from the taps.
        indicator.setEnableSendEvent(true);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, pager);
        // There are three tabs, each a TextView reading tab0, tab1 or tab2, and empty TextView
        // pages. The indicator's children are these tab views, so getChildAt(2) is the third tab.
        indicatorViewPager.setAdapter(new IndicatorViewPager.IndicatorViewPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                TextView tab = new TextView(activity);
                tab.setText("tab" + position);
                return tab;
            }

            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                return new TextView(activity);
            }
        });
        final List<String> changes = new ArrayList<>();
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                changes.add(preItem + "->" + currentItem);
            }
        });
        // TabEvents is registered on the default bus and always unregistered in finally, so a
        // failed assertion leaves no subscriber behind for other tests.
        TabEvents events = new TabEvents();
        EventBus.getDefault().register(events);
        try {
            // The first tap on tab 2 moves both the pager and the indicator from item 0 to 2 and
            // reports exactly one change, 0->2.
            indicator.getChildAt(2).performClick();
            assertEquals(2, pager.getCurrentItem());
            assertEquals(2, indicator.getCurrentItem());
            assertEquals(Arrays.asList("0->2"), changes);

            // Only the second tap on the already selected tab produces events. The first tap must
            // post none, and this one must post a click with position 2 and last position 0, then
            // a refresh for tab 2.
            indicator.getChildAt(2).performClick();
            assertEquals(Arrays.asList("click 2 from 0", "refresh 2"), events.received);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void lazyFragmentBuildsContentWhenFirstShown() {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);

        CountingFragment lazy = new CountingFragment();
        // Both fragments start hidden. The eager one carries intent_boolean_lazyLoad false in its
        // arguments, which the test expects to make it build its content at once when committed.
        lazy.setUserVisibleHint(false);
        CountingFragment eager = new CountingFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", false);
        eager.setArguments(args);
        eager.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), lazy).add(container.getId(), eager).commitNow();

        assertEquals(0, lazy.created);
        assertEquals(1, eager.created);
        // Becoming visible builds the lazy fragment's content once. Hiding and showing it again
        // must not rebuild it, so created stays 1.
        lazy.setUserVisibleHint(true);
        assertEquals(1, lazy.created);
        assertEquals("content", ((TextView) lazy.findViewById(android.R.id.text1)).getText().toString());
        lazy.setUserVisibleHint(false);
        lazy.setUserVisibleHint(true);
        assertEquals(1, lazy.created);
    }

    /**
     * Counts calls to onCreateViewLazy and sets a TextView with id text1 reading content as the
     * view, so a test can see both how often and whether the content was built.
     */
    public static class CountingFragment extends LazyFragment {
        int created;

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            super.onCreateViewLazy(savedInstanceState);
            created++;
            TextView content = new TextView(getActivity());
            content.setId(android.R.id.text1);
            content.setText("content");
            setContentView(content);
        }
    }

    /**
     * EventBus subscriber that logs each home tab event it receives as a string, so one list keeps
     * the order of clicks and refreshes.
     */
    public static class TabEvents {
        final List<String> received = new ArrayList<>();

        public void onEvent(EventHomePageClick event) {
            received.add("click " + event.getPosition() + " from " + event.getLastPosition());
        }

        public void onEvent(EventRefreshPage event) {
            received.add("refresh " + event.getFirstTabPosition());
        }
    }

    private static MotionEvent event(int action, float y) {
        return AppTestSupport.event(action, 100, y);
    }
}
