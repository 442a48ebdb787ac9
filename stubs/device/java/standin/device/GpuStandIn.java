// Stand-in for the phone's GPU (OpenGL ES 2 through EGL), which the host (Robolectric) lacks: GPUImage's
// off-screen rendering and a GPUImageView's capture return the photo unfiltered. In force for every run
// (robolectric.properties).
package standin.device;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's GPU for GPUImage's off-screen rendering (EGL is native and absent under
 * Robolectric): the "rendered" bitmap is a copy of the source, so the filter chosen is built and
 * set by the app's code but its pixels are not applied.
 */
@Implements(GPUImage.class)
public class GpuStandIn {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Returns a new mutable ARGB_8888 copy with no filter drawn, whatever the source's config;
        // the real GPUImage renders the filter's output through EGL.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The GPU behind a GPUImageView: a capture (which on the host would wait for a GL frame that
     * never comes) is the view's image unfiltered, or a blank one of the view's size if it has
     * none yet.
     */
    @Implements(GPUImageView.class)
    public static class ViewCapture extends ShadowViewGroup {
        @RealObject
        private GPUImageView view;

        @Implementation
        protected Bitmap capture() {
            Bitmap image = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mGPUImage"), "mCurrentBitmap");
            return image != null ? image.copy(Bitmap.Config.ARGB_8888, true)
                    : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected Bitmap capture(int width, int height) {
            // Scales the unfiltered capture to the size asked for, so callers get the size they
            // requested even though no frame was rendered.
            return Bitmap.createScaledBitmap(capture(), width, height, true);
        }
    }
}
