/*
 * Tests the custom views on their own, each placed in a bare Activity, laid out to a fixed size
 * with AppTestSupport.layout and driven with synthetic touch events from AppTestSupport.event.
 * TestDragAdapter records the reorders and the hidden position, so the drag test can check what
 * DragGridView asked of its adapter. The same adapter backs the header grid test, where a fixed
 * 100 px row height makes the layout offsets predictable.
 */
package com.sellavan.place.ui.customerview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellavan.place.adapter.DragGridBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sellavan.place.AppTestSupport.event;
import static com.sellavan.place.AppTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the screens rest on: reordering photos by dragging, the on/off switch and its listener,
 * a pager that does not page by touch while intercept is off, and header grids reporting item
 * positions of the original adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough to give each view a context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dragGridMovesPickedItemThroughAdapter() {
        DragGridView grid = new DragGridView(activity);
        // Three columns and three items of 100 px fit in one row, so children 0 to 2 are the three
        // cells.
        grid.setNumColumns(3);
        final TestDragAdapter adapter = new TestDragAdapter("a", "b", "c");
        grid.setAdapter(adapter);
        final boolean[] longClicked = {false};
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClicked[0] = true;
                return true;
            }
        });
        layout(grid, 300, 400);

        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, centerX(first), centerY(first)));
        // What AbsListView does when the press lasts long enough.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        // A long press hides the picked cell by telling the adapter its position.
        assertEquals(0, adapter.hidden);
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, centerX(third), centerY(third)));
        // Dropping on the third cell moves "a" from position 0 to 2, which gives [b, c, a].
        // Releasing the touch clears the hidden position back to −1.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_UP, centerX(third), centerY(third)));

        // The listener set by the test is still called, so the grid passes long clicks on to it.
        assertTrue(longClicked[0]);
        assertEquals(Arrays.asList("b", "c", "a"), adapter.items);
        assertEquals(-1, adapter.hidden);
    }

    @Test
    public void slideSwitchReportsEveryChange() {
        SlideSwitch slideSwitch = new SlideSwitch(activity);
        final List<String> calls = new ArrayList<>();
        // The state is set before the listener exists, so this call records nothing.
        slideSwitch.setState(true);
        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                calls.add("open");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        });
        assertTrue(slideSwitch.getState());

        slideSwitch.performClick();
        assertFalse(slideSwitch.getState());
        slideSwitch.setState(true);
        // A click that turns the switch off reports close, and setState(true) reports open, so
        // programmatic changes reach the listener as well.
        assertEquals(Arrays.asList("close", "open"), calls);
    }

    @Test
    public void noScrollViewPagerIgnoresSwipesWhileInterceptIsOff() {
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        layout(pager, 300, 300);
        pager.setIntercept(false);

        // With intercept off, a swipe from x=250 to x=20 is neither intercepted nor consumed, and
        // the pager stays on page 0.
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 150)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 150)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 150)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_UP, 20, 150)));
        assertEquals(0, pager.getCurrentItem());

        pager.setIntercept(true);
        // With intercept back on, the same touch down is consumed again.
        assertTrue(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 150)));
    }

    @Test
    public void headerGridReportsPositionsOfTheOriginalAdapter() {
        GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(activity);
        grid.setNumColumns(3);
        TextView header = new TextView(activity);
        // The header height of 120 px is what the offset check below measures.
        header.setHeight(120);
        grid.addHeaderView(header);
        TestDragAdapter adapter = new TestDragAdapter("a", "b", "c", "d");
        grid.setAdapter(adapter);
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        layout(grid, 300, 600);

        assertTrue(header.getParent() != null);
        // the items' first row starts below the header's row, not over it
        assertEquals(120, grid.getChildAt(3).getTop() - grid.getChildAt(0).getTop());
        // The header takes a whole row of 3 positions ahead of the 4 items, giving 7.
        assertEquals(3 + 4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 3, 0);
        grid.performItemClick(null, 6, 0);
        // Position 0 falls in the header row and reports nothing. Positions 3 and 6 map back to
        // items 0 and 3 of the original adapter.
        assertEquals(Arrays.asList(0, 3), clicked);
        assertTrue(grid.getOriginalAdapter() == adapter);
    }

    private static float centerX(View view) {
        // The center is in parent coordinates, which is where the grid's touch events land.
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static float centerY(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }

    /**
     * Grid adapter over strings that reorders like the post screen's DragAdapter.
     */
    private class TestDragAdapter extends BaseAdapter implements DragGridBaseAdapter {
        final List<String> items;
        int hidden = -1;

        TestDragAdapter(String... items) {
            // The items are copied into an ArrayList because Arrays.asList is fixed in size and
            // would reject the remove and add used for reordering.
            this.items = new ArrayList<>(Arrays.asList(items));
        }

        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // For [a, b, c] moved from 0 to 2: removing gives [b, c], and adding at 2 gives [b, c,
            // a].
            items.add(newPosition, items.remove(oldPosition));
            notifyDataSetChanged();
        }

        @Override
        public void setHideItem(int hidePosition) {
            hidden = hidePosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row of fixed 100 px height is built on every call, ignoring convertView, so
            // the layout offsets in the tests stay predictable.
            TextView view = new TextView(activity);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            view.setText(items.get(position));
            return view;
        }
    }
}
