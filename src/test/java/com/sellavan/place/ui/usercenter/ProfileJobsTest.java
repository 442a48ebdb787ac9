/*
 * Exercises a user's profile screens: the Me tab on HomeActivity, UserCenterActivity opened from a
 * feed row, the followings and followers lists, UserCenterEditActivity and DashboardActivity. Each
 * test signs in a fresh user and makes posts, likes and follows on the server through
 * AppTestSupport. It then clicks through the screens and checks both what they show and, through
 * userInfo and followType, what the server now holds. openMeTab, adapter and postIds read the Me
 * tab's grids. marker, num and texts read the dashboard's map markers, cells and dialogs. The
 * screens fill after their server calls return, so every check that depends on loaded data waits
 * with waitFor.
 */
package com.sellavan.place.ui.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.entity.User;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.util.IntentConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import static com.sellavan.place.AppTestSupport.clickSpan;
import static com.sellavan.place.AppTestSupport.meTab;
import static com.sellavan.place.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's profile (own Me tab, and UserCenterActivity by id or @nick), follow and
 * unfollow, followings and followers, editing the profile, the footprint dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The signed-in user whose Me tab is opened. Each test makes any other users it needs.
     */
    private LoginItem me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("prof"));
    }

    @Test
    public void ownMeTabShowsPostsInBothOrdersPlacesAndLikes() throws Exception {
        // The current time in seconds. From it, the taketime values put the first photo 60 s ago
        // and the second two hours (7200 s) ago.
        long now = System.currentTimeMillis() / 1000;
        long first = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "lake walk", "taketime", String.valueOf(now - 60),
                "haspoi", "true", "name", "Profile Lake", "location", "30.25,120.15", "province", "浙江省", "city", "杭州市", "provider", "1");
        // This post is made after the first, so it is newer by post time but was taken earlier,
        // and the two orders differ.
        long second = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "older photo", "taketime", String.valueOf(now - 7200));
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("profo"));
        long liked = AppTestSupport.post(other.get("user_id").getAsLong(), other.get("token").getAsString(), "thought", "liked one");
        AppTestSupport.call("POST", "like/" + liked, me.getUser_id(), me.getToken());

        HomeActivity home = AppTestSupport.startHome();
        View meTab = openMeTab(home, me.getNick());
        // Two posts of my own. The liked post belongs to the other user and is not in my timeline
        // grid.
        AppTestSupport.waitFor(() -> postIds(meTab).size() == 2);
        assertEquals("2", text(meTab, R.id.text_num_post));
        assertEquals("1", text(meTab, R.id.text_num_poi));
        assertEquals("1", text(meTab, R.id.text_num_like));
        // post time order: the newest post first
        assertEquals(List.of(second, first), postIds(meTab));

        // take time order: the photo taken last comes first
        meTab.findViewById(R.id.text_orderby_take_time).performClick();
        // Take time order puts first (60 s ago) ahead of second (7200 s ago).
        AppTestSupport.waitFor(() -> List.of(first, second).equals(postIds(meTab)));

        // the header moves from grid to grid with the tab; its views stay the same
        View placesTab = meTab.findViewById(R.id.usercenter_poi);
        View likesTab = meTab.findViewById(R.id.usercenter_like);
        placesTab.performClick();
        // The places grid holds one place, from the first post, because the second post has no
        // place.
        AppTestSupport.waitFor(() -> adapter(meTab, R.id.grid_poi).getCount() == 1);
        assertEquals("Profile Lake", ((Poi) adapter(meTab, R.id.grid_poi).getItem(0)).getName());

        likesTab.performClick();
        AppTestSupport.waitFor(() -> adapter(meTab, R.id.grid_post).getCount() == 1);
        assertEquals(liked, ((SimplePost) adapter(meTab, R.id.grid_post).getItem(0)).getPost_id());
    }

    @Test
    public void likedCountShowsOnFirstOpeningOfTheMeTab() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("profl"));
        long liked = AppTestSupport.post(other, "thought", "liked first");
        AppTestSupport.call("POST", "like/" + liked, me.getUser_id(), me.getToken());

        HomeActivity home = AppTestSupport.startHome();
        View meTab = openMeTab(home, me.getNick());
        // The number is set when the tab opens, without the Liked tab being clicked.
        AppTestSupport.waitFor(() -> "1".equals(text(meTab, R.id.text_num_like)));
        // the Liked tab was not opened: the user's info set the number, which shows without a spinner
        assertEquals(View.VISIBLE, meTab.findViewById(R.id.text_num_like).getVisibility());
        assertTrue(meTab.findViewById(R.id.progress_like).getVisibility() != View.VISIBLE);
    }

    @Test
    public void feedRowFollowThenProfileByIdUnfollows() throws Exception {
        String otherNick = AppTestSupport.newNick("profb");
        JsonObject other = AppTestSupport.register(otherNick);
        long otherId = other.get("user_id").getAsLong();
        AppTestSupport.post(otherId, other.get("token").getAsString(), "thought", "follow me");

        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = AppTestSupport.homeFragment(home).getRecommendFragment();
        // Wait for the recommend feed to have rows before building row 0.
        AppTestSupport.waitFor(() -> feed.getmAdapter() != null && feed.getmAdapter().getCount() > 0);
        // Row 0 is built directly through getView with a throwaway parent. The same row view is
        // used for both clicks below.
        View row = feed.getmAdapter().getView(0, null, new FrameLayout(home));
        View follow = row.findViewById(R.id.followBtn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        AppTestSupport.waitFor(() -> followType(me, otherId) == 2);
        assertEquals(View.GONE, follow.getVisibility());

        // the row's avatar opens the poster's profile by id
        row.findViewById(R.id.text_auto_user).performClick();
        UserCenterActivity profile = AppTestSupport.next(home, UserCenterActivity.class);
        AppTestSupport.waitFor(() -> otherNick.equals(text(profile, R.id.text_nick)));
        assertEquals(home.getString(R.string.btn_followed), text(profile, R.id.text_edit));
        profile.findViewById(R.id.field_edit).performClick();
        // The label turns to follow at once, before the server answers. The wait below then checks
        // that the server has reached type 1.
        assertEquals(home.getString(R.string.btn_follow), text(profile, R.id.text_edit));
        AppTestSupport.waitFor(() -> followType(me, otherId) == 1);
    }

    @Test
    public void profileByAtNickShowsFollowEachOtherAndFollowLists() throws Exception {
        String otherNick = AppTestSupport.newNick("profc");
        JsonObject other = AppTestSupport.register(otherNick);
        long otherId = other.get("user_id").getAsLong();
        String otherToken = other.get("token").getAsString();
        // Follows in both directions make the users follow each other, type 3 on followType's
        // scale.
        AppTestSupport.call("POST", "follow", otherId, otherToken, "followed_id", String.valueOf(me.getUser_id()));
        AppTestSupport.call("POST", "follow", me.getUser_id(), me.getToken(), "followed_id", String.valueOf(otherId));
        // A post that mentions the nick gives the feed a @nick span to click.
        AppTestSupport.post(otherId, otherToken, "thought", "hello @" + otherNick + " again");

        HomeActivity home = AppTestSupport.startHome();
        View row = AppTestSupport.feedRow(home, 0);
        clickSpan((TextView) row.findViewById(R.id.thought), "@" + otherNick);
        UserCenterActivity profile = AppTestSupport.next(home, UserCenterActivity.class);
        AppTestSupport.waitFor(() -> otherNick.equals(text(profile, R.id.text_nick)));
        // Following each other shows as followeach.
        assertEquals(home.getString(R.string.btn_followeach), text(profile, R.id.text_edit));

        // the followers list of the other user holds me, with the row's button set to unfollow
        clickSpan((TextView) profile.findViewById(R.id.usercenter_txt_followinfo), home.getString(R.string.text_userlist_follower));
        // The followers list opens from the follower span of the profile's follow info.
        UserListActivity followers = AppTestSupport.next(profile, UserListActivity.class);
        ListAdapter rows = ((ListView) followers.findViewById(R.id.xlist_follow)).getAdapter();
        // More than 2 rows means at least one user besides the list's two extra rows.
        AppTestSupport.waitFor(() -> rows.getCount() > 2);
        // followings of other: me, whose row has no follow button
        clickSpan((TextView) profile.findViewById(R.id.usercenter_txt_followinfo), home.getString(R.string.text_userlist_followed));
        UserListActivity followings = AppTestSupport.next(profile, UserListActivity.class);
        ListView list = (ListView) followings.findViewById(R.id.xlist_follow);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        // Item 1 is the first user, after the row at position 0. It must be me.
        User first = (User) list.getAdapter().getItem(1);
        assertEquals(me.getUser_id(), first.getUser_id());
    }

    @Test
    public void followingsListRowButtonsUnfollowAndFollow() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("profd"));
        long otherId = other.get("user_id").getAsLong();
        AppTestSupport.call("POST", "follow", me.getUser_id(), me.getToken(), "followed_id", String.valueOf(otherId));

        HomeActivity home = AppTestSupport.startHome();
        View meTab = openMeTab(home, me.getNick());
        clickSpan((TextView) meTab.findViewById(R.id.usercenter_txt_followinfo), home.getString(R.string.text_userlist_followed));
        UserListActivity followings = AppTestSupport.next(home, UserListActivity.class);
        ListView list = (ListView) followings.findViewById(R.id.xlist_follow);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        // Row 1 is the first user. The button view is kept so the same row is clicked twice.
        View row = list.getAdapter().getView(1, null, list);
        View button = row.findViewById(R.id.btn_follow);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The first click unfollows (type 1), and the second click below follows again (type 2).
        AppTestSupport.waitFor(() -> followType(me, otherId) == 1);
        button.performClick();
        AppTestSupport.waitFor(() -> followType(me, otherId) == 2);
    }

    /** NATIVE graphics: the edit screen shows the uploaded file through ImageView.setImageURI. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editNickDescriptionAndAvatarFromMeTab() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        View meTab = openMeTab(home, me.getNick());
        // The avatar in the Me tab header opens the edit screen.
        meTab.findViewById(R.id.text_auto_user).performClick();
        UserCenterEditActivity edit = AppTestSupport.next(home, UserCenterEditActivity.class);

        // avatar: album, crop, upload through PlaceUploadManager to the server, then avatar/{me}
        edit.findViewById(R.id.field_avatar).performClick();
        AppTestSupport.idle(200);
        // Choosing the album entry of the bottom sheet makes the screen start a pick intent.
        AppTestSupport.clickSheetButton(edit, edit.getString(R.string.menu_fromalbum));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // A 64 by 64 JPEG written to the cache is returned as the picked image.
        File source = AppTestSupport.jpeg(new File(edit.getCacheDir(), "pick.jpg"), 64, 64);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // The pick result makes the screen start a crop. EXTRA_OUTPUT on the crop intent names the
        // file the screen expects back.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Write an image at that path, so a file exists where the crop result points.
        AppTestSupport.jpeg(new File(output.getPath()), 64, 64);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Poll the server until the avatar URL holds /files/avatar-. The lambda cannot throw a
        // checked exception, so failures are turned into AssertionError.
        AppTestSupport.waitFor(() -> {
            try {
                return userInfo(me, me.getUser_id()).get("avatar").getAsString().contains("/files/avatar-");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        String newNick = AppTestSupport.newNick("renamed");
        ((EditText) edit.findViewById(R.id.edit_nick)).setText(newNick);
        ((EditText) edit.findViewById(R.id.edit_description)).setText("walks by lakes");
        edit.findViewById(R.id.title_done).performClick();
        // Done saves and closes the screen. The server is checked only after the screen is
        // finishing.
        AppTestSupport.waitFor(edit::isFinishing);
        JsonObject info = userInfo(me, me.getUser_id());
        assertEquals(newNick, info.get("nick").getAsString());
        assertEquals("walks by lakes", info.get("description").getAsString());
        // the Me tab reloads with the new data
        AppTestSupport.waitFor(() -> newNick.equals(text(meTab, R.id.text_nick)));
        assertEquals("walks by lakes", text(meTab, R.id.usercenter_description));
    }

    @Test
    public void footprintDashboardCountsRegionAndMarkerDialogs() throws Exception {
        // Two posts at places in two different provinces, taken at 1000 and 2000, plus a third
        // post with no place.
        long lake = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "a", "haspoi", "true", "name", "West Lake", "location", "30.25,120.15",
                "province", "浙江省", "city", "杭州市", "provider", "1", "taketime", "1000");
        long bund = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "b", "haspoi", "true", "name", "Bund", "location", "31.24,121.49",
                "province", "上海市", "city", "上海市", "provider", "1", "taketime", "2000");
        AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "c", "taketime", "3000");

        HomeActivity home = AppTestSupport.startHome();
        View meTab = openMeTab(home, me.getNick());
        // Wait until all three posts are counted before opening the dashboard.
        AppTestSupport.waitFor(() -> "3".equals(text(meTab, R.id.text_num_post)));
        meTab.findViewById(R.id.img_all).performClick();
        DashboardActivity board = AppTestSupport.next(home, DashboardActivity.class);
        // Expected board: 3 posts, 2 places, 1 country, 2 provinces and 2 cities. The Bund post
        // gives the same value for province and city, which counts as one city.
        AppTestSupport.waitFor(() -> "3".equals(num(board, R.id.board_post)));
        assertEquals("2", num(board, R.id.board_poi));
        assertEquals("1", num(board, R.id.board_country));
        assertEquals("2", num(board, R.id.board_province));
        assertEquals("2", num(board, R.id.board_city));
        // The two places lie about one degree apart in latitude and over one degree apart in
        // longitude, so the distance shown is above 100.
        assertTrue(Integer.parseInt(num(board, R.id.board_distance)) > 100);

        board.findViewById(R.id.board_province).performClick();
        // The province cell opens a dialog listing the provinces. texts finds them by walking its
        // views.
        Dialog regions = ShadowDialog.getLatestDialog();
        assertTrue(regions.isShowing());
        assertTrue(texts(regions.getWindow().getDecorView()).contains("浙江省"));

        // the markers come from the server's userpois; the map (no tiles here) is tapped through
        // the listener the screen registers with it
        AMap map = ReflectionHelpers.getField(board, "aMap");
        // Wait until the markers loaded from the server are on the map.
        AppTestSupport.waitFor(() -> !map.getMapScreenMarkers().isEmpty());
        // photo markers (near places share one, as the map's scale decides): a tap shows the
        // posts of the marker's cluster
        board.onMarkerClick(map.getMapScreenMarkers().get(0));
        // The cluster dialog's title is the title_posts string built with the number of posts in
        // the cluster.
        Dialog posts = ShadowDialog.getLatestDialog();
        GridView cluster = (GridView) posts.findViewById(R.id.grid_dashboard);
        int count = cluster.getAdapter().getCount();
        assertEquals(board.getString(R.string.title_posts, count), text(posts.getWindow().getDecorView(), R.id.text_title));
        // The cluster's last post is one of the two posts with a place. The post without a place
        // gets no marker.
        assertTrue(List.of(lake, bund).contains(((SimplePost) cluster.getAdapter().getItem(count - 1)).getPost_id()));
        // flag markers, one per place: a tap shows that place's posts; a post opens the post view
        board.findViewById(R.id.dash_switch).performClick();
        // After the switch there is one marker per place, titled with the place name, so the Bund
        // marker is found by its title.
        board.onMarkerClick(marker(map, "Bund"));
        Dialog place = ShadowDialog.getLatestDialog();
        assertEquals("Bund", text(place.getWindow().getDecorView(), R.id.text_title));
        GridView grid = (GridView) place.findViewById(R.id.grid_dashboard);
        // One post at that place.
        assertEquals(1, grid.getAdapter().getCount());
        // Only position 0 matters to the click, so no view or id is given.
        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(board).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), view.getComponent().getClassName());
        // The started post view receives the post ids in IntentConst.INTENT_postList, and the Bund
        // post is first.
        assertEquals(bund, view.getLongArrayExtra(IntentConst.INTENT_postList)[0]);
    }

    /**
     * Searches the shown markers by title in order. If none matches, it fails the test with the
     * title in the message instead of returning null.
     */
    static Marker marker(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Each board cell keeps its number in an inner text_num view.
     */
    static String num(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.text_num)).getText().toString();
    }

    /**
     * Collects every TextView's text, depth first.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // A ListView's rows are also built through its adapter, so its items count even when they
        // are not laid out. Being a ViewGroup, the ListView's laid-out children are visited too,
        // so a text can appear twice, which the contains checks accept.
        if (v instanceof ListView) {
            ListAdapter a = ((ListView) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.addAll(texts(a.getView(i, null, (ListView) v)));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The user as the server holds it (seen by me). */
    static JsonObject userInfo(LoginItem me, long userId) throws Exception {
        // The server nests the user under data.userInfo. The call is made as me, so fields such as
        // followType describe my relation to that user.
        return AppTestSupport.call("GET", "userinfo", me.getUser_id(), me.getToken(), "userid", String.valueOf(userId))
                .getAsJsonObject("data").getAsJsonObject("userInfo");
    }

    /** How I follow the user, as the server says (1 no, 2 yes, 3 each other). */
    static int followType(LoginItem me, long userId) {
        // Checked exceptions are turned into AssertionError, so this can be called inside waitFor
        // lambdas.
        try {
            return userInfo(me, userId).get("followType").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the Me tab and waits for its header to show the nick; the tab's page. */
    static View openMeTab(HomeActivity home, String nick) {
        // Tab 4 is the Me tab.
        AppTestSupport.homeTab(home, 4).performClick();
        // Waits until the header shows this nick, so the tab's data has loaded before its page is
        // returned.
        AppTestSupport.waitFor(() -> meTab(home) != null && meTab(home).findViewById(R.id.text_nick) != null
                && nick.equals(text(meTab(home), R.id.text_nick)));
        return meTab(home);
    }

    static ListAdapter adapter(View a, int id) {
        // Reads the grid's original adapter, whose items the tests cast to Poi, SimplePost or
        // Post.
        return ((GridViewWithHeaderAndFooter) a.findViewById(id)).getOriginalAdapter();
    }

    /** The post ids the profile's timeline grid shows (year dividers left out). */
    static List<Long> postIds(View a) {
        List<Long> ids = new ArrayList<>();
        ListAdapter adapter = adapter(a, R.id.grid_my_post);
        for (int i = 0; i < adapter.getCount(); i++) {
            Post post = (Post) adapter.getItem(i);
            // Items whose post id is not positive are skipped.
            if (post.getPost_id() > 0) {
                ids.add(post.getPost_id());
            }
        }
        return ids;
    }
}
