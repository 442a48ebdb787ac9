// Stand-in for the phone's GPU (OpenGL ES 2 through EGL), which the host (Robolectric) lacks: GPUImage's
// off-screen rendering returns the photo unfiltered. In force for every run (robolectric.properties).
package standin.device;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's GPU for GPUImage's off-screen rendering (EGL is native and absent under
 * Robolectric): the "rendered" bitmap is a copy of the source, so the filter chosen is built and
 * set by the app's code but its pixels are not applied.
 */
@Implements(GPUImage.class)
public class GpuStandIn {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
