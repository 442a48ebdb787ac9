// Stand-in for the phone's video output (its renderer hands a TextureView the SurfaceTexture that a player draws
// into), which the host (Robolectric) lacks: it draws no frames. In force for every run (robolectric.properties).
package standin.device;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The phone's renderer for a TextureView: at the first frame after the view is shown in a window
 * (the host's pre-draw), the view gets its SurfaceTexture and its listener hears of it. Taken off
 * the window, the view lets it go as it does on the phone (onSurfaceTextureDestroyed).
 */
@Implements(TextureView.class)
public class VideoOutputStandIn extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private ViewTreeObserver window;
    private final ViewTreeObserver.OnPreDrawListener frame = () -> {
        handOver();
        return true;
    };

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        window = view.getViewTreeObserver();
        window.addOnPreDrawListener(frame);
    }

    @Implementation
    protected void onDetachedFromWindowInternal() {
        if (window != null && window.isAlive()) {
            window.removeOnPreDrawListener(frame);
        }
        reflector(TextureViewReflector.class, view).onDetachedFromWindowInternal();
    }

    private void handOver() {
        if (view.isAvailable() || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Made at the first pre-draw, with no GL texture behind it; on the phone the hardware
        // renderer creates the SurfaceTexture while it draws the view.
        SurfaceTexture surface = new SurfaceTexture(false);
        ReflectionHelpers.setField(TextureView.class, view, "mSurface", surface);
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onDetachedFromWindowInternal();
    }
}
