/*
 * Drives the Discover tab and the screens it opens through Robolectric, against the server at
 * AppTestSupport.SERVER. Each test resets, signs one user in and registers another who posts. It
 * then taps views the way a person would and polls adapters or private fields until the
 * asynchronous loads land. DiscoverRulesTest reuses the static helpers: openTopic goes through
 * openDiscover, and tabPage, listView and tabList walk the search activity's fragments and their
 * child fragments to reach one tab's list. Private fields are read by name with ReflectionHelpers,
 * so renaming them in the app breaks these tests at run time rather than at compile time.
 */
package com.sellavan.place.ui.discover;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.entity.User;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.PhotoPickActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.poi.AreaAllPostActivity;
import com.sellavan.place.ui.poi.AreaDetailActivity;
import com.sellavan.place.util.Keeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover (banners, nearby places, explore grid), a topic, a subject page and its
 * share, search of places and areas, tags and users, and an area with all its posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    private LoginItem me;
    /**
     * A second account registered through the server; its posts are what the signed-in viewer
     * finds on the screens under test.
     */
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, and each account then gets its own nick from newNick with a distinct
        // prefix, so the viewer and the poster never share a name.
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("disc"));
        other = AppTestSupport.register(AppTestSupport.newNick("disco"));
    }

    @Test
    public void discoverShowsBannersNearbyPlacesAndExploreGridThatLoadsMore() throws Exception {
        // 21 posts is one more than the 20 the explore grid's first page holds, as the wait for
        // exactly 20 below shows, so a second page exists for the footer load.
        for (int i = 0; i < 21; i++) {
            // Each post carries a place close to the device location set next, so the nearby strip
            // in the header has places to show.
            AppTestSupport.post(other, "thought", "explore " + i, "haspoi", "true", "name", "Near " + i, "location", "-34.6,-58.4");
        }
        // the device knows where it is (near the posts' places)
        AppTestSupport.location(-34.61, -58.41);
        HomeActivity home = AppTestSupport.startHome();
        DiscoverFragment discover = openDiscover(home);
        // the two seed banners (topic and subject), padded for the endless pager
        ViewPager banners = (ViewPager) ReflectionHelpers.getField(discover, "viewpage_subject");
        // Two banners padded at both ends for the endless pager make 4 pages, so a count of 4 is
        // the sign the banner list has loaded.
        AppTestSupport.waitFor(() -> banners.getAdapter().getCount() == 4);
        // the header (banners, nearby places strip) sits in the explore grid
        View header = (View) ReflectionHelpers.getField(discover, "headView");
        // The nearby strip stays hidden until its places arrive, so its visibility is what signals
        // that the location-based load finished.
        AppTestSupport.waitFor(() -> header.findViewById(R.id.field_nearby).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, header.findViewById(R.id.field_subject).getVisibility());
        assertTrue(((android.widget.GridView) header.findViewById(R.id.field_nearby).findViewById(R.id.thumbnailGrid)).getAdapter().getCount() > 0);

        GridViewWithHeaderAndFooter explore = (GridViewWithHeaderAndFooter) discover.getView().findViewById(R.id.grid_chosenphotos);
        // getOriginalAdapter is the grid's own adapter, not the one that wraps the header, so its
        // count is posts only: exactly 20 for one full page.
        AppTestSupport.waitFor(() -> explore.getOriginalAdapter() != null && explore.getOriginalAdapter().getCount() == 20);
        // Calling the footer callback directly with null asks for the next page without needing a
        // scroll gesture.
        discover.onFooterRefresh(null);
        // With 21 posts, page two adds at least the 21st, so the count must pass 20.
        AppTestSupport.waitFor(() -> explore.getOriginalAdapter().getCount() > 20);

        // the explore section's refresh icon shows the first page again, each post once
        header.findViewById(R.id.img_refresh).performClick();
        // The refresh is over once the private isChosenRefresh flag drops back to false; it is
        // polled by reflection.
        AppTestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getField(discover, "isChosenRefresh"));
        // Exactly 20 after holding more than 20 shows the refresh replaced the list with page one
        // rather than appending page one to what was there.
        assertEquals(20, explore.getOriginalAdapter().getCount());
    }

    @Test
    public void topicBannerOpensTopicInBothModesAndJoinsWithPhoto() throws Exception {
        // The tag field is what files the post under the sunset topic that the first banner opens.
        AppTestSupport.post(other, "thought", "evening #sunset", "tag", "sunset");
        HomeActivity home = AppTestSupport.startHome();
        TopicDetailActivity topic = openTopic(home);
        TopicDetailActivityFragment fragment = (TopicDetailActivityFragment) topic.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // gridItems is the fragment's backing list, read by reflection once; the same list object
        // is then polled as loads fill it.
        java.util.List<?> grid = (java.util.List<?>) ReflectionHelpers.getField(fragment, "gridItems");
        AppTestSupport.waitFor(() -> grid.size() >= 1);
        // The expected title is the seeded topic's name, not the lowercase tag written in the
        // post.
        assertEquals("Sunset 日落", ((android.widget.TextView) topic.findViewById(R.id.text_title)).getText().toString());

        // list mode: full posts
        topic.findViewById(R.id.img_list).performClick();
        ListView list = (ListView) topic.findViewById(R.id.xlist_post);
        // The list adapter exists only once list mode has loaded, so it is null-checked before its
        // count is polled.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

        // join: a photo from the album, with the topic's tag kept for the post
        RoboMenu menu = new RoboMenu(topic);
        topic.getMenuInflater().inflate(R.menu.menu_take_photo, menu);
        MenuItem album = menu.findItem(R.id.menu_fromalbum);
        fragment.onContextItemSelected(album);
        // The topic's tag must already be stored by the time the picker starts, so the post made
        // after picking can carry it.
        assertEquals("sunset", Keeper.readPhotoTag());
        assertEquals(PhotoPickActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingATopicGridDownHoldsEachPostOnceNewestFirst() throws Exception {
        AppTestSupport.post(other, "thought", "first #sunset", "tag", "sunset");
        HomeActivity home = AppTestSupport.startHome();
        TopicDetailActivity topic = openTopic(home);
        TopicDetailActivityFragment fragment = (TopicDetailActivityFragment) topic.getSupportFragmentManager().findFragmentById(R.id.fragment);
        java.util.List<SimplePost> grid = ReflectionHelpers.getField(fragment, "gridItems");
        // Waiting for isWorking to be false as well as for a row means the first load is over, so
        // the refresh below cannot overlap it.
        AppTestSupport.waitFor(() -> grid.size() >= 1 && !fragment.isWorking);
        long newest = AppTestSupport.post(other, "thought", "second #sunset", "tag", "sunset");

        // A header refresh with null reloads page one; the newer post must come first without the
        // older one appearing twice.
        fragment.onHeaderRefresh(null);
        AppTestSupport.waitFor(() -> !fragment.isWorking && grid.get(0).getPost_id() == newest);
        // The count of distinct ids equals the size, so no post appears twice after the pull-down
        // merges new rows with the old.
        assertEquals(grid.size(), grid.stream().mapToLong(SimplePost::getPost_id).distinct().count());
    }

    @Test
    public void topicGridComesBackAtItsFirstPageAfterTheList() throws Exception {
        // One full page of 20 plus one more, so the footer load brings in a 21st post.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.post(other, "thought", "sky " + i + " #sunset", "tag", "sunset");
        }
        HomeActivity home = AppTestSupport.startHome();
        TopicDetailActivity topic = openTopic(home);
        TopicDetailActivityFragment fragment = (TopicDetailActivityFragment) topic.getSupportFragmentManager().findFragmentById(R.id.fragment);
        java.util.List<SimplePost> grid = ReflectionHelpers.getField(fragment, "gridItems");
        AppTestSupport.waitFor(() -> grid.size() == 20 && !fragment.isWorking);
        fragment.onFooterRefresh(null);
        AppTestSupport.waitFor(() -> grid.size() > 20 && !fragment.isWorking);

        // Switching to list mode and back must restart the grid at page one, so the post that page
        // two added is dropped and 20 remain.
        topic.findViewById(R.id.img_list).performClick();
        AppTestSupport.waitFor(() -> !fragment.isWorking);
        topic.findViewById(R.id.img_grid).performClick();
        AppTestSupport.waitFor(() -> !fragment.isWorking);
        assertEquals(20, grid.size());
    }

    @Test
    public void subjectBannerLoadsItsPageAndShares() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        DiscoverFragment discover = openDiscover(home);
        ViewPager banners = (ViewPager) ReflectionHelpers.getField(discover, "viewpage_subject");
        AppTestSupport.waitFor(() -> banners.getAdapter().getCount() == 4);
        // Position 2 of the padded pager is the subject banner; with the padded order 2, 1, 2, 1
        // asserted in DiscoverRulesTest, position 1 is the topic.
        View banner = (View) banners.getAdapter().instantiateItem(banners, 2);
        banner.findViewById(R.id.img_banner).performClick();
        SubjectWebViewActivity subject = AppTestSupport.next(home, SubjectWebViewActivity.class);
        WebView web = AppTestSupport.find(subject.getWindow().getDecorView(), WebView.class);
        // The WebView loads asynchronously, so the last loaded URL is polled until it is set.
        AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL is built on the server base with the subject's id 1.
        assertEquals(AppTestSupport.SERVER + "pages/subject/1", shadowOf(web).getLastLoadedUrl());

        subject.findViewById(R.id.img_share_subject).performClick();
        // The share button shows an AlertDialog whose list holds 5 share targets.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(5, ((android.app.AlertDialog) share).getListView().getAdapter().getCount());
    }

    @Test
    public void searchFindsUsersTagsAndPlacesAndOpensAnAreaWithAllItsPosts() throws Exception {
        // A fresh nick serves as the search key, so every match below comes from this test's data.
        String key = AppTestSupport.newNick("zq");
        JsonObject found = AppTestSupport.register(key + "user");
        // One post yields a tag, a place, a province and a city, all containing the key.
        AppTestSupport.post(other, "thought", "#" + key + "tag", "tag", key + "tag", "haspoi", "true",
                "name", key + " Tower", "location", "-45.87,170.5", "province", key + "prov", "city", key + "city", "provider", "1");
        // A second place in the same province and city, so the area later lists 2 places.
        AppTestSupport.post(other, "thought", "second", "haspoi", "true",
                "name", "Other spot", "location", "-45.88,170.49", "province", key + "prov", "city", key + "city", "provider", "1");
        // 20 more tags holding the key bring the tag matches to 21, one more than a page, so the
        // tag tab has a second page.
        for (int i = 0; i < 20; i++) {
            AppTestSupport.post(other, "thought", "#" + key + "tag" + i, "tag", key + "tag" + i);
        }

        HomeActivity home = AppTestSupport.startHome();
        DiscoverFragment discover = openDiscover(home);
        discover.getView().findViewById(R.id.field_search).performClick();
        SearchActivity search = AppTestSupport.next(home, SearchActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        edit.setText(key);
        // the users tab is open first
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListAdapter users = tabList(search, SearchUserFragment.class);
        // The found user sits at index 1, after one leading entry, so more than 2 entries means
        // the user rows have arrived.
        AppTestSupport.waitFor(() -> users.getCount() > 2);
        assertEquals(found.get("user_id").getAsLong(), ((User) users.getItem(1)).getUser_id());

        ViewGroup tabs = (ViewGroup) search.findViewById(R.id.indicator_search);
        // Child 1 of the indicator is the tags tab; its fragment is built on demand, so tabList
        // returns null until it exists.
        tabs.getChildAt(1).performClick();
        AppTestSupport.waitFor(() -> tabList(search, SearchTagFragment.class) != null && tabList(search, SearchTagFragment.class).getCount() > 2);
        // the tag tab, opened with the keyword typed, starts at page 1: its next page is the 21st tag
        XListView tagList = (XListView) listView(search, SearchTagFragment.class);
        // 22 entries are 20 tags, one full page, plus the two non-tag entries the list adds.
        AppTestSupport.waitFor(() -> tagList.getAdapter().getCount() == 22);
        // A short idle lets the list settle before the footer tap, so the tap is taken as a
        // load-more.
        AppTestSupport.idle(300);
        tagList.getmFooterView().performClick();
        AppTestSupport.waitFor(() -> tagList.getAdapter().getCount() > 22);
        // 23 is 21 tags plus the 2 extra entries: page two brings only the 21st tag, so page one
        // was not fetched a second time.
        assertEquals(23, tagList.getAdapter().getCount());

        // Child 0 of the indicator is the places tab.
        tabs.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> tabList(search, SearchPoiFragment.class) != null && tabList(search, SearchPoiFragment.class).getCount() > 3);
        ListView poiList = listView(search, SearchPoiFragment.class);
        // areas first (province, city), then places
        Object first = poiList.getAdapter().getItem(1);
        assertTrue(first instanceof Area);
        assertTrue(poiList.getAdapter().getItem(3) instanceof Poi);
        // Position 2 is the city area, since the province comes first at 1; tapping it opens that
        // area's detail.
        poiList.performItemClick(null, 2, 0);
        AreaDetailActivity area = AppTestSupport.next(search, AreaDetailActivity.class);
        ListAdapter places = ((GridViewWithHeaderAndFooter) area.findViewById(R.id.grid_poi)).getOriginalAdapter();
        // The area's grid holds both places posted in that city.
        AppTestSupport.waitFor(() -> places.getCount() == 2);

        // pulling the area down opens all its posts
        area.onHeaderRefresh(null);
        AreaAllPostActivity all = AppTestSupport.next(area, AreaAllPostActivity.class);
        ListAdapter posts = ((GridViewWithHeaderAndFooter) all.findViewById(R.id.grid_post)).getOriginalAdapter();
        // Two posts, one from each of the area's places.
        AppTestSupport.waitFor(() -> posts.getCount() == 2);
        assertTrue(posts.getItem(0) instanceof SimplePost);
    }

    /** Discover's first banner (a topic, type 1) opens its topic page. */
    static TopicDetailActivity openTopic(HomeActivity home) {
        DiscoverFragment discover = openDiscover(home);
        ViewPager banners = (ViewPager) ReflectionHelpers.getField(discover, "viewpage_subject");
        AppTestSupport.waitFor(() -> banners.getAdapter().getCount() == 4);
        // Position 1 of the padded pager is the first real banner, the topic.
        View banner = (View) banners.getAdapter().instantiateItem(banners, 1);
        banner.findViewById(R.id.img_banner).performClick();
        return AppTestSupport.next(home, TopicDetailActivity.class);
    }

    static DiscoverFragment openDiscover(HomeActivity home) {
        // Home tab 1 is Discover.
        AppTestSupport.homeTab(home, 1).performClick();
        // The fragment, its view and the search field must all exist before callers reach into
        // that view.
        AppTestSupport.waitFor(() -> discover(home) != null && discover(home).getView() != null
                && discover(home).getView().findViewById(R.id.field_search) != null);
        return discover(home);
    }

    static DiscoverFragment discover(HomeActivity home) {
        return AppTestSupport.fragment(home, DiscoverFragment.class);
    }

    /** The page of a search tab (the tab fragment's view); null before it is built. */
    static View tabPage(SearchActivity search, Class<?> tab) {
        // Search tabs are child fragments of top-level fragments, so both levels are walked, and
        // the first matching child that has a view is returned.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (tab.isInstance(child) && child.getView() != null) {
                    return child.getView();
                }
            }
        }
        // Null until the tab has been created and given a view; callers poll for that through
        // waitFor.
        return null;
    }

    static ListView listView(SearchActivity search, Class<?> tab) {
        View page = tabPage(search, tab);
        // Every search tab uses the same list id, so only the tab class decides which list is
        // returned.
        return page == null ? null : (ListView) page.findViewById(R.id.xlist_search);
    }

    static ListAdapter tabList(SearchActivity search, Class<?> tab) {
        ListView list = listView(search, tab);
        return list == null ? null : list.getAdapter();
    }
}
