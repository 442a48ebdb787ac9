// Stand-in for the phone's media player, which the host (Robolectric) lacks: it knows no video until a test tells
// it one. In force for every run (robolectric.properties).
package standin.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The phone's media player: a file or address that holds an MP4 plays for that video's own length
 * (read from its movie header, as VideoDecoderStandIn reads it); one that holds none, such as "",
 * is refused with an IOException.
 * Playing itself is Robolectric's (states, position, completion).
 */
@Implements(MediaPlayer.class)
public class MediaPlayerStandIn extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        // The length is read and registered before the superclass call, which looks up media info
        // for this source; a path that holds no MP4 throws here instead.
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(lengthOf(path), 0));
        super.setDataSource(path);
    }

    /** The video's length in ms, read from the file or fetched from the address. */
    static int lengthOf(String path) throws IOException {
        byte[] data;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (InputStream in = new URL(path).openStream()) {
                data = in.readAllBytes();
            }
        } else {
            data = Files.readAllBytes(new File(path).toPath());
        }
        return VideoDecoderStandIn.Header.of(data, path).lengthMs;
    }
}
