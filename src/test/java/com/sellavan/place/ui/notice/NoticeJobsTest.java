package com.sellavan.place.ui.notice;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.poi.PoiDetailActivity;
import com.sellavan.place.ui.usercenter.PostDetailActivity;
import com.sellavan.place.ui.usercenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.sellavan.place.AppTestSupport.nick;
import static com.sellavan.place.AppTestSupport.row;
import static com.sellavan.place.AppTestSupport.token;
import static com.sellavan.place.AppTestSupport.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interaction notices, system notices and unread badges: signed in as one user while
 * another user's likes, comments, follows, mentions and messages (made through the server)
 * produce the data.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private LoginItem me;
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        me = AppTestSupport.signIn(AppTestSupport.newNick("noticeme"));
        other = AppTestSupport.register(AppTestSupport.newNick("noticeother"));
    }

    @Test
    public void interactionNoticesShowLikeCommentFollowAndOpenPostOrUser() throws Exception {
        long postId = post(me.getUser_id(), me.getToken(), "my thought", "haspoi", "true", "name", "Notice Cafe", "location", "31.2,121.4");
        other("POST", "like/" + postId);
        other("POST", "putcomment", "post_id", String.valueOf(postId), "comment", "nice view");
        other("POST", "follow", "followed_id", String.valueOf(me.getUser_id()));

        HomeActivity home = AppTestSupport.startHome();
        ListView list = openNoticeTab(home, 0);

        // newest first: follow, comment, like
        assertEquals(3, list.getAdapter().getCount() - 2);
        View follow = row(list, 0), comment = row(list, 1), like = row(list, 2);
        assertTrue(text(follow).startsWith(nick(other) + " started following you  "));
        assertTrue(text(comment).startsWith(nick(other) + " commented： nice view  "));
        assertTrue(text(like).startsWith(nick(other) + " liked your photo  "));
        assertEquals(View.GONE, follow.findViewById(R.id.img_post).getVisibility());
        assertEquals(View.VISIBLE, like.findViewById(R.id.img_post).getVisibility());

        like.findViewById(R.id.img_post).performClick();
        PostDetailActivity postDetail = AppTestSupport.next(home, PostDetailActivity.class);
        assertEquals(postId, postDetail.getIntent().getLongExtra("post_id", 0));
        postDetail.finish();

        clickSpan(comment, 0);
        UserCenterActivity userCenter = AppTestSupport.next(home, UserCenterActivity.class);
        assertEquals(userId(other), userCenter.getIntent().getLongExtra("userId", 0));
        userCenter.finish();

        // the server counts them read once the list was fetched
        assertEquals(0, unread().getAsJsonObject("data").get("unReadNoticeNum").getAsInt());
    }

    @Test
    public void noticeTypesShowTheirActionTextsAndOnlyCommentsShowContent() throws Exception {
        long mention = post(userId(other), token(other), "hello @" + me.getNick(), "at", me.getNick());
        other("POST", "putcomment", "post_id", String.valueOf(mention), "comment", "see this", "at", me.getNick());
        other("POST", "putcomment", "post_id", String.valueOf(mention), "comment", "thanks", "replyUserId", String.valueOf(me.getUser_id()));
        post(userId(other), token(other), "", "photov2", "[{\"image\":\"k" + System.nanoTime() + "\",\"ratio\":1,\"imageTagList\":[{\"tagType\":2,\"tagName\":\""
                + me.getNick() + "\",\"cox\":0.5,\"coy\":0.5}]}]");

        HomeActivity home = AppTestSupport.startHome();
        ListView list = openNoticeTab(home, 0);

        assertEquals(4, list.getAdapter().getCount() - 2);
        assertTrue(text(row(list, 0)).startsWith(nick(other) + " tagged you in a photo  "));
        assertTrue(text(row(list, 1)).startsWith(nick(other) + " replied： thanks  "));
        assertTrue(text(row(list, 2)).startsWith(nick(other) + " mentioned you in a comment： see this  "));
        // a mention in a post shows no content (the thought) after the action
        assertTrue(text(row(list, 3)).startsWith(nick(other) + " mentioned you in a post  "));
    }

    @Test
    public void chosenPostSystemNoticeLinksToThePlace() throws Exception {
        long placed = post(me.getUser_id(), me.getToken(), "placed", "haspoi", "true", "name", "Chosen Park", "location", "31.3,121.5");
        long plain = post(me.getUser_id(), me.getToken(), "plain");
        AppTestSupport.choosePost(plain);
        AppTestSupport.choosePost(placed);

        HomeActivity home = AppTestSupport.startHome();
        ListView list = openNoticeTab(home, 1);

        assertEquals(2, list.getAdapter().getCount() - 2);
        View withPlace = row(list, 0), without = row(list, 1);
        assertTrue(text(withPlace).startsWith("Your photo at Chosen Park was chosen as a featured post  "));
        assertTrue(text(without).startsWith("Your photo was chosen as a featured post  "));
        assertEquals(0, ((Spanned) ((TextView) without.findViewById(R.id.sptext_content)).getText())
                .getSpans(0, text(without).length(), ClickableSpan.class).length);

        clickSpan(withPlace, 0);
        PoiDetailActivity poiDetail = AppTestSupport.next(home, PoiDetailActivity.class);
        Poi poi = poiDetail.getIntent().getParcelableExtra("poi");
        poiDetail.finish();
        assertEquals("Chosen Park", poi.getName());
        JsonObject detail = AppTestSupport.call("GET", "post/" + placed, me.getUser_id(), me.getToken());
        assertEquals(poi.getPoi_id(), detail.getAsJsonObject("data").get("poi_id").getAsLong());

        withPlace.findViewById(R.id.img_post).performClick();
        assertEquals(placed, shadowOf(home).getNextStartedActivity().getLongExtra("post_id", 0));
        assertEquals(0, unread().getAsJsonObject("data").get("unReadSysNoticeNum").getAsInt());
    }

    @Test
    public void unreadBadgesFollowTheServerAndClearWhenRead() throws Exception {
        long postId = post(me.getUser_id(), me.getToken(), "badge");
        other("POST", "like/" + postId);
        AppTestSupport.choosePost(postId);
        other("POST", "sendmsg", "toid", String.valueOf(me.getUser_id()), "content", "hi there");

        HomeActivity home = AppTestSupport.startHome();
        TextView badge = homeBadge(home);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // opening the Notice tab reads the interaction notices; the other tabs keep their dots
        openNoticeTab(home, 0);
        AppTestSupport.waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals(View.GONE, innerDot(home, 0).getVisibility());
        assertEquals(View.VISIBLE, innerDot(home, 1).getVisibility());
        assertEquals(View.VISIBLE, innerDot(home, 2).getVisibility());

        openNoticeTab(home, 1);
        AppTestSupport.waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.GONE, innerDot(home, 1).getVisibility());

        // reading the conversation clears the last one
        ListView conversations = openNoticeTab(home, 2);
        conversations.performItemClick(row(conversations, 0), 1, 1);
        ChatActivity chat = AppTestSupport.next(home, ChatActivity.class);
        AppTestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, innerDot(home, 2).getVisibility());
        assertEquals(0, unread().get("unreadNum").getAsInt());
        chat.finish();
    }

    /** NATIVE graphics: the number's width is measured with the real font. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoDigitBadgeShowsWholeWithinTheNoticeTab() throws Exception {
        long postId = post(me.getUser_id(), me.getToken(), "busy");
        for (int i = 0; i < 12; i++) {
            other("POST", "putcomment", "post_id", String.valueOf(postId), "comment", "comment " + i);
        }

        HomeActivity home = AppTestSupport.startHome();
        TextView badge = homeBadge(home);
        AppTestSupport.waitFor(() -> "12".equals(badge.getText().toString()));
        View tab = AppTestSupport.homeTab(home, 3);
        int[] t = new int[2], b = new int[2];
        tab.getLocationInWindow(t);
        badge.getLocationInWindow(b);
        // the badge lies inside the tab, which would cut it, and has room for the whole number
        assertTrue(b[0] >= t[0] && b[0] + badge.getWidth() <= t[0] + tab.getWidth());
        assertTrue(b[1] >= t[1] && b[1] + badge.getHeight() <= t[1] + tab.getHeight());
        assertTrue(badge.getPaint().measureText("12") <= badge.getWidth() - badge.getTotalPaddingLeft() - badge.getTotalPaddingRight());
    }

    // ---------------------------------------------------------------- screens

    /** Taps the Notice tab, then the inner tab, and waits for that page's list to load. */
    static ListView openNoticeTab(HomeActivity home, int inner) {
        AppTestSupport.homeTab(home, 3).performClick();
        AppTestSupport.idle(300);
        NoticeHomeFragment noticeHome = noticeHome(home);
        ViewGroup innerTabs = (ViewGroup) noticeHome.getView().findViewById(R.id.fragment_tabmain_indicator);
        innerTabs.getChildAt(inner).performClick();
        AppTestSupport.idle(300);
        Class<?> page = inner == 0 ? NoticeFragment.class : inner == 1 ? SysNoticeFragment.class : MessageFragment.class;
        for (Fragment f : noticeHome.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                View progress = f.getView().findViewById(R.id.progress);
                AppTestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
                AppTestSupport.idle(200);
                return (ListView) f.getView().findViewById(R.id.xlist_notice);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    static NoticeHomeFragment noticeHome(HomeActivity home) {
        NoticeHomeFragment f = AppTestSupport.fragment(home, NoticeHomeFragment.class);
        if (f == null) {
            throw new AssertionError("no NoticeHomeFragment");
        }
        return f;
    }

    /** In the conversations list, taps the first one: the chat it opens, loaded. */
    static ChatActivity openChat(HomeActivity home, ListView conversations) {
        conversations.performItemClick(row(conversations, 0), 1, 1);
        ChatActivity chat = AppTestSupport.next(home, ChatActivity.class);
        View progress = chat.findViewById(R.id.progress);
        AppTestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        AppTestSupport.idle(200);
        return chat;
    }

    /** The text of a notice row. */
    static String text(View row) {
        return AppTestSupport.text(row, R.id.sptext_content);
    }

    private static void clickSpan(View row, int index) {
        AppTestSupport.clickSpan((TextView) row.findViewById(R.id.sptext_content), index);
    }

    private static TextView homeBadge(HomeActivity home) {
        return (TextView) AppTestSupport.homeTab(home, 3).findViewById(R.id.text_unreadnum);
    }

    private static View innerDot(HomeActivity home, int inner) {
        ViewGroup innerTabs = (ViewGroup) noticeHome(home).getView().findViewById(R.id.fragment_tabmain_indicator);
        return innerTabs.getChildAt(inner).findViewById(R.id.text_unreadnum);
    }

    // ---------------------------------------------------------------- server

    private JsonObject other(String method, String path, String... params) throws Exception {
        return AppTestSupport.call(method, path, userId(other), token(other), params);
    }

    /** That user writes to another through the server. */
    static void send(long fromId, String token, long toId, String content) throws Exception {
        JsonObject answer = AppTestSupport.call("POST", "sendmsg", fromId, token, "fromid", String.valueOf(fromId),
                "toid", String.valueOf(toId), "content", content);
        assertEquals("true", answer.get("success").getAsString());
    }

    private JsonObject unread() throws Exception {
        return AppTestSupport.call("GET", "noticeunreadnum/" + me.getUser_id(), me.getUser_id(), me.getToken(),
                "noticetype", "1,2,3,4,5,6,8,9,10");
    }

    /** A post with one photo (or the photov2 given) by that user; its id. */
    private static long post(long userId, String token, String thought, String... more) throws Exception {
        String[] params = new String[]{"photo", "k" + System.nanoTime(), "thought", thought};
        String[] all = new String[params.length + more.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        JsonObject answer = AppTestSupport.call("POST", "post", userId, token, all);
        return answer.getAsJsonObject("data").get("postId").getAsLong();
    }
}
