/*
 * Tests the comment screen opened from a feed row: replying, mentioning a user through the @
 * popup, deleting and reporting by long press, and paging older comments. Each test first seeds
 * posts and comments straight through the server API with AppTestSupport.call. It then calls
 * openComments, which signs in a separate user, starts the home screen and fills the home, feed
 * and row fields that the later steps read. serverComments fetches the first page from the server
 * so results can be checked apart from the UI. In the list adapter the comments start at position
 * 1, which is why the indices below are offset by one.
 */
package com.sellavan.place.ui.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.UserPopupWindow;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.ui.home.FeedJobsTest;
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.home.RecommendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.sellavan.place.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Comments: opened from a feed row's comment button; add, reply, @nick from the searchat
 * popup, delete own, report another's, paging of older comments, and the row updated after.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private LoginItem me;
    /**
     * Set by openComments; the tests read home, feed and row only after that call.
     */
    private HomeActivity home;
    private RecommendFragment feed;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void replyToAnotherUsersCommentAndTheFeedRowShowsItAfter() throws Exception {
        // The author and the commenter are created through the API before the UI opens, so the
        // list starts with exactly one comment.
        JsonObject author = AppTestSupport.register(AppTestSupport.newNick("author"));
        long postId = AppTestSupport.post(author, "thought", "comment on me");
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("talker"));
        comment(other, postId, "nice place");
        CommentActivity comments = openComments(postId);
        XListViewWithSwipeMenu list = (XListViewWithSwipeMenu) comments.findViewById(R.id.xlist_comment);
        AppTestSupport.waitFor(() -> count(list) == 1);

        // Clicking a comment makes its author the reply target, which the input hint then shows.
        list.performItemClick(null, 1, 0);
        EditText edit = (EditText) comments.findViewById(R.id.edit_content);
        assertTrue(edit.getHint().toString().contains(AppTestSupport.nick(other)));
        edit.setText("thanks");
        comments.findViewById(R.id.btn_put).performClick();
        AppTestSupport.waitFor(() -> serverComments(postId).size() == 2);
        JsonObject reply = serverComments(postId).get(1).getAsJsonObject();
        assertEquals("thanks", reply.get("comment").getAsString());
        // The reply is tied to the other user's id, not to the post author's.
        assertEquals(AppTestSupport.userId(other), reply.get("replyUserId").getAsLong());
        // The locally added row is also waited on until its status reaches 1, the same state the
        // delete test waits for before long-pressing a row.
        AppTestSupport.waitFor(() -> count(list) == 2 && ((Comment) list.getAdapter().getItem(2)).getStatus() == 1);

        // Finishing the comment screen returns to the feed, whose row must then show the new count
        // and the reply text.
        comments.finish();
        AppTestSupport.waitFor(() -> feed.getmAdapter().getItem(row).getComment_num() == 2);
        AppTestSupport.idle(300);
        View rowView = FeedJobsTest.rowOf(feed, row);
        assertEquals("2", ((TextView) rowView.findViewById(R.id.text_commentNum)).getText().toString());
        assertEquals("thanks", feed.getmAdapter().getItem(row).getComment_list().get(1).getComment());
    }

    @Test
    public void atNickPopupFromSearchatPutsTheNickInTheComment() throws Exception {
        String friendNick = AppTestSupport.newNick("atfriend");
        AppTestSupport.register(friendNick);
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("atauthor")), "thought", "mention someone");
        CommentActivity comments = openComments(postId);
        EditText edit = (EditText) comments.findViewById(R.id.edit_content);
        // Typing the nick without its last character, one key at a time, lets the popup search on
        // partial input; completing the nick is then left to the popup.
        type(edit, "look @" + friendNick.substring(0, friendNick.length() - 1));
        UserPopupWindow popup = ReflectionHelpers.getField(comments, "userPopupWindow");
        AppTestSupport.waitFor(() -> popup.isShowing() && popup.getmList().getAdapter().getCount() > 0);
        ListView users = popup.getmList();
        View first = users.getAdapter().getView(0, null, users);
        first.findViewById(R.id.item).performClick();
        // Choosing the user completes the partial nick and adds a trailing space after it.
        assertEquals("look @" + friendNick + " ", edit.getText().toString());

        comments.findViewById(R.id.btn_put).performClick();
        AppTestSupport.waitFor(() -> serverComments(postId).size() == 1);
        JsonObject put = serverComments(postId).get(0).getAsJsonObject();
        // The actual at value is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(put.get("at").getAsString(), put.get("at").getAsString().contains(friendNick));
    }

    @Test
    public void longPressDeletesOwnCommentAndReportsAnothers() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("lpauthor")), "thought", "long press");
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("rude"));
        // The id of the other user's comment is kept so the logged report can be matched to it.
        long othersId = comment(other, postId, "rude words");
        CommentActivity comments = openComments(postId);
        XListViewWithSwipeMenu list = (XListViewWithSwipeMenu) comments.findViewById(R.id.xlist_comment);
        AppTestSupport.waitFor(() -> count(list) == 1);
        EditText edit = (EditText) comments.findViewById(R.id.edit_content);
        edit.setText("my own words");
        comments.findViewById(R.id.btn_put).performClick();
        // Waits for both the server count and the local row's status before the long press, so the
        // delete acts on a saved comment.
        AppTestSupport.waitFor(() -> serverComments(postId).size() == 2 && ((Comment) list.getAdapter().getItem(2)).getStatus() == 1);

        // Position 2 is this user's own comment; position 1 is the other user's.
        choose(list, 2, comments.getString(R.string.menu_delete));
        AppTestSupport.waitFor(() -> serverComments(postId).size() == 1);
        assertEquals(1, count(list));

        ShadowLog.clear();
        // With Debug enabled, the report request shows up in the log that lastLog searches.
        com.sellavan.place.util.Debug.enable(true);
        choose(list, 1, comments.getString(R.string.menu_report));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.clickItem(reasons, comments.getString(R.string.report_post1));
        assertEquals(comments.getString(R.string.INFO_REPORT_SUCCESS), ShadowToast.getTextOfLatestToast());
        String sent = AppTestSupport.lastLog("Place", "reportedId=" + othersId);
        // Debug is turned off before the assertion, so a failing check does not leave it on for
        // later code.
        com.sellavan.place.util.Debug.enable(false);
        assertTrue(sent, sent.contains("reportType=2"));
    }

    @Test
    public void pullingDownLoadsOlderCommentsAboveNewestPage() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("chatty")), "thought", "many comments");
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("talker"));
        // Twenty-five comments are seeded in order, so "comment 0" is the oldest and "comment 24"
        // the newest.
        for (int i = 0; i < 25; i++) {
            comment(other, postId, "comment " + i);
        }
        CommentActivity comments = openComments(postId);
        XListViewWithSwipeMenu list = (XListViewWithSwipeMenu) comments.findViewById(R.id.xlist_comment);
        AppTestSupport.idle(2000);
        // The first page holds the 20 newest comments, 5 through 24, with the oldest at the top.
        assertEquals(20, count(list));
        assertEquals("comment 5", ((Comment) list.getAdapter().getItem(1)).getComment());
        assertEquals("comment 24", ((Comment) list.getAdapter().getItem(20)).getComment());

        // The list has to be at its top for the pull-down gesture to load older comments.
        list.setSelection(0);
        AppTestSupport.idle(200);
        AppTestSupport.pullDown(list);
        // The remaining 5 older comments are inserted above, giving 25, with "comment 0" now at
        // position 1.
        AppTestSupport.waitFor(() -> count(list) == 25);
        assertEquals("comment 0", ((Comment) list.getAdapter().getItem(1)).getComment());
        assertEquals("comment 24", ((Comment) list.getAdapter().getItem(25)).getComment());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, starts the app, and opens the comments of the newest post from its feed row. */
    private CommentActivity openComments(long postId) throws Exception {
        // Signs in a user different from the post's author, so that user's comments count as its
        // own in the delete test.
        me = AppTestSupport.signIn(AppTestSupport.newNick("commenter"));
        home = AppTestSupport.startHome();
        feed = AppTestSupport.homeFragment(home).getRecommendFragment();
        // Finds the feed row by post id and stores its position for the later checks on that row.
        row = FeedJobsTest.positionOf(feed, postId);
        FeedJobsTest.rowOf(feed, row).findViewById(R.id.commentBtn).performClick();
        CommentActivity comments = AppTestSupport.next(home, CommentActivity.class);
        AppTestSupport.idle(300);
        return comments;
    }

    /**
     * Written by openComments and read inside the waitFor lambdas, so it must be a field and not a
     * local variable.
     */
    private int row;

    /** A long press on the list row, then the context menu item with this title. */
    private static void choose(ListView list, int position, String title) {
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // For example, position 2 with first visible 0 gives child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performLongClick();
        AppTestSupport.idle(100);
        // The long-press menu is shown as an AlertDialog, and its item is chosen by title.
        AppTestSupport.clickItem((AlertDialog) ShadowDialog.getLatestDialog(), title);
    }

    /** Types the text at the cursor one character at a time, as the keyboard does. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            // Inserts at the current cursor, which then moves past the new character, so the text
            // builds left to right.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
            // Pending main-thread work runs after each character, as it would between real key
            // presses.
            AppTestSupport.idle(50);
        }
    }

    private static long comment(JsonObject user, long postId, String text) throws Exception {
        // Seeds a comment with no reply target (replyUserId 0) and no mentions. The data field of
        // the response is returned as the new comment's id.
        return AppTestSupport.call("POST", "putcomment", AppTestSupport.userId(user), AppTestSupport.token(user), "post_id", String.valueOf(postId),
                "comment", text, "replyUserId", "0", "at", "").get("data").getAsLong();
    }

    private static JsonArray serverComments(long postId) {
        try {
            // Fetches page 1 with no user. Checked exceptions are rethrown as AssertionError so
            // the method can be called inside waitFor lambdas.
            return AppTestSupport.call("GET", "comment/" + postId, 0, null, "page", "1").getAsJsonArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
