/*
 * Checks, through Robolectric, how follow state and post ordering reach the screen. Each test
 * starts from a reset app state with a newly signed-in user held in me. It drives real views of
 * HomeActivity and the activities it starts, then checks the server through
 * ProfileJobsTest.followType or the grid adapter. Server work arrives asynchronously, so each
 * change is followed by AppTestSupport.waitFor before the next assertion. The static helpers row
 * and resId are shared with other tests in the package.
 */
package com.sellavan.place.ui.usercenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the profile jobs rest on: the follow states (1 not following, 2 following, 3 each
 * other) on list rows and the profile button, and the posts order switch (time posted / time
 * taken) with its dates and year dividers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * The account every test acts as; setUp sets it anew, so its id, nick and token belong to the
     * current test only.
     */
    private LoginItem me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // newNick is called per test, so each run signs in under its own nick rather than a fixed
        // one.
        me = AppTestSupport.signIn(AppTestSupport.newNick("rule"));
    }

    @Test
    public void followStatesOnFollowerRowAndProfileButton() throws Exception {
        JsonObject fan = AppTestSupport.register(AppTestSupport.newNick("fan"));
        long fanId = fan.get("user_id").getAsLong();
        AppTestSupport.call("POST", "follow", fanId, fan.get("token").getAsString(), "followed_id", String.valueOf(me.getUser_id()));

        HomeActivity home = AppTestSupport.startHome();
        View meTab = ProfileJobsTest.openMeTab(home, me.getNick());
        String followers = home.getString(R.string.text_userlist_follower);
        // The follow-info line holds several clickable spans; clickSpan picks the one whose text
        // is the followers label.
        AppTestSupport.clickSpan((TextView) meTab.findViewById(R.id.usercenter_txt_followinfo), followers);
        UserListActivity list = AppTestSupport.next(home, UserListActivity.class);
        View row = row(list);
        View button = row.findViewById(R.id.btn_follow);
        // 1: a fan I don't follow
        assertEquals(R.drawable.btn_focus, resId(button.getBackground()));
        // The background changes at once on click, before any server reply, which is why the
        // server state is awaited separately below.
        button.performClick();
        assertEquals(R.drawable.btn_focus_on, resId(button.getBackground()));
        // The fan already follows me, so following back must turn the server's type into 3, not 2.
        AppTestSupport.waitFor(() -> ProfileJobsTest.followType(me, fanId) == 3);
        // 3 once loaded again: the row marks following each other
        AppTestSupport.clickSpan((TextView) meTab.findViewById(R.id.usercenter_txt_followinfo), followers);
        // The list is opened again so the row is built from fresh server data rather than the
        // background set by the click.
        UserListActivity again = AppTestSupport.next(home, UserListActivity.class);
        assertEquals(R.drawable.btn_focus2_on, resId(row(again).findViewById(R.id.btn_follow).getBackground()));

        // the fan's profile: 3 unfollows to 1 (follow text with its icon), then follows to 2
        row(again).findViewById(R.id.text_auto_user).performClick();
        UserCenterActivity fanPage = AppTestSupport.next(again, UserCenterActivity.class);
        TextView edit = (TextView) fanPage.findViewById(R.id.text_edit);
        // The label is awaited because the profile loads asynchronously; until then the text is
        // not yet the follow-each label.
        AppTestSupport.waitFor(() -> home.getString(R.string.btn_followeach).equals(edit.getText().toString()));
        // Index 0 of getCompoundDrawables is the left drawable: state 3 shows none, while state 1
        // shows the icon checked two lines down.
        assertNull(edit.getCompoundDrawables()[0]);
        fanPage.findViewById(R.id.field_edit).performClick();
        assertEquals(home.getString(R.string.btn_follow), edit.getText().toString());
        assertNotNull(edit.getCompoundDrawables()[0]);
        // Unfollowing from 3 leaves only the fan's follow, so the server reports 1.
        AppTestSupport.waitFor(() -> ProfileJobsTest.followType(me, fanId) == 1);
        fanPage.findViewById(R.id.field_edit).performClick();
        // shown as 2 until the profile loads again, though the server holds 3
        assertEquals(home.getString(R.string.btn_followed), edit.getText().toString());
        AppTestSupport.waitFor(() -> ProfileJobsTest.followType(me, fanId) == 3);
    }

    @Test
    public void orderSwitchDatesRowsAndDividesYearsByTimePostedOrTaken() throws Exception {
        Calendar taken = Calendar.getInstance();
        // Noon on 7 March 2015; the time passed as taketime below is this converted from
        // milliseconds to epoch seconds.
        taken.set(2015, Calendar.MARCH, 7, 12, 0, 0);
        long post = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "old photo",
                "taketime", String.valueOf(taken.getTimeInMillis() / 1000));
        // Read after posting, since the row's day must match the day the post was made.
        Calendar now = Calendar.getInstance();

        HomeActivity home = AppTestSupport.startHome();
        View meTab = ProfileJobsTest.openMeTab(home, me.getNick());
        ListAdapter grid = ProfileJobsTest.adapter(meTab, R.id.grid_my_post);
        TextView byTake = (TextView) meTab.findViewById(R.id.text_orderby_take_time);
        TextView byPost = (TextView) meTab.findViewById(R.id.text_orderby_post_time);
        // by time posted: posted this year, so no divider; the row adds when it was taken
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        // A null convertView and a fresh FrameLayout parent make the adapter inflate a new row
        // outside any list.
        View row = grid.getView(0, null, new FrameLayout(home));
        // Days are shown as two digits, e.g. the 5th as "05".
        assertEquals(String.format("%02d", now.get(Calendar.DAY_OF_MONTH)), AppTestSupport.text(row, R.id.text_day));
        assertTrue(AppTestSupport.text(row, R.id.text_take_time).contains("2015"));

        // by time taken: a 2015 divider, the row dated the 7th and adding when it was posted
        byTake.performClick();
        // Two items: a year divider for 2015 followed by the post itself.
        AppTestSupport.waitFor(() -> grid.getCount() == 2);
        // The active order label turns black and the other grey.
        assertEquals(home.getColor(R.color.THEME_COLOR_FONT_BLACK), byTake.getCurrentTextColor());
        assertEquals(home.getColor(R.color.THEME_COLOR_FONT_GREY), byPost.getCurrentTextColor());
        assertEquals(2015, ((Post) grid.getItem(0)).getYear());
        assertEquals(post, ((Post) grid.getItem(1)).getPost_id());
        row = grid.getView(1, null, new FrameLayout(home));
        // The 7th comes from the taken date set at the top, in two-digit form.
        assertEquals("07", AppTestSupport.text(row, R.id.text_day));
        assertTrue(AppTestSupport.text(row, R.id.text_take_time).contains(String.valueOf(now.get(Calendar.YEAR))));

        byPost.performClick();
        // Back to posted order, the divider goes away and only the post remains.
        AppTestSupport.waitFor(() -> grid.getCount() == 1);
        assertEquals(home.getColor(R.color.THEME_COLOR_FONT_BLACK), byPost.getCurrentTextColor());
    }

    /** The first user row of a user list (after the list's header). */
    static View row(UserListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.xlist_follow);
        // Waits until the adapter holds more than two items, the count this list needs before a
        // user row can be read; row(view, 0) then returns the first user row.
        AppTestSupport.waitFor(() -> view.getAdapter().getCount() > 2);
        return AppTestSupport.row(view, 0);
    }

    /**
     * Robolectric's shadow records the resource id a drawable was created from, so backgrounds can
     * be compared as R.drawable ids.
     */
    static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }
}
