/*
 * Drives the three tabs of the notice screen through HomeActivity. There is one signed-in user and
 * one second registered user, and AppTestSupport.reset runs before both are made. Each test first
 * builds data on the server with AppTestSupport.call, then starts the home screen and opens a tab
 * with NoticeJobsTest.openNoticeTab. It then works the ListView with gestures: pullUp scrolls to
 * the end and drags up, a drag near the top pulls down, and longPress opens a row's menu. Row
 * counts subtract 2 throughout, because the lists hold two rows that are not data rows.
 */
package com.sellavan.place.ui.notice;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.usercenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.sellavan.place.AppTestSupport.row;
import static com.sellavan.place.AppTestSupport.token;
import static com.sellavan.place.AppTestSupport.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the notice and chat lists: they page (20 a page, the next at the end of the list),
 * the conversations list comes whole and reloads on a pull down, a profile's message button
 * opens the chat, and the long-press menus (Copy in a chat, Delete on a conversation).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    /**
     * The signed-in user whose notices and conversations the screens show, and whose id and token
     * sign the server calls made as me.
     */
    private LoginItem me;
    /**
     * A second registered user who comments, sends messages and follows. AppTestSupport.userId and
     * token read its id and token from this object.
     */
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("rulesme"));
        other = AppTestSupport.register(AppTestSupport.newNick("rulesother"));
    }

    @Test
    public void noticeListsLoadTheNextPageWhenPulledUpAtTheEnd() throws Exception {
        // One post of mine that collects the comment notices below. The server returns its id
        // under data.postId.
        long postId = AppTestSupport.call("POST", "post", me.getUser_id(), me.getToken(), "photo", "k" + System.nanoTime(),
                "thought", "paged").getAsJsonObject("data").get("postId").getAsLong();
        // 25 comments from the other user give 25 comment notices, which is more than one page of
        // 20. The newest is c25.
        for (int i = 1; i <= 25; i++) {
            AppTestSupport.call("POST", "putcomment", userId(other), token(other), "post_id", String.valueOf(postId), "comment", "c" + i);
        }
        // 21 posts passed through choosePost fill the second tab with one row more than a page, so
        // its second page holds a single row.
        for (int i = 1; i <= 21; i++) {
            AppTestSupport.choosePost(AppTestSupport.call("POST", "post", me.getUser_id(), me.getToken(), "photo",
                    "k" + System.nanoTime()).getAsJsonObject("data").get("postId").getAsLong());
        }
        HomeActivity home = AppTestSupport.startHome();

        ListView notices = NoticeJobsTest.openNoticeTab(home, 0);
        // Only the first page has arrived, so there are 20 data rows. The list is newest first, so
        // row 0 is c25 and row 19 is c6 (25 minus 19).
        assertEquals(20, notices.getAdapter().getCount() - 2);
        assertTrue(content(notices, 19).contains("： c6  "));
        pullUp(notices);
        // The second page appends the five rows c5 to c1, so c1 lands at row 24 and the first page
        // keeps its place at the top.
        AppTestSupport.waitFor(() -> notices.getAdapter().getCount() - 2 == 25);
        assertTrue(content(notices, 24).contains("： c1  "));
        assertTrue(content(notices, 0).contains("： c25  "));

        ListView sys = NoticeJobsTest.openNoticeTab(home, 1);
        assertEquals(20, sys.getAdapter().getCount() - 2);
        pullUp(sys);
        // 20 rows from the first page plus the single row of the second page.
        AppTestSupport.waitFor(() -> sys.getAdapter().getCount() - 2 == 21);
        // past the last page nothing more comes
        pullUp(sys);
        // This uses a fixed wait instead of waitFor, because the check is that the count stays the
        // same.
        AppTestSupport.idle(500);
        assertEquals(21, sys.getAdapter().getCount() - 2);
    }

    @Test
    public void conversationsComeWholeAndPullDownReloadsThem() throws Exception {
        // One message from the other user gives me exactly one conversation before the screen
        // opens.
        NoticeJobsTest.send(userId(other), token(other), me.getUser_id(), "first");
        HomeActivity home = AppTestSupport.startHome();
        ListView list = NoticeJobsTest.openNoticeTab(home, 2);
        assertEquals(1, list.getAdapter().getCount() - 2);

        JsonObject third = AppTestSupport.register(AppTestSupport.newNick("rulesthird"));
        // A second conversation is made after the list has loaded, so the list can show it only
        // after a reload.
        NoticeJobsTest.send(userId(third), token(third), me.getUser_id(), "newer");
        // no load-more: a pull up at the end asks for nothing
        pullUp(list);
        AppTestSupport.idle(500);
        assertEquals(1, list.getAdapter().getCount() - 2);

        // Go back to the top so the drag starts on the list's head. Starting at y 10 and moving
        // down by 40 is the pull down that reloads.
        list.setSelection(0);
        AppTestSupport.idle(100);
        AppTestSupport.drag(list, 10, 40);
        // The reload brings both conversations, with the newest message in row 0.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == 2);
        assertEquals("newer", ((TextView) row(list, 0).findViewById(R.id.text_msg)).getText().toString());
    }

    @Test
    public void profileMessageButtonOpensTheChatWithThatUser() throws Exception {
        // The other user follows me, which makes row 0 of the first notice tab a follow notice.
        AppTestSupport.call("POST", "follow", userId(other), token(other), "followed_id", String.valueOf(me.getUser_id()));
        HomeActivity home = AppTestSupport.startHome();
        ListView notices = NoticeJobsTest.openNoticeTab(home, 0);
        // The first clickable span of that notice opens the follower's profile.
        AppTestSupport.clickSpan((TextView) row(notices, 0).findViewById(R.id.sptext_content), 0);
        UserCenterActivity profile = AppTestSupport.next(home, UserCenterActivity.class);
        View message = profile.findViewById(R.id.usercenter_message);
        // The message button becomes visible once the profile has loaded.
        AppTestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.field_chat).performClick();
        ChatActivity chat = AppTestSupport.next(profile, ChatActivity.class);
        View progress = chat.findViewById(R.id.progress);
        // Wait for the chat's spinner to go before typing and sending.
        AppTestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        ((EditText) chat.findViewById(R.id.edit_content)).setText("hi from your profile");
        chat.findViewById(R.id.btn_put).performClick();
        AppTestSupport.idle(500);

        // The message is read back from the other user's side. Their message list with me must
        // hold exactly the sent text.
        JsonArray msgs = AppTestSupport.call("GET", "msglist", userId(other), token(other), "otherid", String.valueOf(me.getUser_id()))
                .getAsJsonObject("data").getAsJsonArray("msgList");
        assertEquals(1, msgs.size());
        assertEquals("hi from your profile", msgs.get(0).getAsJsonObject().get("content").getAsString());
        chat.finish();
    }

    @Test
    public void longPressMenusCopyAChatMessageAndDeleteAConversation() throws Exception {
        // A message from the other user gives the chat a row to copy.
        NoticeJobsTest.send(userId(other), token(other), me.getUser_id(), "copy me");
        HomeActivity home = AppTestSupport.startHome();
        ListView conversations = NoticeJobsTest.openNoticeTab(home, 2);
        ChatActivity chat = NoticeJobsTest.openChat(home, conversations);

        // rows: refresh header, date header, the message
        ListView chatList = (ListView) chat.findViewById(R.id.xlist_notice);
        // Position 2 is the message, after the two header rows noted above.
        longPress(chatList, 2, "Copy");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getText().toString());
        chat.finish();

        // Position 1 is the only conversation, after the list's first row.
        longPress(conversations, 1, "Delete");
        AppTestSupport.waitFor(() -> conversations.getAdapter().getCount() - 2 == 0);
        // The server no longer lists the conversation either, so Delete removes it on the server
        // and not only from the list.
        assertEquals(0, AppTestSupport.call("GET", "msgpersons", me.getUser_id(), me.getToken()).getAsJsonArray("data").size());
    }

    // ---------------------------------------------------------------- gestures

    /** Long-presses the shown row at the list position and picks the context menu's item. */
    private static void longPress(ListView list, int position, String item) {
        // Clear the latest dialog first, so getLatestDialog below returns the menu this press
        // opens and not one left from an earlier step.
        ShadowDialog.reset();
        // getChildAt counts from the first shown row, so the adapter position is shifted by
        // getFirstVisiblePosition. The row must be on screen, or getChildAt returns null.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        AppTestSupport.idle(100);
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first menu item must be the expected one before it is clicked. Only item 0 is ever
        // picked.
        assertEquals(item, menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        AppTestSupport.idle(100);
    }

    /**
     * The text of a data row, read through the helpers NoticeJobsTest provides.
     */
    private static String content(ListView list, int item) {
        return NoticeJobsTest.text(row(list, item));
    }

    /** Scrolls to the end and pulls the list up past the footer. */
    private static void pullUp(ListView list) {
        // Select the last adapter row and let the layout settle, so the drag starts with the
        // list's end in view.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.idle(100);
        // The drag starts 10 px above the list's bottom and moves 40 px up, which is the gesture
        // that asks for the next page.
        AppTestSupport.drag(list, list.getHeight() - 10, -40);
    }
}
