// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package sz.itguy.wxlikevideo.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import sz.itguy.wxlikevideo.views.CameraPreviewView;

/**
 * Stand-in for the WXLikeVideo library's WXLikeVideoRecorder (which encodes camera frames with
 * FFmpeg). It takes nothing from the camera, but goes through the recorder's states:
 * prepareRecording() picks a new output path in the folder it was given and clears the time;
 * startRecording() starts or resumes a segment (segment paths in the temp folder); pauseRecording()
 * ends the segment; stopRecording() ends the recording and writes it, with isoparser, as an MP4 at
 * getFilePath(): a video track at the size given by setOutputSize with a plain frame for each
 * 100 ms tick it counted (a few bytes each, no codec data) and a key frame each second, so the
 * file is as long as the time recorded. The recorded time comes from SystemClock.uptimeMillis.
 * While recording, the listener gets onFrameSaved(recorded time) at each tick on the main thread,
 * onReachMinRecord once at 3 s and onRecordComplete at 30 s. No frames are ever queued, so the
 * task queue is always empty.
 */
public class WXLikeVideoRecorder {

    private static final long FRAME_INTERVAL = 100L;
    private static final long MIN_RECORD_TIME = 3000L;
    private static final long MAX_RECORD_TIME = 30000L;

    private final String mFolder;
    private final String mTempPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Queue<byte[]> mTaskQueue = new ConcurrentLinkedQueue<byte[]>();
    private final List<String> mFilePaths = new ArrayList<String>();

    private OnRecordListener mListener;
    private CameraPreviewView mCameraPreviewView;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mCameraSelection;

    private String mFilePath;
    private boolean mRecording;
    private boolean mPause;
    private long mPastTime;
    private long mSegmentStart;
    private boolean mReachedMin;
    private int mFrames;

    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            long pastTime = getPastTime();
            mFrames++;
            if (mListener != null) {
                mListener.onFrameSaved(pastTime);
            }
            if (!mReachedMin && pastTime >= MIN_RECORD_TIME) {
                mReachedMin = true;
                if (mListener != null) {
                    mListener.onReachMinRecord();
                }
            }
            if (pastTime >= MAX_RECORD_TIME) {
                if (mListener != null) {
                    mListener.onRecordComplete();
                }
            } else {
                mHandler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public WXLikeVideoRecorder(Context context, String folder, String tempPath) {
        mFolder = folder;
        mTempPath = tempPath != null ? tempPath : new File(context.getCacheDir(), "video_temp").getPath();
    }

    public void setOnRecordCompleteListener(OnRecordListener listener) {
        mListener = listener;
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setCameraPreviewView(CameraPreviewView cameraPreviewView) {
        mCameraPreviewView = cameraPreviewView;
    }

    public void setCameraSelection(int cameraSelection) {
        mCameraSelection = cameraSelection;
    }

    public boolean prepareRecording() {
        mHandler.removeCallbacks(mFrameTick);
        mRecording = false;
        mPause = false;
        mPastTime = 0;
        mReachedMin = false;
        mFrames = 0;
        mFilePaths.clear();
        mFilePath = new File(mFolder, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
        return true;
    }

    public void startRecording() {
        if (mRecording && !mPause) {
            return;
        }
        mRecording = true;
        mPause = false;
        mSegmentStart = SystemClock.uptimeMillis();
        mFilePaths.add(new File(mTempPath, "segment_" + mFilePaths.size() + ".mp4").getPath());
        mHandler.postDelayed(mFrameTick, FRAME_INTERVAL);
    }

    public void pauseRecording() {
        if (!mRecording || mPause) {
            return;
        }
        mPastTime += SystemClock.uptimeMillis() - mSegmentStart;
        mPause = true;
        mHandler.removeCallbacks(mFrameTick);
    }

    public void stopRecording() {
        pauseRecording();
        if (mRecording && mFrames > 0) {
            writeFile();
        }
        mRecording = false;
        mPause = false;
    }

    private void writeFile() {
        Movie movie = new Movie();
        movie.addTrack(new FrameTrack(mFrames, mOutputWidth, mOutputHeight));
        new File(mFilePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mFilePath)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            Log.w("WXLikeVideoRecorder", "writing " + mFilePath + " failed", e);
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    public boolean isPause() {
        return mPause;
    }

    /** Milliseconds recorded so far, counting the running segment. */
    public long getPastTime() {
        if (mRecording && !mPause) {
            return mPastTime + SystemClock.uptimeMillis() - mSegmentStart;
        }
        return mPastTime;
    }

    public Queue<byte[]> getTaskQueue() {
        return mTaskQueue;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public List<String> getFilePaths() {
        return mFilePaths;
    }

    public String getTempPath() {
        return mTempPath;
    }

    /** The recording's video track: one 100 ms frame a tick, the first of each second a key frame. */
    private static class FrameTrack extends AbstractTrack {
        private final TrackMetaData mMeta = new TrackMetaData();
        private final SampleDescriptionBox mDescription = new SampleDescriptionBox();
        private final List<Sample> mSamples = new ArrayList<Sample>();
        private final long[] mDurations;
        private final long[] mKeyFrames;

        FrameTrack(int frames, int width, int height) {
            super("vide");
            mMeta.setTimescale(1000);
            mMeta.setLanguage("eng");
            mMeta.setWidth(width);
            mMeta.setHeight(height);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setDataReferenceIndex(1);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            mDescription.addBox(entry);
            mDurations = new long[frames];
            Arrays.fill(mDurations, FRAME_INTERVAL);
            mKeyFrames = new long[(frames + 9) / 10];
            for (int i = 0; i < frames; i++) {
                mSamples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 0, 0, 0})));
                if (i % 10 == 0) {
                    mKeyFrames[i / 10] = i + 1;
                }
            }
        }

        @Override
        public long[] getSyncSamples() {
            return mKeyFrames;
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return mDescription;
        }

        @Override
        public long[] getSampleDurations() {
            return mDurations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return mMeta;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return mSamples;
        }

        @Override
        public void close() {
        }
    }

    public interface OnRecordListener {

        void onRecordComplete();

        void onReachMinRecord();

        void onFrameSaved(long duration);
    }
}
