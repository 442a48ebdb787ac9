// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package sz.itguy.wxlikevideo.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import sz.itguy.wxlikevideo.views.CameraPreviewView;

/**
 * Stand-in for the WXLikeVideo library's WXLikeVideoRecorder (which encodes camera frames with
 * FFmpeg). It records nothing and writes no file, but goes through the recorder's states:
 * prepareRecording() picks a new output path in the folder it was given and clears the time;
 * startRecording() starts or resumes a segment (segment paths in the temp folder); pauseRecording()
 * ends the segment; stopRecording() ends the recording. The recorded time comes from
 * SystemClock.uptimeMillis. While recording, the listener gets onFrameSaved(recorded time) every
 * 100 ms on the main thread, onReachMinRecord once at 3 s and onRecordComplete at 30 s. No frames
 * are ever queued, so the task queue is always empty.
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

    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            long pastTime = getPastTime();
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
        mRecording = false;
        mPause = false;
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

    public interface OnRecordListener {

        void onRecordComplete();

        void onReachMinRecord();

        void onFrameSaved(long duration);
    }
}
