/*
 * Opens posts full screen the way a user does, from the recommended feed row or from the post's
 * edit sheet, and checks what the photo viewer and the video player show. The helpers share state
 * through the me, home and feed fields. openViewer signs in when given a nick prefix, openFeed
 * starts HomeActivity and pulls down until the post is in the feed, and FeedJobsTest.openPhoto
 * taps the post's first photo. jpegWithExif builds an upload whose EXIF the viewer must read back
 * field by field.
 */
package com.sellavan.place.ui.home;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.PhotoEditActivity;
import com.sellavan.place.ui.camera.video.VideoPlayActivity;
import com.sellavan.place.ui.camera.video.VideoPlayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static com.sellavan.place.AppTestSupport.text;
import static com.sellavan.place.ui.home.FeedJobsTest.positionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The full-screen photo viewer (EXIF from Picasso's disk cache, photo tags, save to gallery)
 * and a video post full screen, each opened from a post as a person opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenJobsTest {

    private LoginItem me;
    /**
     * Set by openFeed; the sheet and photo helpers read these, so openFeed must run before them.
     */
    private HomeActivity home;
    private RecommendFragment feed;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void viewerShowsTheCamerasExifAndOffersNoSaveOnAnothersPhoto() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("camera"));
        // Uploaded with type 1, the built JPEG returns a key that goes into the post's photo
        // field.
        String key = AppTestSupport.upload(AppTestSupport.userId(other), AppTestSupport.token(other), 1, jpegWithExif("Canon", "EOS 5D"), "image/jpeg");
        long postId = AppTestSupport.post(other, "thought", "with exif", "photo", key);
        PhotoViewActivity viewer = openViewer("exifreader", postId);
        View exifButton = viewer.findViewById(R.id.img_exif);
        // The EXIF button shows only once the image and its EXIF have been read, so it is waited
        // on.
        AppTestSupport.waitFor(() -> exifButton.getVisibility() == View.VISIBLE);

        exifButton.performClick();
        PopupWindow popup = ReflectionHelpers.getField(viewer, "exifPopupWindow");
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        assertEquals("Canon", text(pop, R.id.exif_make));
        assertEquals("EOS 5D", text(pop, R.id.exif_model));
        // Each expected string follows from the built values: ISO 200, 28/10 shown as f/2.8, 1/125
        // as 1/125 sec, and 35/1 as 35 mm.
        assertEquals("200", text(pop, R.id.exif_iso));
        assertEquals("f/2.8", text(pop, R.id.exif_fnumber));
        assertEquals("1/125 sec", text(pop, R.id.exif_exposure_time));
        assertEquals("35 mm", text(pop, R.id.exif_focal_length));

        // another's photo: a long press offers no save menu
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.img_fullview).performLongClick();
        AppTestSupport.idle(100);
        // The same dialog object before and after the long press means no new menu was shown.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void photoTagsShowOnThePhotoWhenSwitchedOn() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("tagger"));
        String key = AppTestSupport.upload(AppTestSupport.userId(other), AppTestSupport.token(other), 1, AppTestSupport.jpeg(64, 64), "image/jpeg");
        // photov2 lists each image with its ratio and tags; here there is one tag named harbour
        // with cox 0.3, coy 0.4 and direct 1.
        long postId = AppTestSupport.post(other, "thought", "tagged", "photov2", "[{\"image\":\"" + key + "\",\"ratio\":1.0,\"imageTagList\":"
                + "[{\"tagType\":1,\"tagName\":\"harbour\",\"cox\":0.3,\"coy\":0.4,\"direct\":1}]}]");
        PhotoViewActivity viewer = openViewer("tagviewer", postId);
        CheckBox tagSwitch = (CheckBox) viewer.findViewById(R.id.btn_tagswitch);
        AppTestSupport.waitFor(() -> tagSwitch.getVisibility() == View.VISIBLE);
        ViewGroup overlay = (ViewGroup) viewer.findViewById(R.id.fullview_overlay);
        // Tags stay hidden until the switch is turned on.
        assertFalse(overlay.isShown());

        tagSwitch.performClick();
        AppTestSupport.idle(200);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Once tags show, the switch's text flips to the hide label.
        assertEquals(viewer.getString(R.string.hide_tag), tagSwitch.getText().toString());
        assertTrue(AppTestSupport.find(overlay, TextView.class, t -> t.getText().toString().contains("harbour")) != null);
    }

    @Test
    public void saveOwnPhotoToTheGalleryFromTheLongPressMenu() throws Exception {
        me = AppTestSupport.signIn(AppTestSupport.newNick("saver"));
        // The post belongs to the viewer, so a long press on its photo offers saving.
        long postId = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "keep me");
        PhotoViewActivity viewer = openViewer(null, postId);
        View photo = viewer.findViewById(R.id.img_fullview);
        // Long click is enabled only after the photo loads.
        AppTestSupport.waitFor(() -> photo.isLongClickable());

        photo.performLongClick();
        AppTestSupport.idle(100);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.menu_save_image), String.valueOf(menu.getListView().getAdapter().getItem(0)));
        AppTestSupport.clickItem(menu, viewer.getString(R.string.menu_save_image));
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        String prefix = viewer.getString(R.string.INFO_SAVEPHOTO_SUCCESS);
        // The toast is the success prefix followed by the saved path, so the path is whatever
        // comes after the prefix.
        assertTrue(toast, toast.startsWith(prefix));
        File saved = new File(toast.substring(prefix.length()));
        assertTrue(saved.length() > 0);
        // The saved file must also be registered with the media store, found by its path in the
        // DATA column, as exactly one row; try-with-resources closes the cursor.
        try (android.database.Cursor c = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{saved.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void ownVideoPostPlaysFullScreenFromItsEditorAndATapCloses() throws Exception {
        me = AppTestSupport.signIn(AppTestSupport.newNick("videoowner"));
        // Uploaded with type 4, the mp4 returns a key that goes into the post's video field.
        String video = AppTestSupport.upload(me.getUser_id(), me.getToken(), 4, AppTestSupport.mp4(), "video/mp4");
        long postId = AppTestSupport.post(me.getUser_id(), me.getToken(), "thought", "my film", "video", video);
        // The URL the server gives for the post's video is what the player must receive.
        String url = AppTestSupport.call("GET", "post/" + postId, 0, null).getAsJsonObject("data").get("video").getAsString();
        openFeed(postId);
        FeedJobsTest.openPostSheet(feed, postId);
        // The edit item of the post's action sheet opens PhotoEditActivity with the video in its
        // grid.
        AppTestSupport.clickSheetButton(home, home.getString(R.string.menu_edit));
        PhotoEditActivity edit = AppTestSupport.next(home, PhotoEditActivity.class);
        GridView grid = (GridView) edit.findViewById(R.id.grid_post_photo);
        // The idle lets the grid lay out its children before child 0 is tapped.
        AppTestSupport.idle(300);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        VideoPlayActivity player = AppTestSupport.next(edit, VideoPlayActivity.class);
        VideoPlayFragment fragment = (VideoPlayFragment) player.getSupportFragmentManager().findFragmentById(R.id.video_play);
        AppTestSupport.waitFor(fragment::isPlaying);
        assertEquals(url, player.getIntent().getStringExtra("videoUrl"));

        // A single tap on the video view finishes the player at once.
        player.findViewById(R.id.video_view).performClick();
        assertTrue(player.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in (unless already), starts the app and waits for the post in the feed (pulling down for a newer one). */
    private void openFeed(long postId) throws Exception {
        home = AppTestSupport.startHome();
        feed = AppTestSupport.homeFragment(home).getRecommendFragment();
        // The pull-down fetches newer posts, so the post is found even if it was made after the
        // first load; positionOf then waits for it.
        AppTestSupport.pullDown(feed.mListView);
        positionOf(feed, postId);
    }

    /** Opens the post's first photo full screen from its feed row. */
    private PhotoViewActivity openViewer(String prefix, long postId) throws Exception {
        // A null prefix keeps whoever is already signed in, as the save and video tests sign in
        // first.
        if (prefix != null) {
            me = AppTestSupport.signIn(AppTestSupport.newNick(prefix));
        }
        openFeed(postId);
        PhotoViewActivity viewer = FeedJobsTest.openPhoto(home, feed, postId);
        AppTestSupport.idle(300);
        return viewer;
    }

    /**
     * A JPEG as a camera writes it: an EXIF segment (make, model; exposure 1/125 s, f/2.8, ISO 200,
     * 35 mm) after the start marker.
     */
    private static byte[] jpegWithExif(String make, String model) throws Exception {
        // Each string ends in a NUL, and its length including that NUL becomes the entry's count.
        byte[] mk = (make + "\0").getBytes(StandardCharsets.US_ASCII);
        byte[] md = (model + "\0").getBytes(StandardCharsets.US_ASCII);
        // Make follows the 8-byte TIFF header, the 2-byte entry count, three 12-byte entries and
        // the 4-byte next-IFD offset: 8 + 2 + 36 + 4 = 50.
        int makeAt = 8 + 2 + 3 * 12 + 4;
        int modelAt = makeAt + mk.length;
        // The sub-IFD follows both strings; with Canon (6 bytes) and EOS 5D (7 bytes) it starts at
        // 50 + 6 + 7 = 63.
        int subAt = modelAt + md.length;
        // Its count, four entries and next offset place the three rationals at 63 + 2 + 48 + 4 =
        // 117, and 24 more bytes hold them, so the buffer is 141 bytes.
        int ratAt = subAt + 2 + 4 * 12 + 4;
        ByteBuffer t = ByteBuffer.allocate(ratAt + 24);
        // Big-endian ("MM", matching ByteBuffer's default order), then the magic 42, then the
        // first IFD at offset 8.
        t.put("MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
        t.putShort((short) 3);
        entry(t, 0x010F, 2, mk.length, makeAt);
        entry(t, 0x0110, 2, md.length, modelAt);
        // Tag 0x8769 points to the EXIF sub-IFD, which holds the camera settings below.
        entry(t, 0x8769, 4, 1, subAt);
        // A zero next-IFD offset ends the first IFD, so the two strings land exactly at makeAt and
        // modelAt.
        t.putInt(0).put(mk).put(md);
        t.putShort((short) 4);
        entry(t, 0x829A, 5, 1, ratAt);
        entry(t, 0x829D, 5, 1, ratAt + 8);
        // ISO fits inline: a SHORT with count 1 fills the first two bytes of the value field, and
        // two zero bytes pad the rest.
        t.putShort((short) 0x8827).putShort((short) 3).putInt(1).putShort((short) 200).putShort((short) 0);
        entry(t, 0x920A, 5, 1, ratAt + 16);
        t.putInt(0);
        // The rationals in the order their entries point to them: exposure 1/125, aperture 28/10 =
        // 2.8, focal length 35/1.
        t.putInt(1).putInt(125).putInt(28).putInt(10).putInt(35).putInt(1);
        byte[] plain = AppTestSupport.jpeg(64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG's 2-byte start marker is copied first, so the EXIF segment follows it directly.
        out.write(plain, 0, 2);
        // The segment length counts its own 2 bytes and the 6-byte Exif header but not the marker:
        // 8 + 141 = 149 in the example.
        int length = 2 + 6 + t.capacity();
        // The length goes out big-endian in two bytes; each byte cast keeps only the low 8 bits.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0});
        out.write(t.array());
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    private static void entry(ByteBuffer t, int tag, int type, int count, int value) {
        // A 12-byte IFD entry: tag, type, count, then the value or offset as 4 bytes.
        t.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
    }
}
