/*
 * Exercises a post's actions from a home feed row, checking the row's immediate UI and then what
 * the server reports through AppTestSupport.call. Every test signs in a fresh user through
 * openHome, openFeed or signIn, which sets the field me. postAsMe and loginJson read me, so they
 * work only after that. Share and report on another's post go through the sheet opened by
 * FeedJobsTest.openPostSheet. Edit and delete need a post made with loginJson and a pullDown so
 * the feed holds it. Report and share results are read from the app's request log, which setUp
 * turns on and tearDown turns off.
 */
package com.sellavan.place.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.PhotoEditActivity;
import com.sellavan.place.ui.customerview.SlideSwitch;
import com.sellavan.place.ui.usercenter.UserListActivity;
import com.sellavan.place.ui.customerview.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.sellavan.place.AppTestSupport.clickSheetButton;
import static com.sellavan.place.AppTestSupport.homeFragment;
import static com.sellavan.place.AppTestSupport.lastLog;
import static com.sellavan.place.AppTestSupport.sheetButton;
import static com.sellavan.place.AppTestSupport.token;
import static com.sellavan.place.AppTestSupport.userId;
import static com.sellavan.place.ui.home.FeedJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Like/unlike, who liked a post, share, report, edit own post, delete own
 * post: from a feed row of the home screen, through the row's buttons and the PostUtil sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    /**
     * Signed-in user of the current test; helpers use its user_id and token as the credentials for
     * server calls.
     */
    private LoginItem me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // ShadowLog is cleared so lastLog only finds entries written during this test.
        ShadowLog.clear();
        // the app's own request log (LocationApplication turns it off), read for what a report sent
        com.sellavan.place.util.Debug.enable(true);
    }

    @org.junit.After
    public void tearDown() {
        // Turns the debug log back off, undoing setUp.
        com.sellavan.place.util.Debug.enable(false);
    }

    @Test
    public void likeThenUnlikeFromTheFeedRow() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("liked")), "thought", "like me");
        RecommendFragment feed = openFeed("liker");
        View row = rowOf(feed, FeedJobsTest.positionOf(feed, postId));
        TextView likeNum = (TextView) row.findViewById(R.id.text_likeNum);
        // A post with no likes hides its count instead of showing 0.
        assertEquals(View.GONE, likeNum.getVisibility());

        row.findViewById(R.id.likeBtn).performClick();
        // The count changes as soon as the button is tapped, before the server answers; the server
        // side is then polled through postAsMe.
        assertEquals("1", likeNum.getText().toString());
        AppTestSupport.waitFor(() -> postAsMe(postId).get("isliked").getAsInt() == 1);
        assertEquals(1, postAsMe(postId).get("like_num").getAsInt());

        row.findViewById(R.id.likeBtn).performClick();
        // A second tap takes the like back, and at zero likes the count is hidden again.
        assertEquals(View.GONE, likeNum.getVisibility());
        // The server count is polled down to 0, since the unlike request ends after the UI has
        // already changed.
        AppTestSupport.waitFor(() -> postAsMe(postId).get("like_num").getAsInt() == 0);
    }

    @Test
    public void likeCountAndLikersStayInStepWithAnEarlierLikeAndOthersLikes() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("liked")), "thought", "liked before");
        JsonObject fan = AppTestSupport.register(AppTestSupport.newNick("fan"));
        // Two likes exist before the app starts: one by another user and one by the user who signs
        // in next, so the feed opens with 2 and the post already liked.
        AppTestSupport.call("POST", "like/" + postId, userId(fan), token(fan));
        me = AppTestSupport.signIn(AppTestSupport.newNick("returner"));
        AppTestSupport.call("POST", "like/" + postId, me.getUser_id(), me.getToken());
        RecommendFragment feed = homeFragment(AppTestSupport.startHome()).getRecommendFragment();
        int at = FeedJobsTest.positionOf(feed, postId);
        View row = rowOf(feed, at);
        TextView likeNum = (TextView) row.findViewById(R.id.text_likeNum);
        // Both likes, the fan's and my earlier one, show as 2.
        assertEquals("2", likeNum.getText().toString());

        // liked in an earlier session: the first tap takes the like back, and me out of the likers
        row.findViewById(R.id.likeBtn).performClick();
        // 2 minus my earlier like leaves 1, and only the fan remains among the likers of the
        // adapter's item.
        assertEquals("1", likeNum.getText().toString());
        // The adapter item is kept, since the taps change this same object in place without a
        // reload.
        com.sellavan.place.entity.Post shown = feed.getmAdapter().getItem(at);
        assertEquals(1, shown.getLikeUserList().size());
        assertEquals(userId(fan), shown.getLikeUserList().get(0).getUser_id());
        AppTestSupport.waitFor(() -> postAsMe(postId).get("like_num").getAsInt() == 1);
        assertEquals(0, postAsMe(postId).get("isliked").getAsInt());

        // liked again: me first among the likers, here and on the server
        row.findViewById(R.id.likeBtn).performClick();
        assertEquals("2", likeNum.getText().toString());
        // Read after the second tap, the same shown object already has me back at index 0.
        assertEquals(me.getUser_id(), shown.getLikeUserList().get(0).getUser_id());
        AppTestSupport.waitFor(() -> postAsMe(postId).get("like_num").getAsInt() == 2);
        assertEquals(me.getUser_id(), postAsMe(postId).getAsJsonArray("likeUserList").get(0).getAsJsonObject().get("user_id").getAsLong());
    }

    @Test
    public void moreLikersThanAvatarsOpensWhoLikedThePost() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("popular")), "thought", "many likes");
        List<String> likers = new ArrayList<>();
        // Twelve users like the post; each nick is inserted at index 0, so likers ends newest
        // first, with the twelfth liker at the head.
        for (int i = 0; i < 12; i++) {
            String nick = AppTestSupport.newNick("fan");
            JsonObject fan = AppTestSupport.register(nick);
            AppTestSupport.call("POST", "like/" + postId, userId(fan), token(fan));
            likers.add(0, nick);
        }
        HomeActivity home = openHome("looker");
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        View row = rowOf(feed, FeedJobsTest.positionOf(feed, postId));
        View more = row.findViewById(R.id.likeMoreBtn);
        // With 12 likers the row shows the more button and the total 12 in text_like_sum.
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("12", ((TextView) row.findViewById(R.id.text_like_sum)).getText().toString());

        more.performClick();
        UserListActivity list = AppTestSupport.next(home, UserListActivity.class);
        XListView users = (XListView) list.findViewById(R.id.xlist_follow);
        AppTestSupport.waitFor(() -> AppTestSupport.count(users) == 12);
        // Data items start after the list's header views, so getHeaderViewsCount indexes the first
        // user; it must be the last to like, likers.get(0).
        com.sellavan.place.entity.User newest = (com.sellavan.place.entity.User) users.getAdapter().getItem(users.getHeaderViewsCount());
        assertEquals(likers.get(0), newest.getNick());
    }

    @Test
    public void shareFromTheMoreSheetSendsThePostLinkToTheSharePlatform() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("sharee")), "thought", "share me");
        HomeActivity home = openHome("sharer");
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        // Opens the post's more sheet from its row, then picks share by the label the app shows.
        FeedJobsTest.openPostSheet(feed, postId);
        clickSheetButton(home, home.getString(R.string.menu_share));
        AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the entry at position 1 of the platform list; the log then names WechatMoments as
        // the platform chosen.
        platforms.getListView().performItemClick(null, 1, 1);
        AppTestSupport.idle(100);
        // lastLog returns the latest entry under the Platform tag; it must name the platform and
        // carry the post's detail link with this post id.
        String shared = lastLog("Platform");
        assertTrue(shared, shared.contains("share to WechatMoments"));
        assertTrue(shared, shared.contains("post/detail?postid=" + postId));
    }

    @Test
    public void othersPostSheetOffersShareAndReportAndReportsWithAReason() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("reported")), "thought", "report me");
        HomeActivity home = openHome("reporter");
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        FeedJobsTest.openPostSheet(feed, postId);
        // Another user's post offers no edit or delete; sheetButton returns null for a label
        // absent from the sheet.
        assertTrue(sheetButton(home, home.getString(R.string.menu_edit)) == null);
        assertTrue(sheetButton(home, home.getString(R.string.menu_delete)) == null);
        clickSheetButton(home, home.getString(R.string.menu_report));
        // The short idle lets the sheet of report reasons appear before its button is looked up.
        AppTestSupport.idle(100);
        String reason = home.getString(R.string.report_post2);
        clickSheetButton(home, reason);
        AppTestSupport.idle(300);
        assertEquals(home.getString(R.string.INFO_REPORT_SUCCESS), ShadowToast.getTextOfLatestToast());
        // the stand-in keeps reports without an endpoint to read them: the request the app sent
        String sent = lastLog("Place", "report");
        // The request must carry the post id as reportedId together with reportType=1.
        assertTrue(sent, sent.contains("reportedId=" + postId) && sent.contains("reportType=1"));
    }

    @Test
    public void editOwnPostChangesTextPlaceDateMarkerAndPrivacy() throws Exception {
        HomeActivity home = openHome("editor");
        // The post is made on the server after home opened, with my credentials in the shape
        // loginJson builds, so the feed has to be pulled down to load it.
        long postId = AppTestSupport.post(loginJson(), "thought", "before the edit");
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        AppTestSupport.pullDown(feed.mListView);
        FeedJobsTest.openPostSheet(feed, postId);
        clickSheetButton(home, home.getString(R.string.menu_edit));
        PhotoEditActivity edit = AppTestSupport.next(home, PhotoEditActivity.class);
        EditText thought = (EditText) edit.findViewById(R.id.edit_thought);
        assertEquals("before the edit", thought.getText().toString());
        thought.setText("after the edit #harbour");

        edit.findViewById(R.id.text_poi).performClick();
        // Tapping the place field starts a search screen; its result is handed back by hand with a
        // PoiItem in the poi extra.
        Intent search = shadowOf(edit).getNextStartedActivity();
        PoiItem bund = new PoiItem("B00155", new LatLonPoint(31.24, 121.49), "The Bund", "Zhongshan Road");
        bund.setCityName("上海市");
        bund.setProvinceName("上海市");
        shadowOf(edit).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("poi", bund));
        assertTrue(((TextView) edit.findViewById(R.id.text_poi)).getText().toString().contains("The Bund"));

        edit.findViewById(R.id.field_photo_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 shows as 05 in the field and is
        // Calendar.MONTH 4 in the stored takeTime.
        date.updateDate(2020, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals("2020-05-17", ((TextView) edit.findViewById(R.id.text_photo_date)).getText().toString());

        edit.findViewById(R.id.field_map_marker).performClick();
        Dialog markers = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) markers.findViewById(R.id.grid_marker);
        // Chooses the marker at index 3; its flag, read from ChooseMarkerDialog.items at the same
        // index, is what the server must store.
        grid.performItemClick(null, 3, 3);

        SlideSwitch priv = (SlideSwitch) edit.findViewById(R.id.switch_private);
        // One tap turns the private switch on; the server must then report private as 1.
        priv.performClick();
        assertTrue(priv.getState());

        edit.findViewById(R.id.btn_post).performClick();
        // The edit screen finishes after the save, so the wait ends there before the server is
        // read.
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.INFO_EDIT_SUCCESS), ShadowToast.getTextOfLatestToast());
        JsonObject held = postAsMe(postId);
        assertEquals("after the edit #harbour", held.get("thought").getAsString());
        assertEquals("The Bund", held.get("poi_name").getAsString());
        assertEquals(1, held.get("private").getAsInt());
        assertEquals(com.sellavan.place.ui.customerview.dialog.ChooseMarkerDialog.items.get(3).getFlag(), held.get("flag").getAsInt());
        java.util.Calendar taken = java.util.Calendar.getInstance();
        // takeTime comes in seconds, so it is multiplied by 1000 for Calendar, which reads it in
        // the default time zone.
        taken.setTimeInMillis(held.get("takeTime").getAsLong() * 1000);
        assertEquals(2020, taken.get(java.util.Calendar.YEAR));
        assertEquals(4, taken.get(java.util.Calendar.MONTH));
        assertEquals(17, taken.get(java.util.Calendar.DAY_OF_MONTH));
        // the feed row is fetched again after EventEditPostSuccess
        AppTestSupport.waitFor(() -> "after the edit #harbour".equals(feed.getmAdapter().getItem(FeedJobsTest.positionOf(feed, postId)).getThought()));
    }

    @Test
    public void deleteOwnPostAfterConfirmRemovesTheRowAndThePost() throws Exception {
        HomeActivity home = openHome("deleter");
        long postId = AppTestSupport.post(loginJson(), "thought", "delete me");
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        // As in the edit test, the post was made after home opened, so a pull-down loads it into
        // the feed.
        AppTestSupport.pullDown(feed.mListView);
        FeedJobsTest.openPostSheet(feed, postId);
        // On one's own post the sheet has delete and edit but no report.
        assertTrue(sheetButton(home, home.getString(R.string.menu_report)) == null);
        clickSheetButton(home, home.getString(R.string.menu_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.CONFIRM_DELETE_POST), shadowOf(confirm).getMessage().toString());
        // Nothing is deleted until the confirm dialog's positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until no adapter item carries the deleted id, that is, until the row has left the
        // feed.
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < feed.getmAdapter().getCount(); i++) {
                if (feed.getmAdapter().getItem(i).getPost_id() == postId) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(home.getString(R.string.INFO_DELETE_SUCCESS), ShadowToast.getTextOfLatestToast());
        JsonObject gone = AppTestSupport.call("GET", "post/" + postId, me.getUser_id(), me.getToken());
        // A read of the removed post answers with success false.
        assertEquals("false", gone.get("success").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity openHome(String prefix) throws Exception {
        // Stores the signed-in user in me for the other helpers, then starts home as that user.
        me = AppTestSupport.signIn(AppTestSupport.newNick(prefix));
        return AppTestSupport.startHome();
    }

    private RecommendFragment openFeed(String prefix) throws Exception {
        return homeFragment(openHome(prefix)).getRecommendFragment();
    }

    /**
     * Builds a register-style response, data holding user_id and token, from me, so
     * AppTestSupport.post can post as the signed-in user.
     */
    private JsonObject loginJson() {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", me.getUser_id());
        data.addProperty("token", me.getToken());
        JsonObject login = new JsonObject();
        login.add("data", data);
        return login;
    }

    private JsonObject postAsMe(long postId) {
        // Returns only the data object, and wraps the checked exception from call in an
        // AssertionError so postAsMe can run inside waitFor lambdas.
        try {
            return AppTestSupport.call("GET", "post/" + postId, me.getUser_id(), me.getToken()).getAsJsonObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
