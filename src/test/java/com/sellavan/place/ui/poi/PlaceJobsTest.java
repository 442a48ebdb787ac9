package com.sellavan.place.ui.poi;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.ui.tag.TagPostActivity;
import com.sellavan.place.ui.usercenter.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * J31 a place's detail (recommended and all posts; with a userId, that user's posts there) and
 * J34 the posts with a #tag, reached from a feed row and the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

    private LoginItem me;
    private long otherId;
    private String otherToken;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("place"));
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("placeo"));
        otherId = other.get("user_id").getAsLong();
        otherToken = other.get("token").getAsString();
    }

    @Test
    public void feedPlaceLinkShowsRecommendedAndAllPostsThere() throws Exception {
        String place = AppTestSupport.newNick("Cafe");
        long liked = AppTestSupport.post(otherId, otherToken, "thought", "coffee", "haspoi", "true", "name", place, "location", "30.1,120.1");
        AppTestSupport.post(otherId, otherToken, "thought", "more coffee", "haspoi", "true", "name", place, "location", "30.1,120.1");
        AppTestSupport.call("POST", "like/" + liked, me.getUser_id(), me.getToken());

        HomeActivity home = AppTestSupport.startHome();
        View row = feedRow(home);
        TextView placeName = (TextView) row.findViewById(R.id.layout_poi).findViewById(R.id.poi_name);
        assertEquals(place, placeName.getText().toString());
        placeName.performClick();
        PoiDetailActivity detail = AppTestSupport.next(home, PoiDetailActivity.class);
        SimplePostHeadersAdapter grid = (SimplePostHeadersAdapter) field(detail, "adapter");
        AppTestSupport.waitFor(() -> grid.getCount() == 3);
        // recommended (the liked post), then all posts
        assertEquals(2, grid.getNumHeaders());
        assertEquals(1, grid.getCountForHeader(0));
        assertEquals(2, grid.getCountForHeader(1));
        assertEquals(liked, ((SimplePost) grid.getItem(0)).getPost_id());
    }

    @Test
    public void profilePlaceTileShowsOnlyThatUsersPostsThere() throws Exception {
        String place = AppTestSupport.newNick("Park");
        long mine = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "my walk", "haspoi", "true", "name", place, "location", "31.1,121.1");
        AppTestSupport.post(otherId, otherToken, "thought", "their walk", "haspoi", "true", "name", place, "location", "31.1,121.1");

        HomeActivity home = AppTestSupport.startHome();
        ((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(4).performClick();
        AppTestSupport.waitFor(() -> meTab(home) != null && meTab(home).findViewById(R.id.usercenter_poi) != null);
        View meTab = meTab(home);
        meTab.findViewById(R.id.usercenter_poi).performClick();
        GridViewWithHeaderAndFooter places = (GridViewWithHeaderAndFooter) meTab.findViewById(R.id.grid_poi);
        AppTestSupport.waitFor(() -> places.getOriginalAdapter().getCount() == 1);
        ListAdapter tiles = places.getOriginalAdapter();
        // as on screen: the grid's columns are known once it is laid out
        places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        places.layout(0, 0, 1080, 1920);
        tiles.getView(0, null, places).findViewById(R.id.img_poipostphoto).performClick();
        PoiDetailActivity detail = AppTestSupport.next(home, PoiDetailActivity.class);
        SimplePostHeadersAdapter grid = (SimplePostHeadersAdapter) field(detail, "adapter");
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        assertEquals(mine, ((SimplePost) grid.getItem(0)).getPost_id());
    }

    @Test
    public void tagLinkInThoughtShowsPostsWithTag() throws Exception {
        String tag = AppTestSupport.newNick("tag");
        long tagged = AppTestSupport.post(otherId, otherToken, "thought", "a view #" + tag, "tag", tag);
        AppTestSupport.post(otherId, otherToken, "thought", "no tag here");

        HomeActivity home = AppTestSupport.startHome();
        View row = feedRow(home, 1);
        Spanned thought = (Spanned) ((TextView) row.findViewById(R.id.thought)).getText();
        int at = thought.toString().indexOf("#" + tag);
        thought.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(row);
        TagPostActivity posts = AppTestSupport.next(home, TagPostActivity.class);
        ListAdapter grid = ((GridViewWithHeaderAndFooter) posts.findViewById(R.id.grid_post)).getOriginalAdapter();
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        assertEquals(tagged, ((SimplePost) grid.getItem(0)).getPost_id());
    }

    static View feedRow(HomeActivity home, int... position) {
        RecommendFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                feed = ((HomeFragment) f).getRecommendFragment();
            }
        }
        RecommendFragment list = feed;
        AppTestSupport.waitFor(() -> list.getmAdapter() != null && list.getmAdapter().getCount() > 1);
        View row = list.getmAdapter().getView(position.length > 0 ? position[0] : 0, null, new FrameLayout(home));
        // on screen, the row shortens its thought and sets its links
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(row);
        AppTestSupport.idle(200);
        return row;
    }

    static View meTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment) {
                return f.getView();
            }
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
