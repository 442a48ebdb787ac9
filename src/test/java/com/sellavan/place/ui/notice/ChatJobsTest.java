package com.sellavan.place.ui.notice;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.sellavan.place.AppTestSupport.nick;
import static com.sellavan.place.AppTestSupport.row;
import static com.sellavan.place.AppTestSupport.text;
import static com.sellavan.place.AppTestSupport.token;
import static com.sellavan.place.AppTestSupport.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Conversations list and private chat, signed in as one user while others write to them
 * through the server; the rules of the chat rows: send status (2 sending, 1 sent, 3 failed) and
 * the date headers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private LoginItem me;
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("chatme"));
        other = AppTestSupport.register(AppTestSupport.newNick("chatother"));
    }

    @Test
    public void conversationsListShowsEachPersonAndSwipeDeletesOne() throws Exception {
        String thirdNick = AppTestSupport.newNick("chatthird");
        JsonObject third = AppTestSupport.register(thirdNick);
        send(userId(other), token(other), "hello from other");
        send(userId(third), token(third), "line one\nline two");

        HomeActivity home = AppTestSupport.startHome();
        ListView list = NoticeJobsTest.openNoticeTab(home, 2);

        assertEquals(2, list.getAdapter().getCount() - 2);
        View newest = row(list, 0), older = row(list, 1);
        assertEquals(thirdNick, text(newest, R.id.nick));
        assertEquals("line one", text(newest, R.id.text_msg));
        assertEquals("1", text(newest, R.id.text_unreadnum));
        assertEquals(nick(other), text(older, R.id.nick));
        assertEquals("hello from other", text(older, R.id.text_msg));

        // swipe the other's row to the left and tap the menu's Delete
        View shown = list.getChildAt(2 - list.getFirstVisiblePosition());
        swipeLeft(list, shown);
        TextView delete = AppTestSupport.find(shown, TextView.class, t -> "Delete".contentEquals(t.getText()));
        assertNotNull(delete);
        assertTrue(delete.isShown());
        delete.performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == 1);
        assertEquals(thirdNick, text(row(list, 0), R.id.nick));

        // gone for me only
        JsonArray mine = AppTestSupport.call("GET", "msgpersons", me.getUser_id(), me.getToken()).getAsJsonArray("data");
        assertEquals(1, mine.size());
        assertEquals(thirdNick, mine.get(0).getAsJsonObject().get("nick").getAsString());
        JsonArray theirs = AppTestSupport.call("GET", "msgpersons", userId(other), token(other)).getAsJsonArray("data");
        assertEquals(1, theirs.size());
    }

    @Test
    public void chatShowsMessagesSendsAndLoadsOlderByTimestamp() throws Exception {
        for (int i = 1; i <= 25; i++) {
            send(userId(other), token(other), "m" + i);
        }
        HomeActivity home = AppTestSupport.startHome();
        ChatActivity chat = openChat(home);
        ListView list = (ListView) chat.findViewById(R.id.xlist_notice);

        // the newest page (20 messages) under their date headers
        List<String> shown = contents(list);
        assertEquals(20, shown.size());
        assertEquals("m6", shown.get(0));
        assertEquals("m25", shown.get(19));
        assertTrue(rowKinds(list).get(0).startsWith("time:"));

        ((EditText) chat.findViewById(R.id.edit_content)).setText("reply from me");
        chat.findViewById(R.id.btn_put).performClick();
        View mine = lastRow(list);
        assertEquals("reply from me", text(mine, R.id.text_content));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.put_progress).getVisibility());
        AppTestSupport.waitFor(() -> lastRow(list).findViewById(R.id.put_progress).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, lastRow(list).findViewById(R.id.btn_reput).getVisibility());
        assertEquals("reply from me", lastMessageSeenBy(userId(other), token(other), me.getUser_id()));

        // pull down at the top: the older page (before the oldest shown) goes in front
        list.setSelection(0);
        AppTestSupport.idle(100);
        AppTestSupport.drag(list, 10, 40);
        AppTestSupport.waitFor(() -> contents(list).size() == 26);
        shown = contents(list);
        assertEquals("m1", shown.get(0));
        assertEquals("m5", shown.get(4));
        assertEquals("m6", shown.get(5));
        assertEquals("reply from me", shown.get(25));
        // each page starts under its own date header
        List<String> kinds = rowKinds(list);
        assertTrue(kinds.get(0).startsWith("time:"));
        assertTrue(kinds.get(kinds.indexOf("other:m6") - 1).startsWith("time:"));
        chat.finish();
    }

    @Test
    public void sendStatusSendingThenFailedOffersSendAgainAndDelete() throws Exception {
        send(userId(other), token(other), "are you there");
        HomeActivity home = AppTestSupport.startHome();
        ChatActivity chat = openChat(home);
        ListView list = (ListView) chat.findViewById(R.id.xlist_notice);
        // the login ends elsewhere: the server refuses the send
        AppTestSupport.call("POST", "logout", me.getUser_id(), me.getToken());

        ((EditText) chat.findViewById(R.id.edit_content)).setText("lost words");
        chat.findViewById(R.id.btn_put).performClick();
        assertEquals(View.VISIBLE, lastRow(list).findViewById(R.id.put_progress).getVisibility());
        AppTestSupport.waitFor(() -> lastRow(list).findViewById(R.id.btn_reput).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, lastRow(list).findViewById(R.id.put_progress).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("time:Just now", rowKinds(list).get(rowKinds(list).size() - 2));

        // send again: sending once more, and failed again
        lastRow(list).findViewById(R.id.btn_reput).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(chat, "Send again").performClick();
        assertEquals(View.VISIBLE, lastRow(list).findViewById(R.id.put_progress).getVisibility());
        AppTestSupport.waitFor(() -> lastRow(list).findViewById(R.id.btn_reput).getVisibility() == View.VISIBLE);

        // delete: the row and its lone "Just now" header go
        lastRow(list).findViewById(R.id.btn_reput).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(chat, "Delete").performClick();
        AppTestSupport.idle(100);
        List<String> kinds = rowKinds(list);
        assertEquals("other:are you there", kinds.get(kinds.size() - 1));
        assertFalse(kinds.contains("time:Just now"));
        JsonArray held = AppTestSupport.call("GET", "msgpersons", userId(other), token(other)).getAsJsonArray("data");
        assertEquals("are you there", held.get(0).getAsJsonObject().getAsJsonArray("msgList").get(0).getAsJsonObject()
                .get("content").getAsString());
        chat.finish();
    }

    @Test
    public void dateHeadersComeBeforeEachNewTimeAndJustNowOnlyOnce() throws Exception {
        // (the server stamps real time: the messages may share a minute or not)
        send(userId(other), token(other), "one");
        NoticeJobsTest.send(me.getUser_id(), me.getToken(), userId(other), "two");
        send(userId(other), token(other), "three");
        HomeActivity home = AppTestSupport.startHome();
        ChatActivity chat = openChat(home);
        ListView list = (ListView) chat.findViewById(R.id.xlist_notice);

        List<String> expected = new ArrayList<>();
        String last = "";
        JsonArray msgs = AppTestSupport.call("GET", "msglist", me.getUser_id(), me.getToken(), "otherid", String.valueOf(userId(other)))
                .getAsJsonObject("data").getAsJsonArray("msgList");
        for (JsonElement e : msgs) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("createTime").getAsString().equals(last)) {
                last = m.get("createTime").getAsString();
                expected.add("time:" + last);
            }
            expected.add((m.get("fromId").getAsLong() == me.getUser_id() ? "me:" : "other:") + m.get("content").getAsString());
        }
        assertEquals(expected, rowKinds(list));

        EditText edit = (EditText) chat.findViewById(R.id.edit_content);
        edit.setText("four");
        chat.findViewById(R.id.btn_put).performClick();
        edit.setText("five");
        chat.findViewById(R.id.btn_put).performClick();
        AppTestSupport.idle(300);
        expected.add("time:Just now");
        expected.add("me:four");
        expected.add("me:five");
        assertEquals(expected, rowKinds(list));
        chat.finish();
    }

    // ---------------------------------------------------------------- screens

    /** Notice tab, conversations, tap the first one: the chat it opens, loaded. */
    private static ChatActivity openChat(HomeActivity home) {
        return NoticeJobsTest.openChat(home, NoticeJobsTest.openNoticeTab(home, 2));
    }

    /** Each row of the chat: "time:..", "me:.." or "other:..". */
    private static List<String> rowKinds(ListView list) {
        List<String> kinds = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.text_createtime) != null) {
                kinds.add("time:" + text(row, R.id.text_createtime));
            } else {
                kinds.add((row.findViewById(R.id.put_progress) != null ? "me:" : "other:") + text(row, R.id.text_content));
            }
        }
        return kinds;
    }

    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (String kind : rowKinds(list)) {
            if (!kind.startsWith("time:")) {
                out.add(kind.substring(kind.indexOf(':') + 1));
            }
        }
        return out;
    }

    private static View lastRow(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
    }

    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 200, y, 0));
        AppTestSupport.idle(100);
    }

    // ---------------------------------------------------------------- server

    /** That user writes to me through the server. */
    private void send(long fromId, String token, String content) throws Exception {
        NoticeJobsTest.send(fromId, token, me.getUser_id(), content);
    }

    private static String lastMessageSeenBy(long userId, String token, long otherId) throws Exception {
        JsonArray msgs = AppTestSupport.call("GET", "msglist", userId, token, "otherid", String.valueOf(otherId))
                .getAsJsonObject("data").getAsJsonArray("msgList");
        return msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString();
    }
}
