package com.sellavan.place.ui.home;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.usercenter.PostViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 recommended feed (pull down, load more), J8 followed timeline, J9 nearby posts: from the
 * app's start, with posts another user made through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void recommendFeedShowsNewestPostAndPullDownBringsANewerOne() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("poster"));
        long first = AppTestSupport.post(other, "thought", "first of the feed");
        AppTestSupport.signIn(AppTestSupport.newNick("viewer"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() > 0);
        assertEquals(first, feed.getmAdapter().getItem(0).getPost_id());
        View row = rowOf(feed, 0);
        assertEquals("first of the feed", ((TextView) row.findViewById(R.id.thought)).getText().toString());

        long second = AppTestSupport.post(other, "thought", "second of the feed");
        pullDown(feed.mListView);
        AppTestSupport.waitFor(() -> feed.getmAdapter().getItem(0).getPost_id() == second);
        assertEquals(first, feed.getmAdapter().getItem(1).getPost_id());
        assertEquals(second, firstIdOf(AppTestSupport.call("GET", "recommendupdate", 0, null, "page", "1").getAsJsonArray("data")));
    }

    @Test
    public void recommendFeedLoadsTheNextPageFromTheFooter() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("many"));
        for (int i = 0; i < 21; i++) {
            AppTestSupport.post(other, "thought", "post " + i);
        }
        AppTestSupport.signIn(AppTestSupport.newNick("pager"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() == 20);

        feed.mListView.getmFooterView().performClick();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() > 20);
        long page2First = firstIdOf(AppTestSupport.call("GET", "recommendupdate", 0, null, "page", "2").getAsJsonArray("data"));
        assertEquals(page2First, feed.getmAdapter().getItem(20).getPost_id());
    }

    @Test
    public void followedTimelineShowsOwnAndFollowedUsersPostsOnly() throws Exception {
        JsonObject followed = AppTestSupport.register(AppTestSupport.newNick("followed"));
        JsonObject stranger = AppTestSupport.register(AppTestSupport.newNick("stranger"));
        long followedPost = AppTestSupport.post(followed, "thought", "from a friend");
        long strangerPost = AppTestSupport.post(stranger, "thought", "from a stranger");
        LoginItem me = AppTestSupport.signIn(AppTestSupport.newNick("follower"));
        AppTestSupport.call("POST", "follow", me.getUser_id(), me.getToken(), "followed_id", String.valueOf(userId(followed)));
        HomeActivity home = AppTestSupport.startHome();
        HomeFragment homeFragment = homeFragment(home);
        clickTab(home, 1);
        FollowedFragment timeline = homeFragment.getFollowFragment();
        AppTestSupport.waitFor(() -> timeline.getmAdapter() != null && timeline.getmAdapter().getCount() > 0);
        assertEquals(followedPost, timeline.getmAdapter().getItem(0).getPost_id());
        for (int i = 0; i < timeline.getmAdapter().getCount(); i++) {
            assertTrue(timeline.getmAdapter().getItem(i).getPost_id() != strangerPost);
        }
    }

    @Test
    public void nearbyPostsComeNearestFirstForTheDevicesLocation() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("traveller"));
        long far = AppTestSupport.post(other, "thought", "far away", "haspoi", "true", "name", "Far Place", "location", "48.85,2.35", "provider", "1", "uid", "far" + System.nanoTime());
        long near = AppTestSupport.post(other, "thought", "close by", "haspoi", "true", "name", "Near Place", "location", "39.91,116.40", "provider", "1", "uid", "near" + System.nanoTime());
        AppTestSupport.post(other, "thought", "far again", "haspoi", "true", "name", "Far Place 2", "location", "-33.86,151.20", "provider", "1", "uid", "far2" + System.nanoTime());
        feedLocation(39.90, 116.39);
        AppTestSupport.signIn(AppTestSupport.newNick("nearby"));
        HomeActivity home = AppTestSupport.startHome();
        clickTab(home, 2);
        GridView grid = (GridView) home.findViewById(R.id.grid_chosenphotos);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListAdapter cells = grid.getAdapter();
        // without the location the newest post (the third, far away) would come first
        assertEquals(near, ((SimplePost) cells.getItem(0)).getPost_id());
        assertTrue(((SimplePost) cells.getItem(0)).getPost_id() != far);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PostViewActivity view = AppTestSupport.next(home, PostViewActivity.class);
        assertFalse(view.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    public static HomeFragment homeFragment(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    /** Taps an inner tab of the home page (0 recommended, 1 followed, 2 nearby). */
    public static void clickTab(HomeActivity home, int index) {
        ViewGroup indicator = (ViewGroup) home.findViewById(R.id.fragment_tabmain_indicator);
        indicator.getChildAt(index).performClick();
        AppTestSupport.idle(800);
    }

    /** Waits until the feed holds the post; its position there. */
    public static int positionOf(RecommendFragment feed, long postId) {
        int[] at = {-1};
        AppTestSupport.waitFor(() -> {
            for (int i = 0; feed.getmAdapter() != null && i < feed.getmAdapter().getCount(); i++) {
                if (feed.getmAdapter().getItem(i).getPost_id() == postId) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** The row view the list shows for the given item. */
    public static View rowOf(RecommendFragment feed, int position) {
        XListView list = feed.mListView;
        int at = position + list.getHeaderViewsCount();
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(at, null, list);
    }

    /** A finger pulling the list down from its top and letting go. */
    public static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** The device reports this position (GPS on, permission granted). */
    public static void feedLocation(double lat, double lng) {
        ShadowApplication app = shadowOf(LocationApplication.getContext() instanceof android.app.Application
                ? (android.app.Application) LocationApplication.getContext() : org.robolectric.RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    public static long firstIdOf(JsonArray posts) {
        return posts.get(0).getAsJsonObject().get("post_id").getAsLong();
    }

    public static long userId(JsonObject login) {
        return login.getAsJsonObject("data").get("user_id").getAsLong();
    }

    public static String token(JsonObject login) {
        return login.getAsJsonObject("data").get("token").getAsString();
    }
}
