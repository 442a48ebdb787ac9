/*
 * Robolectric tests for the other ways into posting: recording a video, picking a video by folder,
 * composing from a place page, and joining a topic. setUp registers a back camera so the recorder
 * has one to open. Each test walks the real screens from HomeActivity to PhotoPostActivity, posts,
 * and reads the result back from the server to compare it with what the screens showed or
 * recorded. Private helpers reach private fields by reflection (the recorder and the discover
 * banner pager). They also turn a missing popup into false and pull views out of the home screen's
 * fragments.
 */
package com.sellavan.place.ui.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.video.RecordVideoActivity;
import com.sellavan.place.ui.camera.video.VideoHandleActivity;
import com.sellavan.place.ui.camera.video.VideoPickActivity;
import com.sellavan.place.ui.customerview.layout.PostTitleLayout;
import com.sellavan.place.ui.discover.DiscoverFragment;
import com.sellavan.place.ui.discover.TopicDetailActivity;
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.ui.poi.PoiDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sz.itguy.wxlikevideo.recorder.WXLikeVideoRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record path and the video picker's folders; posting from a place page and from a
 * topic pre-fills the place and the topic's #tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingEntryJobsTest {

    @Before
    public void setUp() throws Exception {
        PhotoPostJobsTest.prepareDevice();
        // the phone's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back facing. Without any camera info the record screen
        // would have no camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void recordVideoInSegmentsThenPostUploadsTheRecording() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("rec"));
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        // Picks the video entry of the camera sheet by its text.
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_video)).performClick();
        RecordVideoActivity record = AppTestSupport.next(home, RecordVideoActivity.class);
        View button = record.findViewById(R.id.button_start);
        // a first press of 1 s is too short to keep
        hold(button, 1000);
        record.findViewById(R.id.img_done).performClick();
        // The minimum-length warning is formatted with 3 as its argument, and the single 1 s press
        // is below that, so done is refused.
        assertEquals(record.getString(R.string.WARN_MIN_RECORD, 3), ShadowToast.getTextOfLatestToast());
        // a second press adds to the same recording
        hold(button, 2500);
        // Reads the length the recorder actually kept from its private field, in milliseconds,
        // instead of summing the held times, since idles and frame timing shift it.
        long recorded = recorder(record).getPastTime();
        record.findViewById(R.id.img_done).performClick();
        // The done step finishes asynchronously, so the test waits until the next activity has
        // been started.
        AppTestSupport.waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        VideoHandleActivity handle = AppTestSupport.next(record, VideoHandleActivity.class);
        AppTestSupport.idle(300);
        handle.findViewById(R.id.title_done).performClick();
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        ((EditText) post.findViewById(R.id.edit_thought)).setText("recorded");
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonObject posted = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject();
        assertEquals("recorded", posted.get("thought").getAsString());
        // the whole recording went up as the post's video, within one 100 ms frame, with a cover
        File clip = VideoPostJobsTest.download(posted.get("video").getAsString());
        // Compares the clip's "vide" track length in seconds with the recorded length, within 0.1
        // s.
        assertEquals(recorded / 1000.0, VideoPostJobsTest.durationOf(clip, "vide"), 0.1);
        // A 200 answer from the cover URL shows a cover image was uploaded.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(posted.get("photo").getAsString()).openConnection()).getResponseCode());
        // the recording is in the phone's video library
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_video)).performClick();
        RecordVideoActivity again = AppTestSupport.next(home, RecordVideoActivity.class);
        again.findViewById(R.id.img_chose_video).performClick();
        GridView grid = (GridView) AppTestSupport.next(again, VideoPickActivity.class).findViewById(R.id.id_gridView);
        // The recording is the only video the test added, so the picker grid holds exactly one.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void videoPickerFolderPopupShowsThatFoldersVideos() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("vfold"));
        // Two videos go in DCIM/Walks and one in Movies, so the folder filter has something to
        // separate.
        File walks = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Walks");
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            VideoPostJobsTest.writeMp4(new File(walks, name), true);
            // Registers the file in the device's media library with a duration of 3000, so the
            // picker lists it.
            VideoPostJobsTest.addVideo(new File(walks, name), 3000);
        }
        File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "c.mp4");
        VideoPostJobsTest.writeMp4(other, true);
        VideoPostJobsTest.addVideo(other, 3000);
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_video)).performClick();
        RecordVideoActivity record = AppTestSupport.next(home, RecordVideoActivity.class);
        record.findViewById(R.id.img_chose_video).performClick();
        VideoPickActivity pick = AppTestSupport.next(record, VideoPickActivity.class);
        GridView grid = (GridView) pick.findViewById(R.id.id_gridView);
        // Before a folder is chosen, the grid shows all three videos.
        assertEquals(3, grid.getAdapter().getCount());
        TextView title = ((PostTitleLayout) pick.findViewById(R.id.layout_post_title)).getTextTitle();
        // the popup is there once the folder scan is done
        AppTestSupport.waitFor(() -> {
            title.performClick();
            return PhotoPostJobsTest.popupRoots().length > 0 && hasPopup(R.id.id_poplist);
        });
        ListView dirs = (ListView) PhotoPostJobsTest.findPopupView(R.id.id_poplist);
        int at = -1;
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            if ("Walks".equals(((ImageFloder) dirs.getAdapter().getItem(i)).getName())) {
                at = i;
            }
        }
        dirs.performItemClick(null, at, at);
        // After the choice, the title shows the folder name with its video count.
        assertEquals("Walks(2)", title.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the image of the second cell opens the video handle screen for that Walks video.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_image).performClick();
        VideoHandleActivity handle = AppTestSupport.next(pick, VideoHandleActivity.class);
        assertEquals(walks.getPath(), new File(((com.sellavan.place.entity.VideoBean) handle.getIntent().getSerializableExtra("video")).getPath()).getParent());
    }

    @Test
    public void postingFromPlacePagePrefillsThePlace() throws Exception {
        String place = AppTestSupport.newNick("Pier");
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("pierman"));
        // The other user's post creates the place on the server, and theirs is that post's id.
        long theirs = AppTestSupport.post(other, "thought", "at the pier", "haspoi", "true", "name", place, "location", "30.2,120.2");
        AppTestSupport.signIn(AppTestSupport.newNick("visitor"));
        PhotoPostJobsTest.addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "v.jpg"), 64, 64);
        HomeActivity home = AppTestSupport.startHome();
        // Relies on the other user's post being the first row of the recommended feed.
        View row = feedRow(home);
        row.findViewById(R.id.layout_poi).findViewById(R.id.poi_name).performClick();
        PoiDetailActivity poiPage = AppTestSupport.next(home, PoiDetailActivity.class);
        AppTestSupport.idle(300);
        // The gallery is opened from the place page's photo button, so the compose screen starts
        // with that page's place.
        PhotoPostActivity post = PhotoPostJobsTest.composeLatest(PhotoPostJobsTest.openGallery(poiPage, R.id.img_photo));
        assertEquals(place, ((TextView) post.findViewById(R.id.text_poi)).getText().toString());
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonObject posted = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject();
        long theirPoi = AppTestSupport.call("GET", "post/" + theirs, 0, null).getAsJsonObject("data").get("poi_id").getAsLong();
        assertEquals(place, posted.get("poi_name").getAsString());
        // The same poi_id as the other user's post shows that the existing place was reused rather
        // than created again.
        assertEquals(theirPoi, posted.get("poi_id").getAsLong());
    }

    @Test
    public void joiningTopicPrefillsItsTagAndThePostCarriesIt() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("joiner"));
        PhotoPostJobsTest.addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "s.jpg"), 64, 64);
        HomeActivity home = AppTestSupport.startHome();
        ((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        AppTestSupport.waitFor(() -> discover(home) != null && discover(home).getView() != null);
        // The banner pager is private, so it is read by reflection once the discover view exists.
        java.lang.reflect.Field pager = DiscoverFragment.class.getDeclaredField("viewpage_subject");
        pager.setAccessible(true);
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) pager.get(discover(home));
        // Waits for all four pager pages before one is instantiated.
        AppTestSupport.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4);
        // position 1 is the first banner: the "#sunset" topic
        ((View) banners.getAdapter().instantiateItem(banners, 1)).findViewById(R.id.img_banner).performClick();
        TopicDetailActivity topic = AppTestSupport.next(home, TopicDetailActivity.class);
        AppTestSupport.idle(500);
        // join opens the camera menu; the album
        topic.findViewById(R.id.btn_join).performClick();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = ((android.app.AlertDialog) menu).getListView();
        int album = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Finds the album entry of the join menu by its title instead of by a fixed position.
            if (topic.getString(R.string.menu_fromalbum).equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                album = i;
            }
        }
        items.performItemClick(null, album, album);
        PhotoPostActivity post = PhotoPostJobsTest.composeLatest(AppTestSupport.next(topic, PhotoPickActivity.class));
        assertEquals("#sunset", ((EditText) post.findViewById(R.id.edit_thought)).getText().toString());
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonObject posted = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject();
        // The server stores the tag from the "#sunset" thought without its "#".
        assertEquals("sunset", posted.getAsJsonArray("tagList").get(0).getAsJsonObject().get("tagName").getAsString());
    }

    /** The newest photo of the gallery, through the editor, to the compose screen. */
    /** Presses the record button for the given time, then lets go. */
    private static void hold(View button, long millis) {
        // A touch down at (10, 10) starts recording. The scheduler then idles for the given time,
        // and the touch up stops that segment.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppTestSupport.idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the recorder handle the release before the caller reads its state.
        AppTestSupport.idle(100);
    }

    private static WXLikeVideoRecorder recorder(RecordVideoActivity record) throws Exception {
        java.lang.reflect.Field f = RecordVideoActivity.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        // mRecorder is private in RecordVideoActivity, and the test needs its getPastTime.
        return (WXLikeVideoRecorder) f.get(record);
    }

    /**
     * findPopupView fails with an AssertionError when the view is missing. Catching it turns the
     * lookup into a boolean that waitFor can poll.
     */
    private static boolean hasPopup(int id) {
        try {
            PhotoPostJobsTest.findPopupView(id);
            return true;
        } catch (AssertionError none) {
            return false;
        }
    }

    /** The newest post of the recommended feed, as a row on the screen. */
    private static View feedRow(HomeActivity home) {
        // If several HomeFragments are present the last one wins, and feed stays null if there is
        // none.
        RecommendFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                feed = ((HomeFragment) f).getRecommendFragment();
            }
        }
        // Copies feed into a local the lambda can capture.
        RecommendFragment list = feed;
        AppTestSupport.waitFor(() -> list.getmAdapter() != null && list.getmAdapter().getCount() > 0);
        // The row is built by the adapter for position 0, the first item of the feed.
        View row = list.getmAdapter().getView(0, null, new FrameLayout(home));
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(row);
        AppTestSupport.idle(200);
        return row;
    }

    /**
     * Returns the first DiscoverFragment or null, so waitFor can poll until the tab has created
     * it.
     */
    private static DiscoverFragment discover(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                return (DiscoverFragment) f;
            }
        }
        return null;
    }
}
