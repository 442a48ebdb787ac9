/*
 * Drives the photo posting flow from home through the album picker and the editor to the compose
 * screen, then checks the post the server stores. One test reorders two thumbnails by a long press
 * and a drag and expects the post's photo order to follow. The other answers the editor's crop
 * request by hand, first with a result and then with a cancel, and expects the posted photo to be
 * the crop. The shared steps and device setup come from PhotoPostJobsTest.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.DragGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edits: the compose screen's thumbnails reordered by a long press and a drag, and the
 * editor's crop (android-crop's screen, answered as the host does: the cropped image written
 * where the app asked, the result OK with that Uri).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset state, with no editor task left over from another test.
        PhotoPostJobsTest.prepareDevice();
    }

    @Test
    public void thumbnailDraggedToAnotherPlaceReordersThePostsPhotos() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("drag"));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // a wide photo, then a tall one (newest first in the gallery)
        PhotoPostJobsTest.addImage(new File(dir, "tall.jpg"), 40, 80);
        PhotoPostJobsTest.addImage(new File(dir, "wide.jpg"), 80, 40);
        HomeActivity home = AppTestSupport.startHome();
        PhotoPickActivity pick = PhotoPostJobsTest.openGallery(home, R.id.img_camera);
        // Item 0 is the wide photo and item 1 the tall one, so the post starts in the order wide,
        // tall.
        PhotoPostJobsTest.clickGridItem(pick, 0);
        PhotoPostJobsTest.clickGridItem(pick, 1);
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        PhotoHandleActivity handle = PhotoPostJobsTest.openEditor(pick);
        handle.findViewById(R.id.text_continue).performClick();
        // Continue opens compose only once the editor's work is done, so the test waits until a
        // started activity shows up before taking it.
        AppTestSupport.waitFor(() -> shadowOf(handle).peekNextStartedActivity() != null);
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(300);
        DragGridView grid = (DragGridView) post.findViewById(R.id.grid_post_photo);
        // Both thumbnails are read before the drag, so their bounds are the original positions.
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // a long press on the first thumbnail picks it up, a drag onto the second drops it there
        float x0 = first.getLeft() + first.getWidth() / 2f, y0 = first.getTop() + first.getHeight() / 2f;
        // Every event shares the same down time. The 800 ms idle between down and move outlasts
        // the long press timeout, so the grid takes the move as a drag of a picked-up item.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        AppTestSupport.idle(800);
        float x1 = second.getLeft() + second.getWidth() / 2f, y1 = second.getTop() + second.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        AppTestSupport.idle(100);
        // The stored image path may carry text after .jpg, so the regex cuts it back to the plain
        // file name before comparing.
        assertEquals("tall.jpg", new File(post.mDragAdapter.getItem(0).getImage()).getName().replaceAll("\\.jpg.*", ".jpg"));
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonArray photos = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject().getAsJsonArray("photoListV2");
        // the tall photo now goes first
        assertEquals(0.5, photos.get(0).getAsJsonObject().get("ratio").getAsDouble(), 0.01);
        assertEquals(2.0, photos.get(1).getAsJsonObject().get("ratio").getAsDouble(), 0.01);
    }

    @Test
    public void croppedPhotoIsTheOnePosted() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("crop"));
        PhotoPostJobsTest.addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wide.jpg"), 80, 40);
        HomeActivity home = AppTestSupport.startHome();
        PhotoPickActivity pick = PhotoPostJobsTest.openGallery(home, R.id.img_camera);
        PhotoPostJobsTest.clickGridItem(pick, 0);
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        PhotoHandleActivity handle = PhotoPostJobsTest.openEditor(pick);
        // the crop tab opens the crop screen for the photo
        ((ViewGroup) handle.findViewById(R.id.indicator_menu)).getChildAt(0).performClick();
        // Robolectric only records the crop screen's start; the test takes the recorded intent and
        // request code and answers as that screen would.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(handle).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wide.jpg")), crop.intent.getData());
        // the crop screen writes a square where the app asked and answers with it
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        PhotoPostJobsTest.writeJpeg(new File(out.getPath()), 40, 40);
        // The result goes back to the editor through the recorded intent, so it carries the
        // request code the editor started with.
        shadowOf(handle).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        AppTestSupport.idle(300);
        assertEquals(out.getPath(), handle.getSelectedPhotoTask().getCropPath());
        // opening the crop screen again and cancelling it keeps the first crop
        ((ViewGroup) handle.findViewById(R.id.indicator_menu)).getChildAt(0).performClick();
        crop = shadowOf(handle).getNextStartedActivityForResult();
        shadowOf(handle).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle(300);
        assertEquals(out.getPath(), handle.getSelectedPhotoTask().getCropPath());
        handle.findViewById(R.id.text_continue).performClick();
        AppTestSupport.waitFor(() -> shadowOf(handle).peekNextStartedActivity() != null);
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonArray photos = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject().getAsJsonArray("photoListV2");
        // The 40 by 40 crop gives ratio 1.0, unlike the 80 by 40 original's 2.0, which shows that
        // the crop and not the source was posted.
        assertEquals(1.0, photos.get(0).getAsJsonObject().get("ratio").getAsDouble(), 0.01);
    }
}
