/*
 * Runs a state machine in mState: IDLE with no player, PREPARING after openVideo calls
 * prepareAsync, PLAYING from onPrepared, and PAUSED from pause() or on completion. start() resumes
 * a paused player, opens from IDLE when a Surface exists, or sets isWaitingSurface so that
 * onSurfaceTextureAvailable opens the video. stop() releases the player and returns to IDLE from
 * any state. Errors from opening, from the player and from losing the surface all call stop()
 * before the callback, so the callback sees the view back in IDLE.
 */
package com.sellavan.place.ui.customerview.videoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.sellavan.place.util.Debug;

/**
 * Feed video player: a TextureView that plays a file or URL through a MediaPlayer it makes on
 * start() and releases on stop(). start() before the surface exists waits for it; if the surface
 * goes away while a video is preparing or playing, the player is released and the callback gets
 * onError(mp, ERROR_NO_SURFACE, 0). Every MediaPlayer event is passed to the MediaPlayerCallback.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "TextureVideoView";

    /**
     * Error code given to onError when the surface is lost.
     */
    public static final int ERROR_NO_SURFACE = -999;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * Kept after stop, so start() can open the same path again.
     */
    private String mPath;
    private int mState = STATE_IDLE;
    /**
     * Set by start() when there is no surface, and cleared by openVideo and stop.
     */
    private boolean isWaitingSurface = false;
    /**
     * Outlives each player and is applied to every new one.
     */
    private boolean isSoundOff = false;
    private MediaPlayerCallback mMediaPlayerCallback;

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback mediaPlayerCallback) {
        mMediaPlayerCallback = mediaPlayerCallback;
    }

    /**
     * Sets the file or URL to play; a video already open is stopped.
     */
    public void setDataSource(String path) {
        // Stopping first releases the old player, so the next start() opens the new path.
        stop();
        mPath = path;
    }

    public void start() {
        if (mState == STATE_PAUSED) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        } else if (mState == STATE_IDLE) {
            if (mSurface == null) {
                Debug.i(TAG, "start: waiting for the surface");
                isWaitingSurface = true;
                // A TextureView gets its surface only once it is shown; the cover above it hides
                // it until the first frame renders.
                setVisibility(VISIBLE);
            } else {
                openVideo();
            }
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
        }
    }

    public void stop() {
        isWaitingSurface = false;
        if (mMediaPlayer != null) {
            // A preparing player is released without stop(), which MediaPlayer does not accept in
            // that state.
            if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPreparing() {
        // Waiting for the surface counts as preparing, so a pending start shows.
        return mState == STATE_PREPARING || isWaitingSurface;
    }

    public boolean isSoundOff() {
        return isSoundOff;
    }

    /**
     * Turns the sound off or on. Returns false, changing nothing, when no video is open.
     */
    public boolean changeSoundStatus() {
        // Without a player, or while preparing, the flag is not flipped.
        if (mMediaPlayer == null || mState == STATE_PREPARING) {
            return false;
        }
        isSoundOff = !isSoundOff;
        setVolume();
        return true;
    }

    private void setVolume() {
        float volume = isSoundOff ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
    }

    private void openVideo() {
        isWaitingSurface = false;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mPath);
            // Applies the stored sound flag to the new player.
            setVolume();
            mState = STATE_PREPARING;
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Debug.e(TAG, "openVideo: " + e);
            // stop() clears the field, so the player is kept for the callback, which gets it
            // already released.
            MediaPlayer mp = mMediaPlayer;
            stop();
            if (mMediaPlayerCallback != null) {
                mMediaPlayerCallback.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mState = STATE_PLAYING;
        // Playback starts as soon as preparation ends.
        mp.start();
        if (mMediaPlayerCallback != null) {
            mMediaPlayerCallback.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays open: start() plays it again from the beginning.
        mState = STATE_PAUSED;
        if (mMediaPlayerCallback != null) {
            mMediaPlayerCallback.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.e(TAG, "onError:" + what + "," + extra);
        // The player is released before the callback, and the callback's result tells MediaPlayer
        // whether the error was handled.
        stop();
        return mMediaPlayerCallback != null && mMediaPlayerCallback.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return mMediaPlayerCallback != null && mMediaPlayerCallback.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mMediaPlayerCallback != null) {
            mMediaPlayerCallback.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mMediaPlayerCallback != null) {
            mMediaPlayerCallback.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (isWaitingSurface) {
            // A start() that came before the surface opens now.
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurface = null;
        // Only a preparing or playing video reports the loss; an idle or paused one is released
        // quietly.
        if (mState == STATE_PREPARING || mState == STATE_PLAYING) {
            MediaPlayer mp = mMediaPlayer;
            stop();
            if (mMediaPlayerCallback != null) {
                mMediaPlayerCallback.onError(mp, ERROR_NO_SURFACE, 0);
            }
        } else {
            stop();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
