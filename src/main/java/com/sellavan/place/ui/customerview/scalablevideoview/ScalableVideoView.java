/*
 * Plays video onto this view's SurfaceTexture. setDataSource makes or resets the MediaPlayer, and
 * the Surface is handed to the player by whichever of setDataSource and onSurfaceTextureAvailable
 * comes second. scaleVideoSize recomputes the transform when the video size, the view size or the
 * ScalableType changes. start, pause, seekTo, setLooping, setVolume and reset call the player
 * directly, so setDataSource has to come first, and release ends their use.
 */
package com.sellavan.place.ui.customerview.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * TextureView that plays a file or URL with its own MediaPlayer (getmMediaPlayer, for the
 * caller's listeners and prepare). Without a ScalableType the video fills the view; with
 * FIT_CENTER it keeps its aspect ratio.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Made by setDataSource and null again after release.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Null before the texture is available and after it is destroyed.
     */
    private Surface mSurface;
    private ScalableType mScalableType;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * Makes the player (or resets the one there is; its listeners stay) and gives it path.
     */
    public void setDataSource(String path) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            if (mSurface != null) {
                // If the surface already exists, it is attached now; otherwise
                // onSurfaceTextureAvailable attaches it.
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            // Resetting returns the player to idle so a new data source can be set.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setDataSource(path);
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        if (mMediaPlayer != null) {
            // Before preparation the video size is 0, which leaves the identity transform.
            scaleVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void reset() {
        mMediaPlayer.reset();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        Matrix matrix = new Matrix();
        // Without FIT_CENTER, or with an unknown size, the matrix stays the identity and the video
        // fills the view.
        if (mScalableType == ScalableType.FIT_CENTER && videoWidth > 0 && videoHeight > 0
                && viewWidth > 0 && viewHeight > 0) {
            // The texture is stretched over the view; this scales it back to the video's ratio.
            float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                    viewWidth / 2, viewHeight / 2);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            // A new view size needs a new fit.
            scaleVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
