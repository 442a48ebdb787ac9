// Stand-in for the phone's video decoder (MediaMetadataRetriever), which the host (Robolectric) lacks: it knows
// no video until a test tells it one. In force for every run (robolectric.properties).
package standin.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's video decoder: a file that holds an MP4 gives its length (read from its movie
 * header) and, for a time within the video, a plain grey frame at its video track's size; past
 * the end, or for a file without a video track, no frame. A file that is missing or holds no MP4
 * is refused with an IllegalArgumentException, as the phone refuses what it cannot open.
 */
@Implements(MediaMetadataRetriever.class)
public class VideoDecoderStandIn extends ShadowMediaMetadataRetriever {
    private Header video;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            // The whole file is read into memory to parse its header, while the phone's decoder
            // reads from the file only as it needs.
            video = Header.of(Files.readAllBytes(new File(path).toPath()), path);
        } catch (IOException unreadable) {
            throw new IllegalArgumentException("no video in " + path, unreadable);
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return String.valueOf(video.lengthMs);
        }
        return super.extractMetadata(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option is ignored here, while the phone uses it to choose which frame near timeUs is
        // decoded.
        if (video.width == 0 || timeUs > video.lengthMs * 1000L) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(video.width, video.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    /** What an MP4's header tells: its length in ms and its video track's size (0 x 0 without one). */
    static class Header {
        final int lengthMs;
        int width;
        int height;

        private Header(int lengthMs) {
            this.lengthMs = lengthMs;
        }

        static Header of(byte[] data, String name) throws IOException {
            try (IsoFile mp4 = new IsoFile(new MemoryDataSourceImpl(data))) {
                MovieBox movie = mp4.getMovieBox();
                MovieHeaderBox header = movie == null ? null : movie.getMovieHeaderBox();
                if (header == null || header.getTimescale() <= 0) {
                    throw new IOException("no video in " + name);
                }
                Header read = new Header((int) (header.getDuration() * 1000 / header.getTimescale()));
                for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                    if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                        read.width = (int) track.getTrackHeaderBox().getWidth();
                        read.height = (int) track.getTrackHeaderBox().getHeight();
                    }
                }
                return read;
            } catch (RuntimeException notMp4) {
                throw new IOException("no video in " + name, notMp4);
            }
        }
    }
}
