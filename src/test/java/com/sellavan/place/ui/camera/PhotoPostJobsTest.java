/*
 * Tests posting photos end to end under Robolectric. The flow runs from the home or tag screen's
 * camera button through the album picker, the editor and the compose screen, to the post the local
 * server returns for the signed-in user. The static helpers here are shared with
 * PhotoEditJobsTest: they add images to the media store, step through the screens, find views in
 * open popups and read back the user's posts. Tests wait on visible outcomes, such as a started
 * activity or a stored post, because uploads and image loads finish asynchronously.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.device.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPostJobsTest {

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        // Uncaught exceptions on threads without their own handler are printed, so a crash on a
        // background worker shows its trace in the test output.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    /** What every posting test starts from (the device itself is TestLocationApplication's). */
    static void prepareDevice() throws Exception {
        AppTestSupport.reset();
        // a fresh process: the editor's static task list of an earlier test is gone
        PhotoHandleActivity.postTaskParam = null;
    }

    /** The screen's camera button, then "from album" in its action sheet: the photo picker. */
    static PhotoPickActivity openGallery(Activity screen, int cameraButton) {
        // The camera button opens an action sheet; idling 100 ms lets it appear before its album
        // button is looked up by label text.
        screen.findViewById(cameraButton).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(screen, screen.getString(R.string.menu_fromalbum)).performClick();
        return AppTestSupport.next(screen, PhotoPickActivity.class);
    }

    /**
     * The editor the screen opened, once its photo has loaded: the load is an AsyncTask queued
     * behind the filter thumbnails on the serial executor, so it takes longer on a busy machine.
     */
    static PhotoHandleActivity openEditor(Activity from) {
        PhotoHandleActivity handle = AppTestSupport.next(from, PhotoHandleActivity.class);
        // Polls the image fragment's private mImageView field by reflection until it is set; only
        // then is the editor ready for clicks.
        AppTestSupport.waitFor(() -> ReflectionHelpers.getField(handle.getGpuImageFragment(), "mImageView") != null);
        return handle;
    }

    /** The newest photo picked, the editor, continue: the post screen. */
    static PhotoPostActivity composeLatest(PhotoPickActivity pick) {
        // Grid item 0 is the newest image. The 200 ms idle after compose opens lets its views fill
        // in before callers use them.
        clickGridItem(pick, 0);
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        PhotoHandleActivity handle = openEditor(pick);
        handle.findViewById(R.id.text_continue).performClick();
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        return post;
    }

    @Test
    public void shootPhotoThenPostShowsItInFeeds() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("shoot"));
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_photo)).performClick();
        // Robolectric only records the capture, so its intent is taken from the activity's queue
        // of starts for a result and checked to be an image capture.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where the app asked and answers OK
        writeJpeg(new File(Keeper.readPhotoPath()), 64, 48);
        // No data intent comes back, so the app has to find the photo at the path it saved in
        // Keeper.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        PhotoHandleActivity handle = openEditor(home);
        // the editor's "+" picker lists the shot photo once (the app has it scanned again)
        ViewGroup strip = (ViewGroup) ((ViewGroup) handle.findViewById(R.id.indicator_photo)).getChildAt(0);
        // The last child of the photo strip is the slot that opens the picker again.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        PhotoPickActivity more = AppTestSupport.next(handle, PhotoPickActivity.class);
        AppTestSupport.idle(300);
        // Picker entries hold the full path in getName, so the shot photo is matched against
        // Keeper's path and must appear exactly once, not twice after the rescan.
        assertEquals(1, more.mImgs.stream().filter(i -> Keeper.readPhotoPath().equals(i.getName())).count());
        handle.findViewById(R.id.text_continue).performClick();
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        ((EditText) post.findViewById(R.id.edit_thought)).setText("first shot");
        post.findViewById(R.id.btn_post).performClick();
        // The post is checked through the server's userposts listing, polled until one post
        // exists.
        AppTestSupport.waitFor(() -> myPosts().size() == 1);
        JsonObject posted = myPosts().get(0).getAsJsonObject();
        assertEquals("first shot", posted.get("thought").getAsString());
        // the photo went up to the server through the Qiniu form upload
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(posted.get("photo").getAsString()).openConnection()).getResponseCode());
        // the new post shows in the followed feed once the upload row is done
        AppTestSupport.waitFor(() -> findText(home.getWindow().getDecorView(), "first shot") != null);
    }

    @Test
    public void pickFromFolderFilterThenComposeWithNickAndChoices() throws Exception {
        // The friend is registered first so the nick search on compose has someone to find; the
        // poster signs in afterwards.
        String friend = AppTestSupport.newNick("pal");
        AppTestSupport.register(friend);
        AppTestSupport.signIn(AppTestSupport.newNick("pick"));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        // Trip photos 80, 88 and 96 pixels wide by 60 high give distinct ratios 1.33, 1.47 and
        // 1.60, so each one can be told apart after upload by shape alone.
        for (int i = 0; i < 3; i++) {
            addImage(new File(dir, "trip" + i + ".jpg"), 80 + 8 * i, 60);
        }
        // A photo in Pictures makes a second folder, so choosing Trip is a real choice.
        addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "other.jpg"), 80, 60);
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_fromalbum)).performClick();
        PhotoPickActivity pick = AppTestSupport.next(home, PhotoPickActivity.class);
        // The folder popup window is built asynchronously; the title is only tapped once the field
        // holding it is set.
        AppTestSupport.waitFor(() -> pick.mListImageDirPopupWindow != null);
        // the folder popup: latest, Trip (3), Pictures (1)
        pick.layout_post_title.getTextTitle().performClick();
        assertTrue(pick.mListImageDirPopupWindow.isShowing());
        android.widget.ListView dirs = (android.widget.ListView) pick.mListImageDirPopupWindow.getContentView().findViewById(R.id.id_poplist);
        // The Trip row's index is found by name rather than assumed, since the order of
        // mImageFloders is set by the app.
        int trip = -1;
        for (int i = 0; i < pick.mImageFloders.size(); i++) {
            if ("Trip".equals(pick.mImageFloders.get(i).getName())) {
                trip = i;
            }
        }
        dirs.performItemClick(null, trip, trip);
        // The title then reads the folder name with its count, and the grid shows only that
        // folder's three photos.
        assertEquals("Trip(3)", pick.layout_post_title.getTextTitle().getText().toString());
        assertEquals(3, pick.mAdapter.getCount());
        // Items 0 and 2 are picked, skipping the middle one. Their shapes are read from the files
        // now, to compare with the uploaded images later.
        clickGridItem(pick, 0);
        clickGridItem(pick, 2);
        assertEquals(2, pick.mAdapter.getmSelectedImage().size());
        java.util.List<String> pickedShapes = new java.util.ArrayList<>();
        for (com.sellavan.place.entity.ImageFile picked : pick.mAdapter.getmSelectedImage()) {
            pickedShapes.add(shape(javax.imageio.ImageIO.read(new File(picked.getPath()))));
        }
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        PhotoHandleActivity handle = openEditor(pick);
        // two photos and the NEW slot
        assertEquals(3, handle.postTaskParam.getSize());
        // a filter from the strip (its GL rendering is the phone's): the photo's task takes it
        com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView filters =
                (com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView) handle.findViewById(R.id.indicator_filter);
        ((ViewGroup) ((ViewGroup) filters.getChildAt(0)).getChildAt(2)).performClick();
        AppTestSupport.idle(200);
        assertEquals("HEFE", handle.getSelectedPhotoTask().getFilter().getName());
        // continue saves the filtered photo first (rendered to a file), then opens compose
        handle.findViewById(R.id.text_continue).performClick();
        AppTestSupport.waitFor(() -> shadowOf(handle).peekNextStartedActivity() != null);
        // After continue, the first task's temp path must name an existing file, which shows the
        // filtered photo was rendered before compose opened.
        assertTrue(new File(handle.postTaskParam.getPhotoTask(0).getTempPath()).exists());
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(300);
        // Compose lists just the two photos; the extra slot the editor counted is not passed on.
        assertEquals(2, post.mDragAdapter.getCount());
        EditText thought = (EditText) post.findViewById(R.id.edit_thought);
        // "@" + part of the friend's nick opens the nick popup; its row completes the nick
        thought.setText("hello ");
        thought.setSelection(thought.length());
        // typed at the cursor, as a keyboard does (the popup looks at the text before the cursor)
        thought.getText().insert(thought.getSelectionStart(), "@" + friend.substring(0, friend.length() - 1));
        // The inserted text is the nick minus its last character, so the full nick can only come
        // from a suggestion. The test waits until an open popup shows it.
        AppTestSupport.waitFor(() -> findText(popupRoots(), friend) != null);
        // a tap on the suggested user's row (the row, not its nick text, takes the tap)
        View row = findText(popupRoots(), friend);
        while (row.getId() != R.id.item) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Completion replaces the partial nick with the full one and adds a trailing space after
        // it.
        assertEquals("hello @" + friend + " ", thought.getText().toString());
        // The post is set to private, with the flag item at index 3 of FlagItem.buildItems and the
        // three share options off. The stored post must then show private 1 and flag 3.
        post.switch_private.setState(true);
        post.marker(com.sellavan.place.entity.FlagItem.buildItems().get(3));
        post.share_sina.setChecked(false);
        post.share_qzone.setChecked(false);
        post.share_wechat_moments.setChecked(false);
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> myPosts().size() == 1);
        JsonObject posted = myPosts().get(0).getAsJsonObject();
        assertEquals(2, posted.getAsJsonArray("photoListV2").size());
        // the photos sent are the ones picked (each trip photo has its own shape), the filtered one too
        java.util.List<String> sentShapes = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement photo : posted.getAsJsonArray("photoListV2")) {
            // Each uploaded image is read back from its URL and reduced to its ratio. Both lists
            // are sorted, so only the set of shapes has to match, not their order.
            sentShapes.add(shape(javax.imageio.ImageIO.read(new java.net.URL(photo.getAsJsonObject().get("image").getAsString()))));
        }
        java.util.Collections.sort(pickedShapes);
        java.util.Collections.sort(sentShapes);
        assertEquals(pickedShapes, sentShapes);
        assertEquals(1, posted.get("private").getAsInt());
        assertEquals(3, posted.get("flag").getAsInt());
    }

    @Test
    public void failedUploadIsRetriedOrCancelledFromItsRow() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("retry"));
        addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "r.jpg"), 64, 64);
        HomeActivity home = AppTestSupport.startHome();
        // The server refuses one upload, so the first post ends in a failed upload row instead of
        // in the user's posts.
        refuseNextUpload();
        postLatestPhoto(home, "try again");
        View row = waitForTaskRow(home, home.getString(R.string.post_upload_failed));
        assertEquals(0, myPosts().size());
        // Reload retries the same task, and the post then arrives with its original thought.
        row.findViewById(R.id.img_reload).performClick();
        AppTestSupport.waitFor(() -> myPosts().size() == 1);
        assertEquals("try again", myPosts().get(0).getAsJsonObject().get("thought").getAsString());

        // A second upload is refused and this time cancelled. The confirm dialog's positive button
        // removes the task row, and the stored posts stay at the one from the retry.
        refuseNextUpload();
        postLatestPhoto(home, "give up");
        row = waitForTaskRow(home, home.getString(R.string.post_upload_failed));
        row.findViewById(R.id.img_cancel).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(200);
        assertEquals(0, ((android.widget.ListView) home.findViewById(R.id.list_task)).getAdapter().getCount());
        assertEquals(1, myPosts().size());
    }

    @Test
    public void panoramaPickedAloneBecomesVrPost() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("pano"));
        // A 2048 by 1024 image is one the picker is expected to mark as VR; choosing it must limit
        // the selection to one photo.
        addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pano.jpg"), 2048, 1024);
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_fromalbum)).performClick();
        PhotoPickActivity pick = AppTestSupport.next(home, PhotoPickActivity.class);
        assertTrue(pick.mImgs.get(0).isVr());
        clickGridItem(pick, 0);
        assertEquals(1, pick.mAdapter.getmMaxSelectNum());
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        // straight to the post screen, with the VR preview in place of the thumbnails
        PhotoPostActivity post = AppTestSupport.next(pick, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_pano).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.grid_post_photo).getVisibility());
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> myPosts().size() == 1);
        assertEquals(1, myPosts().get(0).getAsJsonObject().get("pano").getAsInt());
    }

    @Test
    public void postingFromTagPagePrefillsTheTag() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("ctx"));
        addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "c.jpg"), 64, 64);
        AppTestSupport.startHome();
        // The tag page gets a Tag extra named harbour. Its own photo button opens the album, and
        // compose must start with #harbour in the thought.
        com.sellavan.place.entity.Tag tag = new com.sellavan.place.entity.Tag("harbour", 0);
        com.sellavan.place.ui.tag.TagPostActivity tagPage = org.robolectric.Robolectric.buildActivity(com.sellavan.place.ui.tag.TagPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.sellavan.place.ui.tag.TagPostActivity.class).putExtra("tag", tag)).setup().get();
        AppTestSupport.idle(300);
        PhotoPostActivity post = composeLatest(openGallery(tagPage, R.id.img_photo));
        assertEquals("#harbour", ((EditText) post.findViewById(R.id.edit_thought)).getText().toString());
        post.findViewById(R.id.btn_post).performClick();
        AppTestSupport.waitFor(() -> myPosts().size() == 1);
        // The server keeps the tag as the first entry of tagList, under its plain name.
        assertEquals("harbour", myPosts().get(0).getAsJsonObject().getAsJsonArray("tagList").get(0).getAsJsonObject().get("tagName").getAsString());
    }

    @Test
    public void photoTagChosenInTagSearchLabelsThePhoto() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("tag"));
        addImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "t.jpg"), 64, 64);
        PhotoPickActivity pick = openGallery(AppTestSupport.startHome(), R.id.img_camera);
        clickGridItem(pick, 0);
        pick.layout_post_title.findViewById(R.id.title_done).performClick();
        PhotoHandleActivity handle = openEditor(pick);
        // a photo tag: tag tab, "#" in the selector, the tag search answers with a tag
        ((ViewGroup) handle.findViewById(R.id.indicator_menu)).getChildAt(3).performClick();
        AppTestSupport.idle(100);
        // The tag selector sits in a popup window, so it is found among the open windows' views,
        // taking the first shown match.
        View selector = findPopupView(R.id.img_tag_tip);
        selector.performClick();
        Intent tagSearch = shadowOf(handle).getNextStartedActivity();
        assertEquals(com.sellavan.place.ui.discover.TagSearchActivity.class.getName(), tagSearch.getComponent().getClassName());
        // The tag search's answer is given by hand as a TagItem extra under tagItem. The selected
        // photo task then holds one tag, and the image fragment shows a label for lighthouse.
        shadowOf(handle).receiveResult(tagSearch, Activity.RESULT_OK, new Intent().putExtra("tagItem", new com.sellavan.place.entity.TagItem(1, "lighthouse")));
        AppTestSupport.idle(200);
        assertEquals(1, handle.getSelectedPhotoTask().getTagItems().size());
        assertEquals("lighthouse", handle.getGpuImageFragment().getLabelViews().get(0).getTagInfo().getTagName());
    }

    /** Home camera button, gallery, the newest photo, editor, compose with a thought, post. */
    static void postLatestPhoto(HomeActivity home, String text) {
        PhotoPostActivity post = composeLatest(openGallery(home, R.id.img_camera));
        ((EditText) post.findViewById(R.id.edit_thought)).setText(text);
        post.findViewById(R.id.btn_post).performClick();
        // the host destroys the finished editor, which empties its static task (on a phone the
        // post screen got a parcelled copy; under Robolectric the extra is the same object, so
        // the test drops the reference instead of destroying the editor)
        PhotoHandleActivity.postTaskParam = null;
    }

    /** The upload task row (header of the followed feed) once its text shows the given words. */
    static View waitForTaskRow(HomeActivity home, String text) {
        android.widget.ListView tasks = (android.widget.ListView) home.findViewById(R.id.list_task);
        // Row 0 is built from the adapter on each poll, not taken from the list's children, and
        // the wait ends when its text_info contains the words. The row returned is another newly
        // built view from the same adapter.
        AppTestSupport.waitFor(() -> tasks.getAdapter().getCount() > 0
                && ((android.widget.TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.text_info)).getText().toString().contains(text));
        return tasks.getAdapter().getView(0, null, tasks);
    }

    /** The stand-in server's switch: the next form upload is refused. */
    static void refuseNextUpload() throws Exception {
        // The running server object is read from the system properties under its class name, and
        // its refuseNextUpload method is called by reflection. If nothing is stored there, running
        // is null and the call throws.
        Object running = System.getProperties().get("standin.server.StandInServer");
        running.getClass().getMethod("refuseNextUpload").invoke(running);
    }

    static com.google.gson.JsonArray myPosts() {
        try {
            // Asks as the signed-in user, with the saved token, for page 1 of that user's posts.
            // Any failure becomes an AssertionError, so callers inside waitFor lambdas need no
            // checked exception.
            long me = LoginManager.getInstance().getUserId();
            JsonObject r = AppTestSupport.call("GET", "userposts", me, LoginManager.getInstance().getToken(), "userid", String.valueOf(me), "page", "1");
            return r.getAsJsonObject("data").getAsJsonArray("userPosts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small JPEG file (one colour), as a camera or the gallery leaves it. */
    static void addImage(File file, int width, int height) throws Exception {
        writeJpeg(file, width, height);
        // After writing, the file is registered in the media store with its size, so the app's
        // gallery query finds it.
        MediaStoreStandIn.add(RuntimeEnvironment.getApplication(), file, "image/jpeg", width, height, 0);
    }

    /** The image's width to height, to two places (the app scales what it uploads). */
    private static String shape(java.awt.image.BufferedImage image) {
        // The ROOT locale keeps a dot as the decimal separator; for 80 by 60 the result is 1.33.
        return String.format(java.util.Locale.ROOT, "%.2f", image.getWidth() / (double) image.getHeight());
    }

    static void clickGridItem(PhotoPickActivity pick, int position) {
        // A new row view is built from the adapter for the position and its image is clicked, so
        // the item needs no scrolling into view.
        View item = pick.mAdapter.getView(position, null, pick.mGirdView);
        item.findViewById(R.id.id_item_image).performClick();
    }

    /** The content views of the popup windows now showing. */
    @SuppressWarnings("unchecked")
    static View[] popupRoots() {
        try {
            // WindowManagerGlobal is hidden API, so getInstance and getWindowViews are called by
            // reflection. The list holds the root view of every window added through it, activity
            // windows as well as popups.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            return ((java.util.List<View>) global.getMethod("getWindowViews").invoke(instance)).toArray(new View[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static View findPopupView(int id) {
        for (View root : popupRoots()) {
            View v = root.findViewById(id);
            // isShown skips views that are hidden or not attached, so a popup no longer showing
            // does not match.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no popup shows " + id);
    }

    static android.widget.TextView findText(View[] roots, String text) {
        for (View root : roots) {
            android.widget.TextView found = findText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static android.widget.TextView findText(View root, String text) {
        // Depth-first search for the first shown TextView whose text contains the words rather
        // than equals them; EditTexts match too, since they are TextViews.
        if (root instanceof android.widget.TextView && root.isShown() && ((android.widget.TextView) root).getText().toString().contains(text)) {
            return (android.widget.TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void writeJpeg(File file, int width, int height) throws Exception {
        // Parents are created first, so a nested folder such as DCIM/Trip works on first use.
        file.getParentFile().mkdirs();
        // One solid colour fills the whole image; the tests compare only sizes and ratios.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(30, 120, 200));
        g.fillRect(0, 0, width, height);
        g.dispose();
        javax.imageio.ImageIO.write(image, "jpg", file);
    }

}
