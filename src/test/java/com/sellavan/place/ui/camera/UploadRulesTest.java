/*
 * Robolectric tests of the rules posting rests on, run without the server flows. The photo picker
 * is built directly from images added to DCIM and tapped through its grid to check panorama
 * detection and selection limits. PostTaskParam and its PhotoTask entries are driven through
 * status changes to show how checkPostStatus and resetStatus decide when the post request goes.
 * WebParam.generatePostParam is run through the Params subclass, whose fields are flattened into a
 * map for the asserts.
 */
package com.sellavan.place.ui.camera;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.ImageFile;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.http.WebParam;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the posting jobs rest on: how many photos the picker takes and which count as
 * panoramas, the upload states that decide when the post request goes and what a retry sends
 * again, and the post request's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared app state so images and selections from other tests don't leak in.
        AppTestSupport.reset();
    }

    @Test
    public void pickerTakesAtMostMaxPickNumAndOnlyExact2to1WideImagesArePanoramas() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < 10; i++) {
            // Ten ordinary 40×30 images give the selection limit something to hit.
            PhotoPostJobsTest.addImage(new File(dcim, "n" + i + ".jpg"), 40, 30);
        }
        // The three wide images cover the panorama cases. pano is 2048×1024, exactly 2:1 and 2048
        // px wide. wide is 2048×1000, not 2:1. smallpano is 1024×512, 2:1 but narrower.
        PhotoPostJobsTest.addImage(new File(dcim, "pano.jpg"), 2048, 1024);
        PhotoPostJobsTest.addImage(new File(dcim, "wide.jpg"), 2048, 1000);
        PhotoPostJobsTest.addImage(new File(dcim, "smallpano.jpg"), 1024, 512);
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class)).setup().get();
        AppTestSupport.idle(200);
        assertTrue(pick.mImgs.get(indexOf(pick, "pano.jpg")).isVr());
        assertFalse("not exactly 2:1", pick.mImgs.get(indexOf(pick, "wide.jpg")).isVr());
        assertFalse("under 2048 px", pick.mImgs.get(indexOf(pick, "smallpano.jpg")).isVr());

        // a panorama goes alone: not beside ordinary photos
        PhotoPostJobsTest.clickGridItem(pick, indexOf(pick, "n0.jpg"));
        PhotoPostJobsTest.clickGridItem(pick, indexOf(pick, "pano.jpg"));
        assertEquals(pick.getString(R.string.WARN_VR_CONFLICT), ShadowToast.getTextOfLatestToast());
        // The panorama is refused, so only n0 stays selected.
        assertEquals(1, pick.mAdapter.getmSelectedImage().size());
        // the tenth photo is not taken
        int max = pick.getResources().getInteger(R.integer.max_pick_num);
        // With n0 this tries ten ordinary photos in all, and the selection stops at max_pick_num.
        for (int i = 1; i < 10; i++) {
            PhotoPostJobsTest.clickGridItem(pick, indexOf(pick, "n" + i + ".jpg"));
        }
        assertEquals(max, pick.mAdapter.getmSelectedImage().size());
    }

    @Test
    public void aPickInTheCellThatShowedAPickedPanoramaReplacesIt() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        PhotoPostJobsTest.addImage(new File(dcim, "n0.jpg"), 40, 30);
        PhotoPostJobsTest.addImage(new File(dcim, "pano.jpg"), 2048, 1024);
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class)).setup().get();
        AppTestSupport.idle(200);
        // Builds the panorama's cell with no view to reuse, and the click on it selects the
        // panorama.
        View cell = pick.mAdapter.getView(indexOf(pick, "pano.jpg"), null, pick.mGirdView);
        cell.findViewById(R.id.id_item_image).performClick();
        // the grid scrolls and the same cell now shows the other photo
        cell = pick.mAdapter.getView(indexOf(pick, "n0.jpg"), cell, pick.mGirdView);
        cell.findViewById(R.id.id_item_image).performClick();
        assertEquals(1, pick.mAdapter.getmSelectedImage().size());
        assertFalse(pick.mAdapter.getmSelectedImage().get(0).isVr());
    }

    @Test
    public void uploadStatesDecideWhenThePostGoesAndARetrySendsOnlyWhatFailed() {
        PostTaskParam task = new PostTaskParam(Arrays.asList("/a.jpg", "/b.jpg"));
        // Two paths give two photo tasks, and both count as to be sent.
        assertEquals(2, task.getSendSize());
        assertEquals(PostTaskParam.STATUS_ACTIVE, task.checkPostStatus());

        task.getPhotoTask(0).setStatus(PhotoTask.STATUS_ACTIVE);
        task.getPhotoTask(1).setStatus(PhotoTask.STATUS_FAIL);
        // One failed file makes the whole post failed.
        assertEquals(PostTaskParam.STATUS_FAIL, task.checkPostStatus());
        // a failed post stays failed until the retry resets it
        task.getPhotoTask(1).setStatus(PhotoTask.STATUS_ACTIVE);
        assertEquals(PostTaskParam.STATUS_FAIL, task.checkPostStatus());

        task.getPhotoTask(1).setStatus(PhotoTask.STATUS_FAIL);
        // The retry puts only the failed file back to be sent. The file already up stays active,
        // so the send size drops from 2 to 1.
        task.resetStatus();
        assertEquals(PhotoTask.STATUS_ACTIVE, task.getPhotoTask(0).getStatus());
        assertEquals(1, task.getSendSize());
        assertEquals(PostTaskParam.STATUS_ACTIVE, task.checkPostStatus());
        task.getPhotoTask(1).setStatus(PhotoTask.STATUS_ACTIVE);
        // every file up: the post request may go
        assertEquals(2, task.checkPostStatus());

        // a published post is not reset by a retry
        task.setPostStatus((short) 99);
        task.resetStatus();
        assertEquals(99, task.checkPostStatus());
    }

    @Test
    public void postParamsCarryThePlaceTheTagsThePrivacyAndATakeTime() {
        // A place with an id, a point, a name and a snippet, and with no adCode set yet.
        PoiItem poi = new PoiItem("B0FF", new LatLonPoint(22.28, 114.16), "Star Ferry", "Central Pier");
        poi.setCityName("Hong Kong");
        Photo photo = new Photo();
        // isPrivate 1 with an empty take time. The content carries two #tags.
        Map<String, String> params = params(poi, "sunset #harbour #ferry", "", 1, Collections.singletonList(photo));
        assertEquals("true", params.get("haspoi"));
        assertEquals("Star Ferry", params.get("name"));
        assertEquals("B0FF", params.get("uid"));
        assertEquals("1", params.get("provider"));
        assertEquals("Hong Kong", params.get("city"));
        assertEquals("1", params.get("private"));
        // Both tag words must appear somewhere in the single "tag" field.
        assertTrue(params.get("tag"), params.get("tag").contains("harbour") && params.get("tag").contains("ferry"));
        // photov2 is sent as a JSON array text.
        assertTrue(params.get("photov2").startsWith("["));
        // no take time: now
        assertTrue(params.get("taketime").length() > 0);

        // a map point (adcode -1) sends its id as poiid and no provider; no place, no tags
        poi.setAdCode("-1");
        assertEquals("B0FF", params(poi, "", "1700000000", 0, null).get("poiid"));
        assertEquals("", params(poi, "", "1700000000", 0, null).get("provider"));
        // No place, no photos and no #tags in the content: haspoi is "false", name is empty, and
        // neither tag nor photov2 is sent.
        Map<String, String> none = params(null, "", "1700000000", 0, null);
        assertEquals("false", none.get("haspoi"));
        assertEquals("", none.get("name"));
        assertEquals("1700000000", none.get("taketime"));
        assertFalse(none.containsKey("tag"));
        assertFalse(none.containsKey("photov2"));
    }

    private static int indexOf(PhotoPickActivity pick, String name) {
        for (int i = 0; i < pick.mImgs.size(); i++) {
            ImageFile file = pick.mImgs.get(i);
            // Falls back to the name when the image has no path.
            String path = file.getPath() != null ? file.getPath() : file.getName();
            // Matching "/" plus the name keeps "pano.jpg" from matching ".../smallpano.jpg".
            if (path.endsWith("/" + name)) {
                return i;
            }
        }
        // A missing image fails the test at once instead of giving a position for a wrong cell.
        throw new AssertionError(name + " not in the picker");
    }

    private static Map<String, String> params(PoiItem poi, String content, String takeTime, int isPrivate, List<Photo> photos) {
        // A fresh Params for each call, so fields from an earlier call don't pile up.
        Params params = new Params();
        params.generatePostParam(poi, content, takeTime, isPrivate, photos);
        return params.map();
    }

    /** The form fields a WebParam holds. */
    static class Params extends WebParam {
        Map<String, String> map() {
            Map<String, String> map = new HashMap<>();
            // If a name appeared twice, the later value would replace the earlier one in the map.
            for (BasicNameValuePair pair : getParamsList()) {
                map.put(pair.getName(), pair.getValue());
            }
            return map;
        }
    }
}
