/*
 * Records a square video in segments while the user holds the record button. Pressing posts
 * MESSAGE_START through the Handler, and releasing posts MESSAGE_PAUSE, so one recorder collects
 * several takes into one file. onResume opens the camera through initCamara and setCamera, and
 * onPause releases it again; a screen wake lock is held between those two points.
 * WXLikeVideoRecorder reports frames and completion back through the OnRecordListener methods,
 * which drive the progress bar. Finishing needs at least 3 seconds of footage. stopRecord then
 * waits for queued frames, finalises the file and hands its path on. MESSAGE_UI_UPDATE recomputes
 * the cancel, done and pick buttons from the recorder's state after each change.
 */
package com.sellavan.place.ui.camera.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.CircleImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.MediaUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import sz.itguy.utils.FileUtil;
import sz.itguy.wxlikevideo.recorder.WXLikeVideoRecorder;
import sz.itguy.wxlikevideo.views.CameraPreviewView;

public class RecordVideoActivity extends BaseActivity implements View.OnTouchListener, WXLikeVideoRecorder.OnRecordListener,View.OnClickListener {


    /**
     * Also used as the wake lock tag.
     */
    private static final String TAG = "RecordVideoActivity";

    private PowerManager.WakeLock mWakeLock;
    private final static float RATIO = 1f;
    /**
     * Both output dimensions are 480, so every take is a 480x480 square, set again whenever
     * initCamara rebinds a camera.
     */
    public final static int OUTPUT_WIDTH = 480;
    private final static int OUTPUT_HEIGHT = 480;
    private final static int CANCEL_RECORD_OFFSET = -100;

    private WXLikeVideoRecorder mRecorder;
    /**
     * Cleared on each touch down and set by the cancel button; stopRecord's final step deletes the
     * file instead of publishing it while this is true.
     */
    private boolean isCancelRecord = false;

    /**
     * Message codes handled by the Handler built in initHandler; START and PAUSE are always
     * removed before being re-sent so at most one of each is pending.
     */
    public final int MESSAGE_UI_UPDATE = 2;
    public final int MESSAGE_START = 3;
    public final int MESSAGE_PAUSE = 4;
    public final int MESSAGE_STOP = 5;

    private CircleImageView start;
    private ProgressView progressView;
    private Handler mHandler;

    public enum RecorderState {
        INIT(0), RECORDING(1), CANSAVE(2), SUCCESS(3);

        private int mIntValue;

        RecorderState(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    private RecorderState currentRecorderState = RecorderState.INIT;

    private ImageView img_done;
    private ImageView img_cancel;
    private ImageView img_chose_video;

    private boolean initSuccess = false;
    CameraPreviewView preview;

    ImageView flashIcon = null;
    ImageView switchCameraIcon = null;
    boolean isFlashOn = false;

    Camera.Parameters cameraParameters = null;
    /**
     * -1 means no camera matched cameraSelection, in which case setCamera falls back to
     * Camera.open() with no id.
     */
    int defaultCameraId = -1;
    int defaultScreenResolution = -1;
    int cameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera mCamera;
    Camera cameraDevice;
    private boolean isPreviewOn = false;

    String strTempPath;

    /**
     * Cleared when done starts a stop and restored when stopRecord finishes, so repeated taps on
     * done cannot start a second stop.
     */
    boolean canstop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        start = (CircleImageView) findViewById(R.id.button_start);
        start.setOnTouchListener(this);
        progressView = (ProgressView) findViewById(R.id.recorder_progress);
        // The bar spans 30 * 1000 = 30000 ms.
        progressView.setTotalTime(30 * 1000);

        flashIcon = (ImageView) findViewById(R.id.recorder_flashlight);
        switchCameraIcon = (ImageView) findViewById(R.id.recorder_frontcamera);
        img_done = (ImageView) findViewById(R.id.img_done);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_chose_video = (ImageView) findViewById(R.id.img_chose_video);

        DisplayMetrics dm = CommonUtils.getDisplayMetrics();

        //调整CameraPreviewView的大小
        View mCameraPreviewViewContainer = findViewById(R.id.field_take_video);
        // Height left once the top bar, the progress bar and a screen-wide square preview are
        // taken away; e.g. 1920 - 150 - 20 - 1080 = 670 px. The container only grows to this, it
        // never shrinks.
        int residue = dm.heightPixels
                - getResources().getDimensionPixelSize(R.dimen.height_topbar_full)
                - getResources().getDimensionPixelSize(R.dimen.height_video_progress)
                - dm.widthPixels;
        Debug.i(residue);
        if ( residue > mCameraPreviewViewContainer.getLayoutParams().height) {
            mCameraPreviewViewContainer.getLayoutParams().height = residue;
        }

        flashIcon.setOnClickListener(this);

        img_done.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        img_chose_video.setOnClickListener(this);

        findViewById(R.id.title_close).setOnClickListener(this);

        //if device has front camera show camera switch
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchCameraIcon.setVisibility(View.VISIBLE);
        }


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired here for the first start; onResume only acquires a new one after onPause
        // released and nulled it, so the lock is never taken twice.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        initHandler();

    }

    public void stopPreview() {
        if (isPreviewOn && mCamera != null) {
            isPreviewOn = false;
            mCamera.stopPreview();
        }
    }
    /**
     * Picks the id of the last camera whose facing equals cameraSelection and opens it into
     * cameraDevice. Any exception, such as the camera being held elsewhere, leaves cameraDevice
     * null and returns false.
     */
    private boolean setCamera() {
        boolean result = false;
        try {

            // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older devices
            // always use the default camera.
            if(Build.VERSION.SDK_INT > 8) {

                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                // If no camera matches, defaultCameraId keeps the value from an earlier call.
                for (int I = 0; I < numberOfCameras; I++) {
                    Camera.getCameraInfo(I, cameraInfo);
                    if (cameraInfo.facing == cameraSelection) {
                        defaultCameraId = I;
                    }
                }
            }

            stopPreview();

            // The current camera must be released before another can be opened.
            if (mCamera != null) {
                mCamera.release();
            }

            if(defaultCameraId >= 0) {
                cameraDevice = Camera.open(defaultCameraId);
            } else {
                cameraDevice = Camera.open();
            }
            result = true;
        } catch (Exception e) {
            cameraDevice = null;
        }
        return result;
    }
    /**
     * The recorder is created only on the first successful call. Later calls, after a resume or a
     * camera switch, just rebind the new camera to the preview, so footage already recorded is
     * kept.
     */
    public void initCamara() {

        setCamera();
        mCamera = cameraDevice;

        int type = cameraSelection;

        // Without a camera the screen cannot work: show the error and close.
        if (mCamera == null) {
            CommonUtils.makeText(getString(R.string.ERROR_NO_CAMARA));
            finish();
        } else {

            switchCameraIcon.setOnClickListener(this);

            if (mRecorder == null) {
                // strTempPath is only assigned in onDestroy from the recorder's temp path.
                mRecorder = new WXLikeVideoRecorder(this, CommonUtils.getVideoPath(this), strTempPath);
                mRecorder.setOnRecordCompleteListener(this);
                mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
                preview = (CameraPreviewView) findViewById(R.id.camera_preview);
                preview.setCamera(mCamera, type);
                mRecorder.setCameraPreviewView(preview);

                // A NoClassDefFoundError while preparing is reported to Bugly and the screen
                // closes instead of crashing.
                try {
                    mRecorder.prepareRecording();
                } catch (NoClassDefFoundError e) {
                    CrashReport.postCatchedException(new Exception(e.getMessage()));
                    finish();
                }


                // Only a brand-new recorder resets the bar, so switching cameras keeps the drawn
                // progress.
                progressView.reset();
            } else {
                mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
                CameraPreviewView preview = (CameraPreviewView) findViewById(R.id.camera_preview);
                preview.setCamera(mCamera, type);
                mRecorder.setCameraPreviewView(preview);
            }

            mRecorder.setCameraSelection(cameraSelection);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashReport.setUserSceneTag(this, 13916);



        // mCamera is null both on first start and after onPause released it, so the camera is
        // opened in both cases.
        if (mCamera == null) {

            initCamara();

        }

        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground, and puts the bar in PAUSE so
        // it stops advancing.
        releaseCamera();

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping so no frame is delivered to a camera
            // being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }

        progressView.setCurrentState(ProgressView.State.PAUSE);
    }

    /**
     * Recording starts only when the SD card is mounted; otherwise prepareVideoRecorder shows a
     * warning and nothing starts.
     */
    private void startRecord() {
        if (prepareVideoRecorder()){
            mRecorder.startRecording();
        }
    }



    private boolean prepareVideoRecorder() {
        boolean result = true;
        if (!FileUtil.isSDCardMounted()) {
            CommonUtils.makeText(getString(R.string.WARN_NO_SDCARD));
            result = false;
        }

        return result;
    }

    /**
     * A background thread polls every 50 ms until the recorder's task queue is empty. Then, on the
     * UI thread, it stops the recorder and either deletes the file (cancelled) or finalises and
     * publishes it.
     */
    public void stopRecord() {

        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {

                // wait until the recorder has written all queued frames
                while (mRecorder != null && mRecorder.getTaskQueue() != null && mRecorder.getTaskQueue().size() > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (mRecorder != null) {
                    mRecorder.stopRecording();
                    String filePath = mRecorder.getFilePath();
                    //delete the video file if the recording was cancelled
                    List<String> strings = mRecorder.getFilePaths();

                    // With no recorded segments it returns early, leaving mRecorder and canstop
                    // untouched.
                    if (strings.size() == 0) return;

                    if (isCancelRecord) {
                        FileUtil.deleteFile(filePath);
                    } else {

                        // Strips the temporary suffix from the last dot, e.g. "/v/a.mp4.temp" is
                        // renamed to "/v/a.mp4".
                        if (Detect.isValid(filePath) && filePath.endsWith(".temp")) {
                            File originalFile = new File(filePath);
                            filePath = filePath.substring(0, filePath.lastIndexOf("."));
                            File newFile = new File(filePath);
                            originalFile.renameTo(newFile);
                        }

                        // The media scan makes the file visible to other apps before its path is
                        // passed to the next screen.
                        MediaUtils.scanFile(RecordVideoActivity.this, filePath);

                        IntentConst.startVideoHandler(RecordVideoActivity.this, filePath);

                    }
                    // Dropping the recorder and restoring canstop ends this recording; done can be
                    // used again.
                    mRecorder = null;
                    canstop = true;
                }
            }
        }.execute();
    }

    /**
     * The lighter red tint marks the idle button. Pending start and pause messages are removed so
     * a quick tap cannot leave a start queued after the pause.
     */
    private void pauseRecord() {
        start.setColorFilter(getResources().getColor(R.color.THEME_COLOR_RED_LIGHT));

        mHandler.removeMessages(MESSAGE_START);
        mHandler.removeMessages(MESSAGE_PAUSE);
        if (mRecorder != null) {
            mHandler.sendEmptyMessage(MESSAGE_PAUSE);
        }
    }

    public void next(View view) {
        stopRecord();
    }



    private float mDownX;
    private float mDownY;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: //按下开始录制
                start.setColorFilter(getResources().getColor(R.color.THEME_COLOR_RED));
                isCancelRecord = false;

                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();

                mHandler.removeMessages(MESSAGE_START);
                mHandler.removeMessages(MESSAGE_PAUSE);

                mHandler.sendEmptyMessageDelayed(MESSAGE_START, 0);
                break;
            case MotionEvent.ACTION_UP://抬起暂停录制
                pauseRecord();
                break;

        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while a recording is in progress; otherwise it behaves
        // normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mRecorder != null && mRecorder.isRecording()) {
            onBackConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackConfirm() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.CONFIRM_BACK_VIDEO)).setTitle(getString(R.string.text_notice))
                .setPositiveButton(R.string.menu_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Finishing leads to onDestroy, which stops the recorder and deletes the
                        // unfinished file.
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onRecordComplete() {
        pauseRecord();
        stopRecord();
    }

    @Override
    public void onReachMinRecord() {
        // Refreshes the buttons so done can change tint.
        mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
    }

    @Override
    public void onFrameSaved(long duration) {
        if (progressView != null) {
            progressView.refreshPastTime(duration);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.recorder_flashlight) {

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && mCamera != null) {
                // TORCH keeps the light on continuously, as video needs. This runs only when the
                // device has a flash and a camera is open.
                cameraParameters = mCamera.getParameters();

                if (isFlashOn) {
                    isFlashOn = false;
                    flashIcon.setSelected(isFlashOn);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    isFlashOn = true;
                    flashIcon.setSelected(isFlashOn);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                mCamera.setParameters(cameraParameters);
            }
        } else if (view.getId() == R.id.recorder_frontcamera) {

            // Flips between back and front and reopens the camera. The front camera hides the
            // flash icon. The back camera gets torch mode re-applied if it was on, because a newly
            // opened camera starts with its own default parameters.
            cameraSelection = cameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK;

            initCamara();

            if (cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flashIcon.setVisibility(View.GONE);

            } else {

                flashIcon.setVisibility(View.VISIBLE);
                if (isFlashOn) {
                    cameraParameters = mCamera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(cameraParameters);
                }
            }
        }else if (view.getId() == R.id.img_done) {

            // Requires at least 3000 ms recorded, e.g. 2500 ms only shows the minimum-length
            // warning with 3.
            if (!canstop || mRecorder == null) return;

            if (mRecorder.getPastTime() >= 3000L) {
                canstop = false;
                stopRecord();
                mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
            } else {
                CommonUtils.makeText(getString(R.string.WARN_MIN_RECORD, 3));
            }
        }else if (view.getId() == R.id.img_cancel) {

            // Discards the current recording: reset the bar, stop, delete the file and prepare the
            // same recorder again for a fresh take.
            if (mRecorder != null && mRecorder.isRecording()) {
                isCancelRecord = true;
                progressView.reset();
                mRecorder.stopRecording();
                FileUtil.deleteFile(mRecorder.getFilePath());
                mRecorder.prepareRecording();
                mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
            }
        }else if (view.getId() == R.id.title_close) {
            // Asks for confirmation only while recording; otherwise it closes at once.
            if (mRecorder != null && mRecorder.isRecording()) {
                onBackConfirm();
            } else {
                finish();
            }
        }else if (view.getId() == R.id.img_chose_video) {

            // Offers picking an existing video instead of recording one.
            IntentConst.startVideoPick(this);

        }
    }



    /**
     * Created in onCreate on the main thread, so every message below runs on the UI thread.
     */
    private void initHandler() {
        mHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UI_UPDATE:
                        // Cancel is offered only when something has been recorded and the
                        // recording is currently paused.
                        if (mRecorder != null &&
                                mRecorder.getPastTime() > 0 &&
                                mRecorder.isRecording() &&
                                mRecorder.isPause()) {
                            img_cancel.setVisibility(View.VISIBLE);
                        } else {
                            img_cancel.setVisibility(View.GONE);
                        }

                        // Done is tinted as active once more than 3000 ms is recorded.
                        if (mRecorder != null &&
                                mRecorder.getPastTime() > 3000L) {
                            img_done.setColorFilter(getResources().getColor(R.color.THEME_COLOR));
                        } else {
                            img_done.setColorFilter(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
                        }

                        // Picking a video is offered only before anything is recorded: the
                        // recorder exists, has zero time and is not recording.
                        if (mRecorder == null || mRecorder.getPastTime() != 0 || mRecorder.isRecording()) {
                            img_chose_video.setVisibility(View.GONE);
                        } else {
                            img_chose_video.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MESSAGE_START:
                        Debug.i("MESSAGE_START");
                        startRecord();
                        progressView.setCurrentState(ProgressView.State.START);
                        mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
                        break;
                    case MESSAGE_PAUSE:
                        Debug.i("MESSAGE_PAUSE");
                        // Relies on pauseRecord having checked mRecorder when it sent this
                        // message.
                        mRecorder.pauseRecording();
                        progressView.setCurrentState(ProgressView.State.PAUSE);
                        // Stores the elapsed milliseconds so the bar can mark where this segment
                        // ended.
                        progressView.putProgressList((int)mRecorder.getPastTime());
                        mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
                        break;
                    case MESSAGE_STOP:
                        // Marks the state as SUCCESS and refreshes the buttons.
                        currentRecorderState = RecorderState.SUCCESS;
                        mHandler.sendEmptyMessage(MESSAGE_UI_UPDATE);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCamera = null;
        if (mRecorder != null) {
            mRecorder.isRecording();
            mRecorder.stopRecording();
            FileUtil.deleteFile(mRecorder.getFilePath());
            strTempPath = mRecorder.getTempPath();
            mRecorder = null;
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }


    }

    /**
     * Holds the activity only weakly so a pending runnable does not keep a closed screen in
     * memory. It deletes the file if the recording was cancelled, otherwise it toasts the file
     * path.
     */
    public static class StopRecordCallbackRunnable implements Runnable {
        private WeakReference<RecordVideoActivity> mNewRecordVideoActivityWeakReference;

        public StopRecordCallbackRunnable(RecordVideoActivity newRecordVideoActivity) {
            mNewRecordVideoActivityWeakReference = new WeakReference<RecordVideoActivity>(newRecordVideoActivity);
        }

        @Override
        public void run() {
            RecordVideoActivity newRecordVideoActivity = mNewRecordVideoActivityWeakReference.get();
            if (newRecordVideoActivity != null) {
                String filePath = newRecordVideoActivity.mRecorder.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    if (newRecordVideoActivity.isCancelRecord) {
                        FileUtil.deleteFile(filePath);
                    } else {
                        Toast.makeText(newRecordVideoActivity, "VideoBean file path: " + filePath, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Also holds the activity weakly; when a file path exists, it deletes the partial file and
     * shows a start-failed toast.
     */
    public static class StartRecordFailCallbackRunnable implements Runnable {
        private WeakReference<RecordVideoActivity> mNewRecordVideoActivityWeakReference;

        public StartRecordFailCallbackRunnable(RecordVideoActivity newRecordVideoActivity) {
            mNewRecordVideoActivityWeakReference = new WeakReference<RecordVideoActivity>(newRecordVideoActivity);
        }

        @Override
        public void run() {
            RecordVideoActivity newRecordVideoActivity = mNewRecordVideoActivityWeakReference.get();
            if (newRecordVideoActivity != null) {
                String filePath = newRecordVideoActivity.mRecorder.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtil.deleteFile(filePath);
                    Toast.makeText(newRecordVideoActivity, "Start record failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
