/*
 * Robolectric tests that drive the post screen against the server through AppTestSupport. Each
 * test seeds server data, signs in, puts one image in the gallery, opens the compose screen
 * through openCompose, and then picks a place in SearchMarkPoiActivity or a date in the picker
 * dialog. It posts and reads the post back from the server through PhotoPostJobsTest.myPosts to
 * check the stored poi_name or takeTime. The helpers rowOf and pick find and tap a place row and
 * pass the search screen's result back by hand. chooseDate works the same way for the date dialog.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Place and date on the post screen: the place from the nearby places, a keyword search or
 * the history (outside China, through the server's nearbypoi / gpoisearch; inside China the app
 * asks AMap's own servers, which can't be reached here), and the take date from the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceAndDateJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same device preparation the photo-post tests use.
        PhotoPostJobsTest.prepareDevice();
    }

    @Test
    public void placeOutsideChinaFromNearbyKeywordAndHistoryGoesWithThePost() throws Exception {
        // Makes the place names unique to this run so places saved on the server by earlier runs
        // don't match. For example, a nanoTime ending in 12345 gives the word "Quay12345".
        String word = "Quay" + System.nanoTime() % 100000;
        // A second account posts the places, so the server knows them before the signed-in user
        // searches.
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("local"));
        String near = word + " Tea Room", far = word + " Opera Steps";
        // The near place sits a few tens of metres from the device location set below, and the far
        // place is on another continent. Each post gets a fresh uid from nanoTime.
        AppTestSupport.post(other, "haspoi", "true", "name", near, "location", "51.5010,-0.1240", "provider", "2", "uid", "g" + System.nanoTime());
        AppTestSupport.post(other, "haspoi", "true", "name", far, "location", "-33.8568,151.2153", "provider", "2", "uid", "g" + System.nanoTime());
        // Sets the device location before sign-in and compose, so the nearby lookup uses it.
        AppTestSupport.location(51.5007, -0.1246);
        AppTestSupport.signIn(AppTestSupport.newNick("placer"));
        // The single 64×64 DCIM image becomes the newest photo that openCompose picks.
        PhotoPostJobsTest.addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "p.jpg"), 64, 64);
        HomeActivity home = AppTestSupport.startHome();
        PhotoPostActivity post = openCompose(home);
        // the quick place chips: the server's places near the device
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.findText(post.poi_list, near) != null);

        // Tapping the place label opens the place search screen.
        post.findViewById(R.id.text_poi).performClick();
        SearchMarkPoiActivity search = AppTestSupport.next(post, SearchMarkPoiActivity.class);
        XListView list = (XListView) search.findViewById(R.id.xlist_search);
        AppTestSupport.waitFor(() -> rowOf(list, near) >= 0);
        // The far place must not be in the nearby results, so the keyword search below is what
        // finds it.
        assertTrue(rowOf(list, far) < 0);
        // a keyword finds the far place through the server's place search
        search.findViewById(R.id.field_search).performClick();
        EditText key = (EditText) search.findViewById(R.id.edit_search);
        key.setText(word + " Opera");
        // Simulates pressing the keyboard's search key on the keyword field.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> rowOf(list, far) >= 0);
        pick(post, search, list, far);
        assertTrue(((TextView) post.findViewById(R.id.text_poi)).getText().toString().contains(far));
        post.findViewById(R.id.btn_post).performClick();
        // Clears the static postTaskParam after posting, so the second compose later in this test
        // does not find this post's task.
        PhotoHandleActivity.postTaskParam = null;
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        assertEquals(far, PhotoPostJobsTest.myPosts().get(0).getAsJsonObject().get("poi_name").getAsString());

        // next time the history (the header row of the list) offers it
        AppTestSupport.waitFor(() -> ((android.widget.ListView) home.findViewById(R.id.list_task)).getAdapter().getCount() == 0);
        PhotoPostActivity again = openCompose(home);
        again.findViewById(R.id.text_poi).performClick();
        SearchMarkPoiActivity search2 = AppTestSupport.next(again, SearchMarkPoiActivity.class);
        // Gives the search screen time to load before switching to the history tab.
        AppTestSupport.idle(200);
        search2.findViewById(R.id.field_history).performClick();
        AppTestSupport.idle(100);
        // Assumes the history fragment is the second one in the fragment manager, in the order the
        // search screen added them.
        SearchHistoryFragment history = (SearchHistoryFragment) search2.getSupportFragmentManager().getFragments().get(1);
        AppTestSupport.waitFor(() -> rowOf(history.xlist_search, far) >= 0);
        pick(again, search2, history.xlist_search, far);
        assertTrue(((TextView) again.findViewById(R.id.text_poi)).getText().toString().contains(far));
    }

    @Test
    public void takeDateFromThePickerIsThePostsTakeTime() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("dater"));
        PhotoPostJobsTest.addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "d.jpg"), 64, 64);
        PhotoPostActivity post = openCompose(AppTestSupport.startHome());
        TextView date = (TextView) post.findViewById(R.id.text_photo_date);
        // a day after today is refused and the label keeps its date
        String today = date.getText().toString();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.MONTH is zero-based, and chooseDate takes the month the same way.
        chooseDate(post, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        assertEquals(post.getString(R.string.ERROR_TAKE_DATE_INVALID), ShadowToast.getTextOfLatestToast());
        // The rejected date leaves the label showing the date it had before.
        assertEquals(today, date.getText().toString());

        // Month 4 is May because the month is zero-based, which is why the label reads
        // "2020-05-17".
        chooseDate(post, 2020, 4, 17);
        assertEquals("2020-05-17", date.getText().toString());
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        Calendar taken = Calendar.getInstance();
        // takeTime comes back in seconds and is multiplied by 1000 for milliseconds. It is read in
        // the device's default time zone, the same one the picker used.
        taken.setTimeInMillis(PhotoPostJobsTest.myPosts().get(0).getAsJsonObject().get("takeTime").getAsLong() * 1000);
        assertEquals(2020, taken.get(Calendar.YEAR));
        assertEquals(4, taken.get(Calendar.MONTH));
        assertEquals(17, taken.get(Calendar.DATE));
    }

    /** Home camera button, gallery, the newest photo, editor, continue: the post screen. */
    static PhotoPostActivity openCompose(HomeActivity home) {
        return PhotoPostJobsTest.composeLatest(PhotoPostJobsTest.openGallery(home, R.id.img_camera));
    }

    /** The list position of the row naming the place, or -1. */
    static int rowOf(XListView list, String name) {
        // The loop skips header and footer views, so the index it returns is a list position that
        // performItemClick can take. For example, with one header, three places and one footer the
        // count is 5 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Builds a fresh row for every position instead of reading visible children, so rows
            // off screen are matched too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.poi_name)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the place's row; the place screen answers the post screen, as the host does. */
    static void pick(PhotoPostActivity post, SearchMarkPoiActivity search, XListView list, String name) {
        int position = rowOf(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertNotNull(shadowOf(search).getResultIntent().getParcelableExtra("poi"));
        // The search screen's result is not delivered automatically here. It is handed to the post
        // screen's result handler along with the intent that started the search.
        shadowOf(post).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppTestSupport.idle(100);
    }

    /**
     * Taps the date field, sets the picker dialog that opens to the given day (month zero-based),
     * and presses its positive button. The wait afterwards lets the post screen validate the date
     * and update the label or show a toast.
     */
    static void chooseDate(PhotoPostActivity post, int year, int month, int day) {
        post.findViewById(R.id.field_photo_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
    }
}
