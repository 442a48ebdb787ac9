// Stand-in for the phone's media scanner, which the host (Robolectric) lacks: a scanned file joins the media
// library (MediaStoreStandIn), or updates the row it has there. In force for every run (robolectric.properties).
package standin.device;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's media scanner: a scanned file joins the media library, or brings its row there up to
 * date, and the caller hears back with its content URI, as on a device.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            // Scanned at once on the caller's thread, with mimeTypes ignored, and answered before
            // scanFile returns; the phone's scanner answers later, from another thread.
            Uri uri = context.getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "scan_file", path, null)
                    .getParcelable(Intent.EXTRA_STREAM);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
