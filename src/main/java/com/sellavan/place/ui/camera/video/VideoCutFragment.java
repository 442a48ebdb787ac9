/*
 * Lets the user pick a 3 to 30 second span of a video on a horizontal strip of thumbnails, then
 * announces that span to the rest of the app. On creation the fragment reads the VideoBean
 * argument, binds views, wires touch and scroll listeners, and starts a background thread that
 * grabs frames, saves them as scaled JPEG temp files and posts their paths to a main-thread
 * Handler feeding the adapter. Pixels map to time through per_picture, where MAX_TIME fills the
 * screen width. Dragging a handle Button resizes the selection overlay; on finger lift or scroll
 * stop, sendVideo turns the selection into seconds, snaps it to sync samples and posts an
 * EventVideoSeek. Thumbnail files and the bean's temp path are deleted on detach.
 */
package com.sellavan.place.ui.camera.video;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.adapter.VideoNewCutAdapter;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.eventbus.EventVideoSeek;
import com.sellavan.place.ui.customerview.MyRecyclerView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoCutFragment extends LazyFragment {
    public static final String TAG = "VideoCutFragment";
    private VideoBean videoBean;
    private VideoNewCutAdapter adapter;
    //多少毫秒算一个像素
    private float per_picture = 0;
    private MyRecyclerView recyclerView;
    private ImageView img_left, img_right;
    private TextView txt_time;
    /**
     * Snapshots taken on ACTION_DOWN of the selection width, its margin on the dragged side and
     * the shade image width; each MOVE applies the total offset since touch start to these, so
     * deltas never accumulate.
     */
    private int width_progress = 0, Margin_progress = 0, width1_progress = 0;
    /**
     * Space past the video's end when the video is shorter than the screen (width - img_widthAll),
     * otherwise 0; the right handle cannot pull the margin below it, and sendVideo uses it to
     * detect an untrimmed selection.
     */
    private int right_margin = 0;
    private RelativeLayout relative1;
    private RelativeLayout.LayoutParams layoutParams_progress, layoutParams_shadow;
    private Button txt_left, txt_right;
    //触摸起始位置
    private float DownX;
    //所有图片的宽度
    private int img_widthAll = 0;
    /**
     * Pixel range last handled by sendVideo; an identical range is not sent again.
     */
    private int lastBegin, lastEnd;

    private String savePath;
    private String Ppath;

    private PlayProgressView playProgressView;
    /**
     * Player state saved on touch down and restored on touch up, because dragging forces state 2.
     */
    private int playStatus;
    /**
     * Milliseconds; MIN_TIME fixes the narrowest selection (last_length), MAX_TIME is the span
     * that fills the screen width.
     */
    public static final int MIN_TIME = 3000;
    public static final int MAX_TIME = 30000;
    /**
     * Minimum selection width in pixels, MIN_TIME / per_picture; with a 1080 px screen that is
     * 3000 / 27.78 = 108 px.
     */
    private int last_length = 0;
    /**
     * Width of the left shade, i.e. how far the left handle sits from the strip start; added to
     * Scroll_lenth to get the begin pixel.
     */
    private int left_lenth = 0;
    /**
     * Horizontal scroll offset of the thumbnail strip in pixels, never below 0.
     */
    private int Scroll_lenth = 0;
    private VideoRulerView videoRulerView;
    private int width;

    private ArrayList<String> list;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The "video" argument must be present; a missing bundle or bean fails here.
        Bundle bundle = getArguments();
        videoBean = (VideoBean) bundle.getSerializable("video");
        setContentView(R.layout.fragment_video_cut);
        // Order matters: initUI creates list and adapter, which geneData attaches before starting
        // the thread that posts into the list.
        initUI();
        initEvent();
        geneData();
    }

    protected void initUI() {
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_horizontal);
        img_left = (ImageView) findViewById(R.id.video_new_cut_img_left);
        img_right = (ImageView) findViewById(R.id.video_new_cut_img_right);
        txt_time = (TextView) findViewById(R.id.video_new_cut_txt_time);
        relative1 = (RelativeLayout) findViewById(R.id.video_new_cut_relative1);
        txt_left = (Button) findViewById(R.id.video_new_cut_txt_left);
        txt_right = (Button) findViewById(R.id.video_new_cut_txt_right);
        playProgressView = (PlayProgressView) findViewById(R.id.play_progress);
        videoRulerView = (VideoRulerView) findViewById(R.id.view_ruler);
        // Screen width in pixels; the whole timeline scale derives from it.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        adapter = new VideoNewCutAdapter(list);
    }

    //每张缩略图对应的秒数
    private float second_Z = 0.0f;

    /**
     * Prepares the thumbnail folder, the scale and the extraction thread, then reads sync-sample
     * times on the calling thread.
     */
    private void geneData() {
        Ppath = CommonUtils.getVideoPath(getActivity()) + File.separator;
        File file = new File(Ppath);
        if (!file.exists()) {
            file.mkdir();
        }
        recyclerView.setAdapter(adapter);
        // With width 1080 this gives 30000 / 1080 ≈ 27.78 ms per pixel; for second_Z, if the
        // cut_video dimension were 108 px, ten thumbnails would fit and each would stand for 3 s.
        per_picture = (float) MAX_TIME / width;
        //屏幕宽度能放下的缩略图数量平分30秒，得到每张缩略图代表多少秒
        second_Z = 30.0f / ((float) width / getResources().getDimensionPixelSize(R.dimen.cut_video));
        getBitmapsFromVideo(videoBean.getPath(), videoBean.getDuring());
        // Stored for sendVideo; while it is null every selection is sent as the full video.
        syncSamples = Mp4Util.getSyncSample(videoBean.getPath());
    }

    /**
     * Sync-sample times passed to Mp4Util.correctTimeToSyncSample to snap the chosen begin and
     * end.
     */
    private double[] syncSamples;

    /**
     * @param dataPath     视频文件的本地路径
     */
    public void getBitmapsFromVideo(final String dataPath, final int lenth) {
        // Runs off the main thread; all view and list changes go through the handler instead.
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                //将毫秒转成秒
                int second = lenth / 1000; // 视频的时长（秒）
                // Counts saved thumbnails rather than loop passes, so insert positions stay
                // contiguous when a frame is null or a save fails.
                int i = 0;
                // Message 2 carries the duration in ms and is sent before the file is opened, so
                // the strip and selection are sized even if the video cannot be read.
                Message message = handler.obtainMessage();
                message.what = 2;
                message.arg1 = lenth;
                handler.sendMessage(message);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // On failure the retriever is released and the thread ends without posting any
                    // thumbnails.
                    retriever.setDataSource(dataPath);
                } catch (IllegalArgumentException ex) {
                    // Assume this is a corrupt video file
                    try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
                    return;
                } catch (RuntimeException ex) {
                    // Assume this is a corrupt video file.
                    try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
                    return;
                }
                // Steps by second_Z and stops one step before the end: a 20 s video with second_Z
                // 3 samples 0, 3, 6, 9, 12 and 15 s; a video shorter than second_Z yields none.
                for (float time = 0; time <= second - second_Z; time += second_Z) {
                    // Stops extracting once the fragment is no longer added, so no further files
                    // are written.
                    if (!isAdded()) {
                        break;
                    }
                    //转成微秒
                    long time_Z = (long) (time * 1000 * 1000);
                    Bitmap bitmap;
                    try {
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so neighbouring
                        // thumbnails may show the same picture.
                        bitmap = retriever.getFrameAtTime(time_Z, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } catch (IllegalArgumentException ex) {
                        // If the file is corrupt or the frame is unable to be read,
                        // stop reading the frames.
                        try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
                        // The retriever is released here, so the loop must end rather than try the
                        // next frame.
                        break;
                    } catch (RuntimeException ex) {
                        // Assume this is a corrupt video file.
                        try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
                        break;
                    }
                    if (bitmap != null) {
                        //根据图片的大小等比例压缩到指定的尺寸
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int max = Math.max(width, height);
                        // Caps the longer side at 480 px keeping the aspect ratio, e.g. 1920x1080
                        // gives scale 0.25 and 480x270.
                        if (max > 480) {
                            float scale = 480f / max;
                            int w = Math.round(scale * width);
                            int h = Math.round(scale * height);
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        }
                        //保存到本地
                        String path = Ppath + System.currentTimeMillis() + ".jpg" + ".temp";
                        try {
                            FileOutputStream stream = new FileOutputStream(path);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                            stream.close();
                            // list is the adapter's backing list; the path is handed to the main
                            // thread, which adds it together with notifyItemInserted.
                            Message message1 = handler.obtainMessage();
                            message1.what = 1;
                            // arg1 is the insert position handed to notifyItemInserted.
                            message1.arg1 = i;
                            message1.obj = path;
                            handler.sendMessage(message1);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed write skips this frame without advancing i.
                            continue;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * where handleMessage then runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // list is only changed here, keeping adapter data and notifications on one thread.
                list.add((String) msg.obj);
                adapter.notifyItemInserted(msg.arg1);
                if (msg.arg1 == 0) {

                }
            } else if (msg.what == 2) {
                // Strip width for the whole video, e.g. 12000 ms / 27.78 ≈ 432 px.
                img_widthAll = (int) (msg.arg1 / per_picture);
                lastBegin = 0;
                lastEnd = img_widthAll;
                last_length = (int) (MIN_TIME / per_picture);
                // Short video: the ruler spans the screen, the right shade covers the space past
                // the video's end, and the selection is the whole video.
                if (img_widthAll < width) {
                    videoRulerView.getLayoutParams().width = width;
                    right_margin = width - img_widthAll;
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_right.getLayoutParams();
                    layoutParams2.width = width - img_widthAll;
                    img_right.setLayoutParams(layoutParams2);
                    layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                    layoutParams_progress.width = img_widthAll;
                    layoutParams_progress.rightMargin = width - img_widthAll;
                    DecimalFormat df = new DecimalFormat("0.0");
                    txt_time.setText(df.format(msg.arg1 / 1000.0) + " s");
                } else {
                    videoRulerView.getLayoutParams().width = img_widthAll;
                    img_widthAll = width;
                    layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                    layoutParams_progress.width = width;
                    relative1.setLayoutParams(layoutParams_progress);
                    txt_time.setText("30.0 s");
                }
                // Publishes the starting selection; sendVideo skips it when it equals the
                // lastBegin and lastEnd set above.
                sendVideo();
            }
        }
    };

    private void initEvent() {
        // Left handle: DOWN snapshots layout and player state, MOVE resizes by the offset since
        // DOWN and forces state 2, UP sends the range and restores state; returning false leaves
        // the event unconsumed.
        txt_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DownX = event.getRawX();
                        playStatus = playProgressView.getCurrentState();
                        layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                        layoutParams_shadow = (RelativeLayout.LayoutParams) img_left.getLayoutParams();
                        width_progress = layoutParams_progress.width;
                        Margin_progress = layoutParams_progress.leftMargin;
                        width1_progress = layoutParams_shadow.width;
                        break;
                    case MotionEvent.ACTION_UP:
                        sendVideo();
                        playProgressView.setCurrentState(playStatus);
                        // Cleared so a stray move after lift cannot edit stale params.
                        layoutParams_progress = null;
                        layoutParams_shadow = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LeftMoveLayout(event.getRawX() - DownX, event.getRawX());
                        setPlayStatus(2);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Mirrors the left handle on the right margin; the offset is DownX minus the current x, so
        // dragging left is positive.
        txt_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DownX = event.getRawX();
                        playStatus = playProgressView.getCurrentState();
                        layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                        layoutParams_shadow = (RelativeLayout.LayoutParams) img_right.getLayoutParams();
                        width_progress = layoutParams_progress.width;
                        Margin_progress = layoutParams_progress.rightMargin;
                        width1_progress = layoutParams_shadow.width;
                        break;
                    case MotionEvent.ACTION_UP:
                        sendVideo();
                        playProgressView.setCurrentState(playStatus);
                        layoutParams_progress = null;
                        layoutParams_shadow = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setPlayStatus(2);
                        RightMoveLayout(DownX - event.getRawX());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        recyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {
                // Scroll offset estimated from the first visible child, assuming equal thumbnail
                // widths: 108 px wide at position 3 with left -40 gives 364 px.
                Scroll_lenth = view.getWidth() * position - view.getLeft();
                if (Scroll_lenth <= 0) {
                    Scroll_lenth = 0;
                }
                videoRulerView.setBeginPix(Scroll_lenth);
            }

            @Override
            public void onChangeState(int state) {
                // The range is sent only once scrolling settles, not on every frame.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    sendVideo();
                }
            }
        });
    }

    /**
     * Clamps so the left margin stays at or above 0 and the width at or above last_length: width
     * 1080, margin 0 and a 1000 px drag become 972, leaving 108 px at margin 972.
     */
    private void LeftMoveLayout(float MoveX, final float X) {
        if (Margin_progress + (int) MoveX < 0) {
            MoveX = -Margin_progress;
        }
        if (width_progress - ((int) MoveX) < last_length) {
            MoveX = width_progress - last_length;
        }
        if (MoveX != 0) {
            layoutParams_progress.width = width_progress - ((int) MoveX);
            layoutParams_progress.leftMargin = Margin_progress + (int) MoveX;
            layoutParams_shadow.width = width1_progress + (int) MoveX;
            relative1.setLayoutParams(layoutParams_progress);
            img_left.setLayoutParams(layoutParams_shadow);
            txt_time.setText(Math.round(layoutParams_progress.width * per_picture / 1000.0f * 10) / 10.0f + " s");
            // Recorded for sendVideo's begin pixel.
            left_lenth = layoutParams_shadow.width;
        }
    }

    private void RightMoveLayout(final float MoveX) {
        // Guards against moves arriving after ACTION_UP cleared the params.
        if (layoutParams_progress == null || layoutParams_shadow == null) {
            return;
        }
        float MoveX1 = MoveX;
        // Keeps the right edge from passing the video's end on short videos.
        if (Margin_progress + ((int) MoveX1) < right_margin) {
            MoveX1 = right_margin - Margin_progress;
        }
        if (width_progress - ((int) MoveX1) < last_length) {
            MoveX1 = width_progress - last_length;
        }
        if (MoveX1 != 0) {
            layoutParams_progress.width = width_progress - ((int) MoveX1);
            layoutParams_progress.rightMargin = Margin_progress + (int) MoveX1;
            layoutParams_shadow.width = width1_progress + (int) MoveX1;
            txt_time.setText(Math.round(layoutParams_progress.width * per_picture / 1000.0f * 10) / 10.0f + " s");
            relative1.setLayoutParams(layoutParams_progress);
            img_right.setLayoutParams(layoutParams_shadow);
        }
    }

    private void sendVideo() {
        layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
        // Begin pixel is scroll plus left shade: scroll 200, shade 100 and width 432 at 27.78
        // ms/px give 8.33 s to 20.33 s.
        int progress_begin = Scroll_lenth + left_lenth;
        int progress_end = progress_begin + layoutParams_progress.width;
        if (progress_begin == lastBegin && progress_end == lastEnd) return;
        lastBegin = progress_begin;
        lastEnd = progress_end;
        //将像素转成秒
        float beginTime = progress_begin * per_picture / 1000.0f;
        float endTime = progress_end * per_picture / 1000.0f;
        boolean isOrinal = false;
        double[] newPosition;
        // && binds before ||: the full video is sent when the selection starts at 0, ends at the
        // video's end and the video is under 31000 ms, or when no sync samples exist.
        if (progress_begin == 0 && right_margin == layoutParams_progress.rightMargin && videoBean.getDuring() < 31000 || syncSamples == null) {
            newPosition = new double[]{0, videoBean.getDuring() / 1000.0};
            isOrinal = true;
        } else {
            newPosition = Mp4Util.correctTimeToSyncSample(syncSamples, new double[]{beginTime, endTime});
        }
        EventBus.getDefault().post(new EventVideoSeek(newPosition[0], newPosition[1], isOrinal));
        // The progress view is rescaled to the selection width and the snapped length in ms.
        playProgressView.reset(layoutParams_progress.width, (newPosition[1] - newPosition[0]) * 1000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Temp files are removed when the fragment leaves its activity.
        deleteFile();
    }

    private void deleteFile() {
        // Deletes each thumbnail path, then the bean's temp file, skipping paths that no longer
        // exist.
        if (Detect.isValid(list)) {
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        if (videoBean != null && Detect.isValid(videoBean.getTempPath())) {
            File file = new File(videoBean.getTempPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Callable before the view exists, hence the null check.
     */
    public void setPlayStatus(int playStatus) {
        if (playProgressView != null) {
            playProgressView.setCurrentState(playStatus);
        }
    }

    /**
     * Forwards playback time to the progress view once it exists.
     */
    public void setPassTime(long passTime) {
        if (playProgressView != null) {
            playProgressView.refreshPastTime(passTime);
        }
    }
}
