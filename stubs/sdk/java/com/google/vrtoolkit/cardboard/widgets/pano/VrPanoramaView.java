// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.google.vrtoolkit.cardboard.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Cardboard VR SDK's VrPanoramaView: there is no VR renderer here, so the view
 * shows the panorama bitmap it is given flat, in an ImageView filling it (loadImageFromBitmap may be
 * called from any thread; the bitmap is set and onLoadSuccess is called on the main thread). A
 * click on it reaches the listener's onClick. Pause/resume only track the paused state, and
 * resetYawPitchOffset has no view angle to reset.
 */
public class VrPanoramaView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;
    private VrPanoramaEventListener mEventListener = new VrPanoramaEventListener();
    private boolean mPaused;

    public VrPanoramaView(Context context) {
        super(context);
        init();
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventListener.onClick();
            }
        });
    }

    /**
     * options is ignored: the SDK reads Options.inputType to tell a mono panorama from a stereo
     * over-under one, but this flat view shows the bitmap as given either way.
     */
    public void loadImageFromBitmap(final Bitmap bitmap, Options options) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageView.setImageBitmap(bitmap);
                mEventListener.onLoadSuccess();
            }
        });
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void pauseRendering() {
        mPaused = true;
    }

    public void resumeRendering() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void resetYawPitchOffset() {
    }

    public static class Options {

        public Options() {
        }
    }
}
