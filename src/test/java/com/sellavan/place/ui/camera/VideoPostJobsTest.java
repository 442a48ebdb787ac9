/*
 * Tests the video posting flow and the Mp4Util helpers it relies on, using a synthetic mp4 that
 * writeMp4 builds from TestTrack instances through DefaultMp4Builder. The end-to-end test drives
 * the UI from the camera sheet through the gallery, the cut screen and the post screen, then
 * downloads what was uploaded to check it. durationOf reads a file back with MovieCreator and
 * turns a track's length into seconds, so both tests can measure clips without decoding any media.
 * The Mp4Util test calls the helpers directly on files in the app's cache directory, and each
 * step's output feeds the next.
 */
package com.sellavan.place.ui.camera;

import android.os.Environment;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.google.gson.JsonObject;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventVideoSeek;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.video.Mp4Util;
import com.sellavan.place.ui.camera.video.VideoHandleActivity;
import com.sellavan.place.ui.camera.video.VideoPickActivity;
import com.sellavan.place.ui.camera.video.VideoPlayFragment;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.MediaStoreStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video picked from the gallery, cut, given a cover and posted; the clip and the sound
 * strip that the upload runs through Mp4Util on a small mp4 the test writes (3 s, a video track
 * with key frames at 0, 1 and 2 s, and a sound track; the samples are not real codec data, which
 * the container rewrite never reads).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPostJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from AppTestSupport's reset state and not
        // from whatever an earlier test left behind.
        AppTestSupport.reset();
    }

    @Test
    public void pickVideoCutItChooseCoverAndPostUploadsClipAndCover() throws Exception {
        // The post count checked later is expected to start at zero for this freshly named user.
        AppTestSupport.signIn(AppTestSupport.newNick("video"));
        // The file goes under the public DCIM directory and is then registered with a duration of
        // 3000 ms, which matches the 30 samples of 100 ms that writeMp4 produces.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "walk.mp4");
        writeMp4(video, true);
        addVideo(video, 3000);
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.img_camera).performClick();
        AppTestSupport.idle(100);
        // Picking the video entry on the camera sheet leads to RecordVideoActivity, whose choose
        // button opens the gallery.
        AppTestSupport.sheetButton(home, home.getString(R.string.menu_video)).performClick();
        // the recorder screen's "choose" opens the gallery of videos
        com.sellavan.place.ui.camera.video.RecordVideoActivity record =
                AppTestSupport.next(home, com.sellavan.place.ui.camera.video.RecordVideoActivity.class);
        record.findViewById(R.id.img_chose_video).performClick();
        VideoPickActivity pick = AppTestSupport.next(record, VideoPickActivity.class);
        AppTestSupport.idle(300);
        android.widget.GridView grid = (android.widget.GridView) pick.findViewById(R.id.id_gridView);
        // Builds cell 0 through the adapter instead of reading the grid's children, then clicks
        // its image; the gallery holds only the one video added above.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        VideoHandleActivity handle = AppTestSupport.next(pick, VideoHandleActivity.class);
        // the preview plays the picked video
        VideoPlayFragment preview = ReflectionHelpers.getField(handle, "videoPlayFragment");
        // Playback must have started before the cut range is posted.
        AppTestSupport.waitFor(preview::isPlaying);
        // the cut's handles, dragged, post the range they cover (snapped to key frames)
        EventBus.getDefault().post(new EventVideoSeek(1.0, 3.0, false));
        handle.findViewById(R.id.text_cover).performClick();
        AppTestSupport.idle(300);
        // Done is pressed only after the cover step, so the post screen receives both the clip and
        // the cover.
        handle.findViewById(R.id.title_done).performClick();
        PhotoPostActivity post = AppTestSupport.next(handle, PhotoPostActivity.class);
        AppTestSupport.idle(200);
        ((android.widget.EditText) post.findViewById(R.id.edit_thought)).setText("morning walk");
        post.findViewById(R.id.btn_post).performClick();
        // The post exists only once the uploads have finished and the post call has returned, so
        // this wait covers the whole upload chain.
        AppTestSupport.waitFor(() -> PhotoPostJobsTest.myPosts().size() == 1);
        JsonObject posted = PhotoPostJobsTest.myPosts().get(0).getAsJsonObject();
        assertEquals("morning walk", posted.get("thought").getAsString());
        // the clip (2 s from the key frame at 1 s) and the cover went up before the post
        File clip = download(posted.get("video").getAsString());
        assertEquals(2.0, durationOf(clip, "vide"), 0.01);
        // An HTTP 200 on the cover URL shows that the cover image was uploaded as well as the
        // clip.
        assertEquals(200, ((HttpURLConnection) new URL(posted.get("photo").getAsString()).openConnection()).getResponseCode());
    }

    @Test
    public void mp4UtilClipsFromTheKeyFrameBeforeTheCutAndStripsTheSound() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.mp4");
        writeMp4(src, true);
        // The sync samples {1, 11, 21} are 1-based sample numbers. Sample n starts at (n−1) × 100
        // ms, which gives key frames at 0, 1 and 2 seconds.
        assertArrayEquals(new double[]{0, 1, 2}, Mp4Util.getSyncSample(src.getPath()), 1e-9);
        // Snapping the cut {1.4, 1.6} against the key frames gives a start of 1 and an end of 2.
        assertArrayEquals(new double[]{1, 2}, Mp4Util.correctTimeToSyncSample(new double[]{0, 1, 2}, new double[]{1.4, 1.6}), 1e-9);

        File clip = new File(dir, "clip.mp4");
        // The start of 1.5 moves back to the key frame at 1.0 and the end stays at 2.5, so the
        // clip lasts 1.5 s. With the last argument set to true, the output carries no sound track.
        Mp4Util.clipVideo(src.getPath(), clip.getPath(), 1.5, 2.5, true);
        assertEquals(1.5, durationOf(clip, "vide"), 0.01);
        assertEquals(-1, durationOf(clip, "soun"), 0);

        File silent = new File(dir, "silent.mp4");
        // A return of 0 means the sound was removed; the video track keeps its full 3 s.
        assertEquals(0, Mp4Util.clearSoundTrack(src.getPath(), silent.getPath()));
        assertEquals(3.0, durationOf(silent, "vide"), 0.01);
        assertEquals(-1, durationOf(silent, "soun"), 0);
        // nothing to strip: nothing written, the original is uploaded
        File other = new File(dir, "other.mp4");
        // The input already has no sound, so the method reports that and never creates the output
        // file.
        assertEquals(Mp4Util.CLear_RESULT_NO_AUDIO, Mp4Util.clearSoundTrack(silent.getPath(), other.getPath()));
        assertTrue(!other.exists());
    }

    /** Adds a video to the media library. */
    static void addVideo(File file, int durationMs) {
        MediaStoreStandIn.add(RuntimeEnvironment.getApplication(), file, "video/mp4", 16, 16, durationMs);
    }

    static File download(String url) throws IOException {
        // A temp file is used so that each download gets its own name.
        File file = File.createTempFile("down", ".mp4");
        // Try-with-resources closes both streams even when the copy fails.
        try (java.io.InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /** Seconds of the track with the given handler, -1 when the file has none. */
    static double durationOf(File mp4, String handler) throws IOException {
        Movie movie = MovieCreator.build(mp4.getPath());
        try {
            for (Track track : movie.getTracks()) {
                if (handler.equals(track.getHandler())) {
                    // The duration is in timescale units. For example, 30 samples × 100 = 3000,
                    // divided by a timescale of 1000, gives 3.0 s.
                    return track.getDuration() / (double) track.getTrackMetaData().getTimescale();
                }
            }
            return -1;
        } finally {
            // The finally block closes every track even when the loop returns early or the read
            // throws.
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /** A 3 s mp4: 30 video samples of 100 ms with key frames every second, and a sound track. */
    public static void writeMp4(File file, boolean withSound) throws IOException {
        // The DCIM directory may not exist yet in the test environment, so the parent directories
        // are created first.
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        // Only the video track gets a sync table. A sound track with null sync has no such table,
        // and MP4 then treats every sample as a key frame.
        movie.addTrack(new TestTrack("vide", new long[]{1, 11, 21}));
        if (withSound) {
            movie.addTrack(new TestTrack("soun", null));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Builds the whole container in memory and writes it out through the file's channel.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /**
     * A track held fully in memory: 30 samples of 100 ms each, with an optional list of key
     * frames. It gives DefaultMp4Builder just enough metadata to write a valid file.
     */
    static class TestTrack extends AbstractTrack {
        private final String handler;
        private final long[] sync;
        private final TrackMetaData meta = new TrackMetaData();
        private final SampleDescriptionBox stsd = new SampleDescriptionBox();
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations = new long[30];

        TestTrack(String handler, long[] sync) {
            super(handler);
            this.handler = handler;
            this.sync = sync;
            // A timescale of 1000 makes every duration below a count of milliseconds.
            meta.setTimescale(1000);
            meta.setLanguage("eng");
            // The video handler gets a visual sample entry with a 16×16 size; any other handler
            // gets a mono 8000 Hz audio entry with volume 1.
            if ("vide".equals(handler)) {
                VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
                entry.setDataReferenceIndex(1);
                entry.setWidth(16);
                entry.setHeight(16);
                entry.setDepth(24);
                entry.setFrameCount(1);
                entry.setHorizresolution(72);
                entry.setVertresolution(72);
                stsd.addBox(entry);
                meta.setWidth(16);
                meta.setHeight(16);
            } else {
                AudioSampleEntry entry = new AudioSampleEntry(AudioSampleEntry.TYPE3);
                entry.setDataReferenceIndex(1);
                entry.setChannelCount(1);
                entry.setSampleRate(8000);
                entry.setSampleSize(16);
                stsd.addBox(entry);
                meta.setVolume(1);
            }
            // 30 samples × 100 ms gives the 3 s that the tests expect.
            Arrays.fill(durations, 100);
            for (int i = 0; i < durations.length; i++) {
                // Each 4-byte sample starts with its own index, so no two samples are identical.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 1, 2, 3})));
            }
        }

        @Override
        public long[] getSyncSamples() {
            // Returns the array exactly as given, which is null for the sound track.
            return sync;
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return stsd;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
