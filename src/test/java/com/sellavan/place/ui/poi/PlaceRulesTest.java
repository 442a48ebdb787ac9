/*
 * Checks which sections PoiDetailActivity builds, depending on how it is opened. It is opened once
 * from a row of the Me tab's timeline and once from the Me tab's place tile. Both openings use the
 * same liked post of mine, so any difference comes from the route and not from the data. header
 * reads a section's title by building that section's header view.
 */
package com.sellavan.place.ui.poi;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.adapter.SimplePostHeadersAdapter;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * The place screen's rule: without a userId it shows the place's recommended and latest posts
 * under two headers; with a userId only that user's posts there, under the latest header alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {

    @Before
    public void setUp() throws Exception {
        // No users are made here, because the test creates its own.
        AppTestSupport.reset();
    }

    @Test
    public void placeRecommendsOnlyWithoutUserId() throws Exception {
        LoginItem me = AppTestSupport.signIn(AppTestSupport.newNick("prule"));
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("pruleo"));
        String place = AppTestSupport.newNick("Pier");
        // My post at the place, which the other user likes below.
        long mine = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "my pier", "haspoi", "true", "name", place, "location", "22.28,114.16");
        AppTestSupport.post(other, "thought", "their pier",
                "haspoi", "true", "name", place, "location", "22.28,114.16");
        // The like makes my post the recommended one when the view is not filtered.
        AppTestSupport.call("POST", "like/" + mine, AppTestSupport.userId(other), AppTestSupport.token(other));

        HomeActivity home = AppTestSupport.startHome();
        AppTestSupport.homeTab(home, 4).performClick();
        // Wait until my one post is in the timeline grid, so its row can be built.
        AppTestSupport.waitFor(() -> AppTestSupport.meTab(home) != null && AppTestSupport.meTab(home).findViewById(R.id.grid_my_post) != null
                && ((GridViewWithHeaderAndFooter) AppTestSupport.meTab(home).findViewById(R.id.grid_my_post)).getOriginalAdapter().getCount() == 1);
        View meTab = AppTestSupport.meTab(home);

        // the timeline row's place: no userId, the place's recommended and latest posts
        View row = ((GridViewWithHeaderAndFooter) meTab.findViewById(R.id.grid_my_post)).getOriginalAdapter().getView(0, null, new FrameLayout(home));
        row.findViewById(R.id.text_poi).performClick();
        PoiDetailActivity all = AppTestSupport.next(home, PoiDetailActivity.class);
        // The map is shown in this view.
        assertEquals(View.VISIBLE, all.findViewById(R.id.map).getVisibility());
        SimplePostHeadersAdapter grid = ReflectionHelpers.getField(all, "adapter");
        // 3 items: my post under recommended, plus both posts under latest.
        AppTestSupport.waitFor(() -> grid.getCount() == 3);
        assertEquals(2, grid.getNumHeaders());
        assertEquals(all.getString(R.string.grid_title_recommend), header(grid, 0));
        assertEquals(all.getString(R.string.grid_tilte_latest), header(grid, 1));
        // Item 0, the recommended one, is mine because of the like.
        assertEquals(mine, ((SimplePost) grid.getItem(0)).getPost_id());

        // my places tile: my userId, only my post, under the latest header though it is liked
        meTab.findViewById(R.id.usercenter_poi).performClick();
        GridViewWithHeaderAndFooter places = (GridViewWithHeaderAndFooter) meTab.findViewById(R.id.grid_poi);
        AppTestSupport.waitFor(() -> places.getOriginalAdapter().getCount() == 1);
        // Lay the grid out before building the tile, so the grid knows its columns.
        AppTestSupport.layout(places, 1080, 1920);
        places.getOriginalAdapter().getView(0, null, places).findViewById(R.id.img_poipostphoto).performClick();
        PoiDetailActivity own = AppTestSupport.next(home, PoiDetailActivity.class);
        SimplePostHeadersAdapter ownGrid = ReflectionHelpers.getField(own, "adapter");
        // 1 item: the other user's post at the same place is left out.
        AppTestSupport.waitFor(() -> ownGrid.getCount() == 1);
        // Only one header, even though the post is liked.
        assertEquals(1, ownGrid.getNumHeaders());
        assertEquals(own.getString(R.string.grid_tilte_latest), header(ownGrid, 0));
        assertEquals(mine, ((SimplePost) ownGrid.getItem(0)).getPost_id());
    }

    /**
     * Builds a fresh header view for the section and returns its title text. A null convertView
     * and parent are passed because only the text is read.
     */
    static String header(SimplePostHeadersAdapter grid, int position) {
        return ((TextView) grid.getHeaderView(position, null, null).findViewById(R.id.cell_grid_title)).getText().toString();
    }
}
