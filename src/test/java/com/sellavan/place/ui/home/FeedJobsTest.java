/*
 * Runs the home page's three feeds under Robolectric. Another account posts through the server, a
 * viewer signs in, HomeActivity starts, and the tests poll adapters until the loads arrive.
 * Expected ids come either from the post calls or from direct calls to the recommendupdate
 * endpoint, so the UI is checked against the server's own pages. FullScreenJobsTest reuses the
 * public static helpers: positionOf waits for a post to appear, rowOf finds or builds its row, and
 * openPostSheet and openPhoto tap into that row.
 */
package com.sellavan.place.ui.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recommended feed (pull down, load more), followed timeline, nearby posts: from the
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
        // The post is made before the viewer signs in and the app starts, so the first feed load
        // already holds it.
        long first = AppTestSupport.post(other, "thought", "first of the feed");
        AppTestSupport.signIn(AppTestSupport.newNick("viewer"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = AppTestSupport.homeFragment(home).getRecommendFragment();
        // Recommended is the tab shown by default, so its adapter fills without any tap.
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() > 0);
        assertEquals(first, feed.getmAdapter().getItem(0).getPost_id());
        // rowOf builds the row when it is not on screen, so the text check works either way.
        View row = rowOf(feed, 0);
        assertEquals("first of the feed", ((TextView) row.findViewById(R.id.thought)).getText().toString());

        // the logo bar, slid away by a scroll, comes back with the pull-down
        View logo = home.findViewById(R.id.logo_bar);
        // hideLogo is called directly, in place of a scroll.
        AppTestSupport.homeFragment(home).hideLogo();
        AppTestSupport.waitFor(() -> logo.getVisibility() == View.GONE);
        long second = AppTestSupport.post(other, "thought", "second of the feed");
        // pullDown drives the list's header refresh; the newer post must take slot 0 and push the
        // first one to slot 1.
        AppTestSupport.pullDown(feed.mListView);
        AppTestSupport.waitFor(() -> feed.getmAdapter().getItem(0).getPost_id() == second);
        AppTestSupport.waitFor(() -> logo.getVisibility() == View.VISIBLE);
        assertEquals(first, feed.getmAdapter().getItem(1).getPost_id());
        // The server's page 1 agrees, starting with the new post.
        assertEquals(second, firstIdOf(AppTestSupport.call("GET", "recommendupdate", 0, null, "page", "1").getAsJsonArray("data")));
    }

    @Test
    public void recommendFeedLoadsTheNextPageFromTheFooter() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("many"));
        // 20 posts fill the first page and the 21st lands on page 2.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.post(other, "thought", "post " + i);
        }
        AppTestSupport.signIn(AppTestSupport.newNick("pager"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = AppTestSupport.homeFragment(home).getRecommendFragment();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() == 20);

        // Tapping the XListView footer asks for the next page.
        feed.mListView.getmFooterView().performClick();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getCount() > 20);
        long page2First = firstIdOf(AppTestSupport.call("GET", "recommendupdate", 0, null, "page", "2").getAsJsonArray("data"));
        // Item 20 is the first one after a full page, so it must match the head of the server's
        // page 2.
        assertEquals(page2First, feed.getmAdapter().getItem(20).getPost_id());
    }

    @Test
    public void followedTimelineShowsOwnAndFollowedUsersPostsOnly() throws Exception {
        JsonObject followed = AppTestSupport.register(AppTestSupport.newNick("followed"));
        JsonObject stranger = AppTestSupport.register(AppTestSupport.newNick("stranger"));
        long followedPost = AppTestSupport.post(followed, "thought", "from a friend");
        long strangerPost = AppTestSupport.post(stranger, "thought", "from a stranger");
        LoginItem me = AppTestSupport.signIn(AppTestSupport.newNick("follower"));
        // The follow is recorded on the server before the app starts, so the timeline's first load
        // already reflects it.
        AppTestSupport.call("POST", "follow", me.getUser_id(), me.getToken(), "followed_id", String.valueOf(AppTestSupport.userId(followed)));
        HomeActivity home = AppTestSupport.startHome();
        HomeFragment homeFragment = AppTestSupport.homeFragment(home);
        // Tab 1 is the followed timeline; its fragment's adapter may not exist until the tap,
        // hence the null check in the wait.
        clickTab(home, 1);
        FollowedFragment timeline = homeFragment.getFollowFragment();
        AppTestSupport.waitFor(() -> timeline.getmAdapter() != null && timeline.getmAdapter().getCount() > 0);
        // The stranger posted later, so the followed post at slot 0, together with the loop below,
        // shows the stranger's post was left out and not just placed lower.
        assertEquals(followedPost, timeline.getmAdapter().getItem(0).getPost_id());
        for (int i = 0; i < timeline.getmAdapter().getCount(); i++) {
            assertTrue(timeline.getmAdapter().getItem(i).getPost_id() != strangerPost);
        }
    }

    @Test
    public void nearbyPostsComeNearestFirstForTheDevicesLocation() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("traveller"));
        // A nanoTime suffix on each uid keeps the places distinct from any made in other runs.
        long far = AppTestSupport.post(other, "thought", "far away", "haspoi", "true", "name", "Far Place", "location", "48.85,2.35", "provider", "1", "uid", "far" + System.nanoTime());
        long near = AppTestSupport.post(other, "thought", "close by", "haspoi", "true", "name", "Near Place", "location", "39.91,116.40", "provider", "1", "uid", "near" + System.nanoTime());
        AppTestSupport.post(other, "thought", "far again", "haspoi", "true", "name", "Far Place 2", "location", "-33.86,151.20", "provider", "1", "uid", "far2" + System.nanoTime());
        // The device sits next to Near Place (39.91, 116.40), the second of three posts; Far Place
        // 2, the last, is the newest.
        AppTestSupport.location(39.90, 116.39);
        AppTestSupport.signIn(AppTestSupport.newNick("nearby"));
        HomeActivity home = AppTestSupport.startHome();
        clickTab(home, 2);
        GridView grid = (GridView) home.findViewById(R.id.grid_chosenphotos);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListAdapter cells = grid.getAdapter();
        // without the location the newest post (the third, far away) would come first
        assertEquals(near, ((SimplePost) cells.getItem(0)).getPost_id());
        assertTrue(((SimplePost) cells.getItem(0)).getPost_id() != far);

        // Tapping the first cell opens the post, and the viewer must not close itself straight
        // away.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PostViewActivity view = AppTestSupport.next(home, PostViewActivity.class);
        assertFalse(view.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps an inner tab of the home page (0 recommended, 1 followed, 2 nearby). */
    public static void clickTab(HomeActivity home, int index) {
        ViewGroup indicator = (ViewGroup) home.findViewById(R.id.fragment_tabmain_indicator);
        indicator.getChildAt(index).performClick();
        // The idle gives the tab switch and its first load time to start before the caller checks
        // anything.
        AppTestSupport.idle(800);
    }

    /** Waits until the feed holds the post; its position there. */
    public static int positionOf(RecommendFragment feed, long postId) {
        // A one-slot array lets the lambda pass the found index back out.
        int[] at = {-1};
        AppTestSupport.waitFor(() -> {
            // The adapter null check sits in the loop condition, so polling before the feed exists
            // just yields false.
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
        // List positions count header views first, so the item position is shifted by their
        // number.
        int at = position + list.getHeaderViewsCount();
        // getChildAt indexes visible children only, hence the subtraction of the first visible
        // position; a row off screen gives null.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        // An off-screen row is built from the list's adapter at the shifted position.
        return row != null ? row : list.getAdapter().getView(at, null, list);
    }

    /** Taps the more button of the post's row: the post's action sheet. */
    public static void openPostSheet(RecommendFragment feed, long postId) {
        rowOf(feed, positionOf(feed, postId)).findViewById(R.id.moreBtn).performClick();
        // The short idle lets the sheet appear before the caller looks for its buttons.
        AppTestSupport.idle(100);
    }

    /** Taps the post's first photo in its feed row: the full-screen viewer it opens. */
    public static PhotoViewActivity openPhoto(HomeActivity home, RecommendFragment feed, long postId) {
        View row = rowOf(feed, positionOf(feed, postId));
        // The row shows its photos in a ViewPager, and its child 0 holds the first photo.
        ViewPager photos = (ViewPager) row.findViewById(R.id.bigViewPager);
        // The idle lets the pager build its pages before child 0 is read.
        AppTestSupport.idle(300);
        photos.getChildAt(0).findViewById(R.id.image).performClick();
        return AppTestSupport.next(home, PhotoViewActivity.class);
    }

    public static long firstIdOf(JsonArray posts) {
        // Reads post_id of the array's first object; an empty array throws.
        return posts.get(0).getAsJsonObject().get("post_id").getAsLong();
    }
}
