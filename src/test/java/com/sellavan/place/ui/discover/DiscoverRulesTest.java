/*
 * Checks two rules by driving the app under Robolectric. Discover keeps only banner types 1 and 2
 * from the server's list, pads them for an endless pager and shows one dot per kept banner. Each
 * search tab shows its own hint line in place of its list, both before a search and when a search
 * finds nothing. It borrows openDiscover, tabPage, listView and tabList from DiscoverJobsTest and
 * adds waitForHint and hint, which poll a tab's hint TextView.
 */
package com.sellavan.place.ui.discover;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Banner;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules Discover and search rest on: only banner types 1 (topic) and 2 (subject) are kept,
 * and each search tab asks for its own type and shows its own hint when nothing is found.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signIn(AppTestSupport.newNick("drule"));
    }

    @Test
    public void bannersOfOtherTypesAreDropped() throws Exception {
        // the server's banners: a topic, a subject and a type 3 the app has no screen for
        assertEquals(3, AppTestSupport.call("GET", "bannerlist", 0, null).getAsJsonObject("data").getAsJsonArray("bannerList").size());

        // The server reports 3 banners, and the app must end up with 2 of them.
        HomeActivity home = AppTestSupport.startHome();
        DiscoverFragment discover = DiscoverJobsTest.openDiscover(home);
        LinearLayout dots = (LinearLayout) ReflectionHelpers.getField(discover, "dotGroup");
        // Dots are added once the banners load, so waiting for any dot and then expecting exactly
        // 2 shows the type 3 banner got none.
        AppTestSupport.waitFor(() -> dots.getChildCount() > 0);
        assertEquals(2, dots.getChildCount());
        // kept in order, padded at both ends for the endless pager
        List<Integer> types = new ArrayList<>();
        // bannerItems is the pager's backing list, read by reflection.
        for (Object banner : (List<?>) ReflectionHelpers.getField(discover, "bannerItems")) {
            types.add(((Banner) banner).getBannerType());
        }
        // Kept order is topic (1), then subject (2); a copy of the last is put in front and a copy
        // of the first at the end, giving 2, 1, 2, 1.
        assertEquals(List.of(2, 1, 2, 1), types);
    }

    @Test
    public void searchTabsAskForTheirTypeAndHintWhenNothingIsFound() throws Exception {
        String key = AppTestSupport.newNick("zh");
        JsonObject user = AppTestSupport.register(key);
        String place = AppTestSupport.newNick("zp");
        // The post is made with the new user's own id and token and puts a place named with
        // another fresh nick on the server.
        AppTestSupport.post(user.get("user_id").getAsLong(), user.get("token").getAsString(), "thought", "here",
                "haspoi", "true", "name", place, "location", "-41.3,174.8");

        HomeActivity home = AppTestSupport.startHome();
        DiscoverJobsTest.openDiscover(home).getView().findViewById(R.id.field_search).performClick();
        SearchActivity search = AppTestSupport.next(home, SearchActivity.class);
        // Before any search, the users tab shows its default hint.
        AppTestSupport.waitFor(() -> hint(search, SearchUserFragment.class) != null);
        assertEquals(search.getString(R.string.hint_search_user), hint(search, SearchUserFragment.class).getHint().toString());

        // a place name: the users tab finds nobody
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        edit.setText(place);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A place name matches no nick, so the users tab swaps its list for the no-user hint.
        waitForHint(search, SearchUserFragment.class, R.string.hint_no_user);

        // a nick: the users tab finds it, the tags and places tabs find nothing
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListAdapter users = DiscoverJobsTest.tabList(search, SearchUserFragment.class);
        AppTestSupport.waitFor(() -> users.getCount() > 2);
        assertEquals(user.get("user_id").getAsLong(), ((User) users.getItem(1)).getUser_id());
        ViewGroup tabs = (ViewGroup) search.findViewById(R.id.indicator_search);
        tabs.getChildAt(1).performClick();
        // Opened after a search for the nick, the tags and places tabs use the same key and find
        // nothing: the post has no tag and its place has a different name.
        waitForHint(search, SearchTagFragment.class, R.string.hint_no_tag);
        tabs.getChildAt(0).performClick();
        waitForHint(search, SearchPoiFragment.class, R.string.hint_no_poi);

        // the place name again: the places tab finds the place
        edit.setText(place);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListAdapter places = DiscoverJobsTest.tabList(search, SearchPoiFragment.class);
        // 3 entries are the one place at index 1 plus the two extra entries around it.
        AppTestSupport.waitFor(() -> places.getCount() == 3);
        assertEquals(place, ((Poi) places.getItem(1)).getName());
    }

    static void waitForHint(SearchActivity search, Class<?> tab, int hint) {
        // Resolved once, outside the lambda, so every poll compares against the same string.
        String expected = search.getString(hint);
        // String.valueOf turns a null hint into text, so the comparison cannot throw while the tab
        // is still filling.
        AppTestSupport.waitFor(() -> hint(search, tab) != null && hint(search, tab).getVisibility() == View.VISIBLE
                && expected.equals(String.valueOf(hint(search, tab).getHint())));
        // Once the hint shows, the tab's list must be GONE: the hint takes the list's place rather
        // than sitting above it.
        assertEquals(View.GONE, DiscoverJobsTest.listView(search, tab).getVisibility());
    }

    /** The hint line of a search tab. */
    static TextView hint(SearchActivity search, Class<?> tab) {
        View page = DiscoverJobsTest.tabPage(search, tab);
        return page == null ? null : (TextView) page.findViewById(R.id.text_searchlist_hint);
    }
}
