/*
 * Plays one video in a lazily created fragment. The source is either a remote URL with a cover
 * image (fileFrom 2) or a local clip trimmed to a begin/end range, all read from the arguments in
 * onCreateViewLazy. playClick sets the data source and prepares on a worker thread; onPrepared
 * then starts looping playback and a 30 ms polling runnable on the shared handler. isInit records
 * whether the player is prepared; onPauseLazy, onError and failed prepares clear it, so the next
 * playClick prepares again. Trim changes arrive as EventVideoSeek events, and play state and
 * position go out through VideoPlayCallback.
 */
package com.sellavan.place.ui.camera.video;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.eventbus.EventVideoSeek;
import com.sellavan.place.ui.EventLazyFragment;
import com.sellavan.place.ui.customerview.scalablevideoview.ScalableType;
import com.sellavan.place.ui.customerview.scalablevideoview.ScalableVideoView;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.MyVideoThumbLoader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VideoPlayFragment extends EventLazyFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {
    public static final String TAG = "VideoPlayFragment";

    private ScalableVideoView mScalableVideoView;
    private ImageView mPlayBtn;
    private ImageView mThumbnailImageView;
    private boolean isInit = false;
    private boolean isPlayDirect = false;
    private boolean isSoundOff = false;
    private boolean isFullView = false;
    private int begin, end;


    private ProgressBar progress;
    private MediaPlayer mediaPlayer;
    private VideoPlayCallback videoPlayCallback;
    private VideoBean videoBean;
    private int fileFrom;
    private String videoCoverUrl;

    private String dataSource;

    /**
     * Delivers thumbnails from ImageUtils.getBitmapFromVideo callbacks to the thread that created
     * the fragment, so the image view is updated there; msg.obj carries the Bitmap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mThumbnailImageView.setImageBitmap((Bitmap) msg.obj);
        }
    };

    public VideoPlayFragment() {
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // with an arguments bundle.
        videoBean = (VideoBean) getArguments().getSerializable("video");
        isPlayDirect = getArguments().getBoolean("direct_play");
        isSoundOff = getArguments().getBoolean("soundOff");
        fileFrom = getArguments().getInt("fileFrom");
        isFullView = getArguments().getBoolean("isFullview");
        // fileFrom 2: online video with a remote cover
        if (fileFrom == 2) {
            dataSource = getArguments().getString("videoUrl");
            videoCoverUrl = getArguments().getString("videoCover");
        } else {
            dataSource = getDisplayPath(videoBean);
            // Trim bounds are scaled by 1000 so they compare directly with MediaPlayer positions
            // in milliseconds; 2.5 becomes 2500. For fileFrom 2 they stay 0, which disables both
            // the seek in onPrepared and the loop-back check in runnable.
            begin = (int) (videoBean.getBegin() * 1000);
            end = (int) (videoBean.getEnd() * 1000);
        }
        setContentView(R.layout.fragment_video_play);
        mScalableVideoView = (ScalableVideoView) findViewById(R.id.video_view);
        try {
            mScalableVideoView.setDataSource("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = mScalableVideoView.getmMediaPlayer();
        // These listeners route prepare results, errors, buffering and rendering start from the
        // view's own player back to this fragment.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        setVolumnOff(isSoundOff);
        mPlayBtn = (ImageView) findViewById(R.id.playBtn);
        mThumbnailImageView = (ImageView) findViewById(R.id.thumbnailImageView);

        findViewById(R.id.video_view).setOnClickListener(this);
        findViewById(R.id.playBtn).setOnClickListener(this);
        findViewById(R.id.thumbnailImageView).setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
        if (fileFrom == 2) {
            ImageUtils.loadImg(videoCoverUrl, mThumbnailImageView);
        } else {
            mThumbnailImageView.setTag(videoBean.getPath());
            // A cached thumbnail is used when present; otherwise a frame at 1000 µs (1 ms) is
            // extracted and handed to mHandler.
            Bitmap bitmap = MyVideoThumbLoader.getInstance().getVideoThumbToCache(videoBean.getPath());
            if (bitmap != null) {
                mThumbnailImageView.setImageBitmap(bitmap);
            } else {
                ImageUtils.getBitmapFromVideo(videoBean.getPath(), TimeUnit.MILLISECONDS.toMicros(1), new ImageUtils.BitmapFromVideoCallback() {
                    @Override
                    public void onCompleted(Bitmap bitmap) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Replaces the bean and lets the thumb loader fill the cover asynchronously; dataSource and
     * begin/end keep the values set in onCreateViewLazy.
     */
    public void init(VideoBean videoBean) {
        this.videoBean = videoBean;
        MyVideoThumbLoader.getInstance().showThumbByAsynctack(videoBean.getPath(), mThumbnailImageView);
    }

    public void setThumbBitmap(Bitmap bitmap) {
        if (mThumbnailImageView != null && bitmap != null) {
            mThumbnailImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Volume 0 mutes both channels; 1 restores full volume on both.
     */
    public void setVolumnOff(boolean volumnOff) {
        if (volumnOff) {
            mScalableVideoView.setVolume(0, 0);
        } else {
            mScalableVideoView.setVolume(1, 1);
        }
    }

    public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    @Override
    public void onClick(View v) {
        // When not in full view, tapping the video toggles pause and play, reporting 2 for paused
        // and 1 for playing, and the play button is visible only while paused. In full view, a tap
        // on the video or the cover finishes the activity.
        switch (v.getId()) {
            case R.id.video_view:
                if (isFullView) {
                    getActivity().finish();
                } else {
                    Debug.i("video_view click");
                    if (mScalableVideoView.isPlaying()) {
                        mScalableVideoView.pause();
                        if (videoPlayCallback != null)
                            videoPlayCallback.onPlayStatusChanged(2);
                        mPlayBtn.setVisibility(View.VISIBLE);
                    } else {
                        mScalableVideoView.start();
                        if (videoPlayCallback != null)
                            videoPlayCallback.onPlayStatusChanged(1);
                        mPlayBtn.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.thumbnailImageView:
                if (isFullView) {
                    getActivity().finish();
                }
                break;
            case R.id.playBtn:
                playClick();
                break;
        }
    }

    public void playClick() {
        Debug.i("playBtn click");
        // A prepared player just resumes. removeCallbacks before post keeps a single polling chain
        // instead of stacking another one on each tap.
        if (isInit) {
            mScalableVideoView.start();
            if (videoPlayCallback != null)
                videoPlayCallback.onPlayStatusChanged(1);
            handler.removeCallbacks(runnable);
            handler.post(runnable);
            mPlayBtn.setVisibility(View.GONE);
            mThumbnailImageView.setVisibility(View.GONE);
        } else {
            // On first play the button hides at once, and the progress bar appears only for
            // fileFrom 2; onInfo hides it again when frames render.
            mPlayBtn.setVisibility(View.GONE);
            if (fileFrom == 2) {
                progress.setVisibility(View.VISIBLE);
            }
            try {
                Debug.i("setDataSource");
                mScalableVideoView.setDataSource(dataSource);
            } catch (IOException e1) {
                Log.e(TAG, e1.getLocalizedMessage());
                postPrepareFailed();
                return;
            }
            // prepare() blocks, so it runs off the UI thread. The result arrives through
            // onPrepared or onError; a failure here is logged, leaves isInit false and is reported
            // through onError on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Debug.i("prepare");
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        postPrepareFailed();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        postPrepareFailed();
                    }
                }
            }).start();
        }
    }

    /**
     * Moves a prepare failure onto the handler's thread. The isAdded check drops it if the
     * fragment was detached meanwhile; otherwise the view is reset and onError restores the button
     * and cover.
     */
    private void postPrepareFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                mScalableVideoView.reset();
                progress.setVisibility(View.GONE);
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // With direct_play set, every resume calls playClick: a prepared player resumes, an
        // unprepared one starts preparing.
        mScalableVideoView.setScalableType(ScalableType.FIT_CENTER);
        if (isPlayDirect) {
            playClick();
        }
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
        // Direct-play fragments only pause and keep the prepared player for the next resume.
        // Others reset it and clear isInit, so the next play prepares from scratch and the cover
        // shows again. Both paths report status 2 and stop the polling runnable.
        if (isPlayDirect) {
            if (isInit)
                mScalableVideoView.pause();
            if (videoPlayCallback != null)
                videoPlayCallback.onPlayStatusChanged(2);
        } else {
            if (isInit)
                mScalableVideoView.reset();
            isInit = false;
            mPlayBtn.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.VISIBLE);
            if (videoPlayCallback != null)
                videoPlayCallback.onPlayStatusChanged(2);
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * Leaves isInit untouched, so a later playClick resumes instead of preparing again.
     */
    public void showCover() {
        if (mScalableVideoView.isPlaying()) {
            mScalableVideoView.pause();
            if (videoPlayCallback != null)
                videoPlayCallback.onPlayStatusChanged(2);
        }

        if (!mPlayBtn.isShown())
            mPlayBtn.setVisibility(View.VISIBLE);
        if (!mThumbnailImageView.isShown())
            mThumbnailImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering updates are only logged.
        Debug.i(percent);
        Debug.i("current:" + mp.getCurrentPosition());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mScalableVideoView != null) {
            // Releases the player and drops the callback; removing runnable ends the 30 ms chain,
            // which otherwise reposts itself indefinitely.
            mScalableVideoView.release();
        }
        videoPlayCallback = null;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Debug.i("onPrepared");
        // Called after the background prepare succeeds. Playback loops, and a trim start is
        // applied after starting; begin 2500 jumps to 2.5 s. isInit is set last, after the
        // runnable restarts.
        mScalableVideoView.start();
        mScalableVideoView.setLooping(true);
        if (videoPlayCallback != null)
            videoPlayCallback.onPlayStatusChanged(1);
        if (begin > 0)
            mScalableVideoView.seekTo(begin);
        handler.removeCallbacks(runnable);
        handler.post(runnable);
        isInit = true;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getDisplayPath(VideoBean videoBean) {
        // Uses tempPath when Detect.isValid accepts it, else the original path.
        return Detect.isValid(videoBean.getTempPath()) ? videoBean.getTempPath() : videoBean.getPath();
    }

    // Reports playback position every 30 ms and loops back to begin once end is passed
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                if (videoPlayCallback != null)
                    videoPlayCallback.onPositionChanged(mediaPlayer.getCurrentPosition(), begin);
                // end > 0 leaves untrimmed videos alone. With begin 1000 and end 4000, a position
                // past 4000 jumps back to 1000.
                if (mediaPlayer.getCurrentPosition() > end && end > 0)
                    mediaPlayer.seekTo(begin);
            }
            // Reposts even while paused, so the chain runs until removeCallbacks; callers pair
            // remove with post to avoid duplicate chains.
            handler.postDelayed(runnable, 30);
        }
    };

    /**
     * Shared by playClick, onPrepared, onPauseLazy, onDetach, postPrepareFailed and runnable; it
     * runs posts on the thread that created the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Takes a new trim range on the main thread and stores it in videoBean and in the millisecond
     * bounds. A prepared player seeks to the new start. The cover is refreshed with the frame at
     * begin in microseconds, so 2.5 s becomes 2500000.
     */
    public void onEventMainThread(EventVideoSeek eventVideoSeek) {
        if (isAdded()) {
            videoBean.setBegin(eventVideoSeek.begin);
            videoBean.setEnd(eventVideoSeek.end);
            videoBean.setIsOrinal(eventVideoSeek.isOrinal);
            begin = (int) (eventVideoSeek.begin * 1000);
            end = (int) (eventVideoSeek.end * 1000);
            if (isInit) {
                mScalableVideoView.seekTo((int) (eventVideoSeek.begin * 1000));
                if (mThumbnailImageView.isShown())
                    mThumbnailImageView.setVisibility(View.GONE);
            }
            ImageUtils.getBitmapFromVideo(getDisplayPath(videoBean), (long) (eventVideoSeek.begin * 1000 * 1000), new ImageUtils.BitmapFromVideoCallback() {
                @Override
                public void onCompleted(Bitmap bitmap) {
                    Message msg = new Message();
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    public boolean isPlaying() {
        return mScalableVideoView != null && mScalableVideoView.isPlaying();
    }

    /**
     * This file passes 1 when playback starts or resumes and 2 when it pauses, is reset or fails;
     * onPositionChanged receives milliseconds.
     */
    public interface VideoPlayCallback {
        void onPlayStatusChanged(int status);

        void onPositionChanged(long position, long begin);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The cover and progress bar are hidden only once the first frame renders, so no empty
        // surface shows during preparation.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (!mScalableVideoView.isShown())
                mScalableVideoView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            mThumbnailImageView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.i("onError:" + what);
        if (isInit)
            mScalableVideoView.reset();
        isInit = false;
        mPlayBtn.setVisibility(View.VISIBLE);
        mThumbnailImageView.setVisibility(View.VISIBLE);
        if (videoPlayCallback != null)
            videoPlayCallback.onPlayStatusChanged(2);
        return false;
    }
}
