/*
 * Follows links from the home feed and the Me tab into the place detail and tag screens. Posts are
 * made on the server with a place name and a location, then the home screen starts, a link in a
 * row is clicked, and AppTestSupport.next returns the screen that click started.
 * PoiDetailActivity's grid adapter is read by reflection from its field adapter. Its sections are
 * then checked with getNumHeaders and getCountForHeader, while the tag screen's grid is read
 * through its original adapter.
 */
package com.sellavan.place.ui.poi;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.adapter.SimplePostHeadersAdapter;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.tag.TagPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * A place's detail (recommended and all posts; with a userId, that user's posts there) and
 * the posts with a #tag, reached from a feed row and the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

    /**
     * The signed-in user who views the screens and gives the likes.
     */
    private LoginItem me;
    /**
     * The second user, who posts at the places and with the tag.
     */
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("place"));
        other = AppTestSupport.register(AppTestSupport.newNick("placeo"));
    }

    @Test
    public void feedPlaceLinkShowsRecommendedAndAllPostsThere() throws Exception {
        // A fresh place name for each run, so only the posts made below share it.
        String place = AppTestSupport.newNick("Cafe");
        long liked = AppTestSupport.post(other, "thought", "coffee", "haspoi", "true", "name", place, "location", "30.1,120.1");
        AppTestSupport.post(other, "thought", "more coffee", "haspoi", "true", "name", place, "location", "30.1,120.1");
        // My like of the first post is what puts it in the recommended section.
        AppTestSupport.call("POST", "like/" + liked, me.getUser_id(), me.getToken());

        HomeActivity home = AppTestSupport.startHome();
        // Row 0 is the newest post. Both posts carry the same place, so either row shows that
        // name.
        View row = AppTestSupport.feedRow(home, 0);
        TextView placeName = (TextView) row.findViewById(R.id.layout_poi).findViewById(R.id.poi_name);
        assertEquals(place, placeName.getText().toString());
        placeName.performClick();
        PoiDetailActivity detail = AppTestSupport.next(home, PoiDetailActivity.class);
        SimplePostHeadersAdapter grid = ReflectionHelpers.getField(detail, "adapter");
        // 3 items: the liked post once under recommended, plus both posts under all posts.
        AppTestSupport.waitFor(() -> grid.getCount() == 3);
        // recommended (the liked post), then all posts
        assertEquals(2, grid.getNumHeaders());
        assertEquals(1, grid.getCountForHeader(0));
        assertEquals(2, grid.getCountForHeader(1));
        // The liked post is item 0 because the recommended section comes first.
        assertEquals(liked, ((SimplePost) grid.getItem(0)).getPost_id());
    }

    @Test
    public void profilePlaceTileShowsOnlyThatUsersPostsThere() throws Exception {
        String place = AppTestSupport.newNick("Park");
        // Both users post at the same place, but only my post should reach the detail opened from
        // my own profile.
        long mine = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "my walk", "haspoi", "true", "name", place, "location", "31.1,121.1");
        AppTestSupport.post(other, "thought", "their walk", "haspoi", "true", "name", place, "location", "31.1,121.1");

        HomeActivity home = AppTestSupport.startHome();
        // Tab 4 is the Me tab. The wait covers both the tab's page and its places toggle coming
        // into being.
        AppTestSupport.homeTab(home, 4).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.meTab(home) != null && AppTestSupport.meTab(home).findViewById(R.id.usercenter_poi) != null);
        View meTab = AppTestSupport.meTab(home);
        meTab.findViewById(R.id.usercenter_poi).performClick();
        GridViewWithHeaderAndFooter places = (GridViewWithHeaderAndFooter) meTab.findViewById(R.id.grid_poi);
        // One tile, since my single post gives a single place.
        AppTestSupport.waitFor(() -> places.getOriginalAdapter().getCount() == 1);
        ListAdapter tiles = places.getOriginalAdapter();
        // as on screen: the grid's columns are known once it is laid out
        AppTestSupport.layout(places, 1080, 1920);
        tiles.getView(0, null, places).findViewById(R.id.img_poipostphoto).performClick();
        PoiDetailActivity detail = AppTestSupport.next(home, PoiDetailActivity.class);
        SimplePostHeadersAdapter grid = ReflectionHelpers.getField(detail, "adapter");
        // 1 item: the other user's post at the same place is left out.
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        assertEquals(mine, ((SimplePost) grid.getItem(0)).getPost_id());
    }

    @Test
    public void tagLinkInThoughtShowsPostsWithTag() throws Exception {
        String tag = AppTestSupport.newNick("tag");
        // This post carries the tag both in its text and as the tag parameter. The post after it
        // has no tag and is newer.
        long tagged = AppTestSupport.post(other, "thought", "a view #" + tag, "tag", tag);
        AppTestSupport.post(other, "thought", "no tag here");

        HomeActivity home = AppTestSupport.startHome();
        // Row 1 is the tagged post, the older of the two, because the newer untagged post takes
        // row 0.
        View row = AppTestSupport.feedRow(home, 1);
        // Clicks the span whose text is #tag inside the thought.
        AppTestSupport.clickSpan((TextView) row.findViewById(R.id.thought), "#" + tag);
        TagPostActivity posts = AppTestSupport.next(home, TagPostActivity.class);
        ListAdapter grid = ((GridViewWithHeaderAndFooter) posts.findViewById(R.id.grid_post)).getOriginalAdapter();
        // Only the tagged post is listed, not the untagged one.
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        assertEquals(tagged, ((SimplePost) grid.getItem(0)).getPost_id());
    }
}
