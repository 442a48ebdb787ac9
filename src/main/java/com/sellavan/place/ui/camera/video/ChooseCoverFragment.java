/*
 * Builds a strip of ten thumbnails spanning a video's trimmed range and lets the user drag a
 * selector over it to pick one as the cover. onCreateViewLazy reads the VideoBean, adds the ten
 * strip views and calls getVideoThumbnailNew, which asks geneSampleFrame for ten frame times and
 * decodes each on its own thread through getBitmap. Each decoded frame is stored in bitmaps by
 * slot and its slot index is posted to mHandler, which fills the strip and, for the selected slot,
 * the preview. Touches on rl_l pass through a GestureDetector to seekTo, which moves the selector
 * and reports the chosen frame through the Callback.
 */
package com.sellavan.place.ui.camera.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellavan.place.R;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.ui.customerview.SquareImageView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;

import java.util.ArrayList;
import java.util.List;

public class ChooseCoverFragment extends LazyFragment {
    public static final String TAG = "VideoPlayFragment";
    /**
     * Number of slots and frames; the array sizes and loops in onCreateViewLazy use the literal
     * 10, which has to stay equal to this.
     */
    public static final int FRAME_COUNT = 10;

    /**
     * Static, so it is shared by every instance and overwritten by each onCreateViewLazy; the same
     * holds for linearLayout.
     */
    private static Context context;

    private String filePath;

    private Bitmap[] bitmaps;
    private static LinearLayout linearLayout;
    private ImageView imageviewPreview;
    private int selectPosition = 0;
    private View field_choose;
    private RelativeLayout.LayoutParams lp;
    private int wWidth;

    private RelativeLayout rl_l;

    private int tWidth;
    private int[] arrayWidth;
    private int maxMarginleft;
    private GestureDetector mGestureDetector;

    private VideoBean videoBean;
    private int thumbLoadNum;
    long startTime;
    private Callback callback;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        videoBean = (VideoBean) getArguments().getSerializable("video");
        filePath = getDisplayPath(videoBean);

        setContentView(R.layout.fragment_choose_cover);
        linearLayout = (LinearLayout) findViewById(R.id.ll);
        context = getActivity();
        rl_l = (RelativeLayout) findViewById(R.id.rl_l);

        imageviewPreview = (ImageView) findViewById(R.id.ivw_to);
        field_choose = findViewById(R.id.field_choose);

        bitmaps = new Bitmap[10];

        // One view per slot; setImgView and the clearing loop in getVideoThumbnailNew address them
        // by child index 0 to 9.
        for (int i = 0; i < 10; i++) {
            addImgView();
        }

        Debug.i("New:" + videoBean.getEnd());

        // The bean's begin and end are scaled by 1000 here; geneSampleFrame compares them with
        // sync-sample times scaled the same way and multiplies by 1000 again to get the
        // microseconds getFrameAtTime expects.
        getVideoThumbnailNew(filePath, (long) (videoBean.getBegin() * 1000), (long) (videoBean.getEnd() * 1000));

        rl_l.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is created a few lines later, so the null check keeps early touches
                // from failing.
                return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
            }
        });

        lp = (RelativeLayout.LayoutParams) field_choose.getLayoutParams();

        mGestureDetector = new GestureDetector(context, new CoverGestureListener());

        wWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        maxMarginleft = wWidth - lp.width;

        tWidth = wWidth / 10;

        // Each entry is the right edge of a slot: with a 1080-pixel screen tWidth is 108 and the
        // edges run 108, 216, up to 1080.
        arrayWidth = new int[10];
        for (int i = 0; i < 10; i++) {
            arrayWidth[i] = tWidth + tWidth * i;
        }
        Debug.i("wWidth:" + wWidth + ",iWidth:" + maxMarginleft);

    }

    public String getDisplayPath(VideoBean videoBean) {
        return Detect.isValid(videoBean.getTempPath()) ? videoBean.getTempPath() : videoBean.getPath();
    }

    public void setCoverSelectCallback(Callback callback) {
        this.callback = callback;
    }

    private class CoverGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down already moves the selector, so a tap selects a slot without any
            // scrolling.
            seekTo(e.getX());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x = e2.getX();
            seekTo(x);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Centres the selector on x, clamped between 0 and maxMarginleft, then picks the first slot
     * whose right edge is at or past x. With lp.width 120 and tWidth 108, x = 250 gives margin 190
     * and slot 2, whose edge is 324. An x beyond the last edge, which integer division can leave
     * short of the screen width, changes no slot.
     */
    private void seekTo(float x) {
        int marginLeft = (int) x - lp.width / 2;
        if (marginLeft < 0) {
            marginLeft = 0;
        }
        if (marginLeft > maxMarginleft) {
            marginLeft = maxMarginleft;
        }
        lp.leftMargin = marginLeft;
        for (int i = 0; i < arrayWidth.length; i++) {
            if (arrayWidth[i] >= x) {
                selectPosition = i;
                // bitmaps[i] is null until that slot loads; the callback then receives null, and
                // mHandler repeats the update once the frame arrives.
                imageviewPreview.setImageBitmap(bitmaps[i]);
                if (callback != null) {
                    callback.onCoverChanged(bitmaps[i]);
                }
                break;
            }
        }
        field_choose.setLayoutParams(lp);
    }

    /**
     * One planned thumbnail: its slot, its time in microseconds, and whether getBitmap asks for
     * the nearest sync frame (true) or the closest frame (false).
     */
    public class CoverFrame {
        int position;
        boolean isSample;
        long time;

        public CoverFrame(int position, long time, boolean isSample) {
            super();
            this.position = position;
            this.time = time;
            this.isSample = isSample;
        }

        public CoverFrame(int position, boolean isSample) {
            super();
            this.position = position;
            this.isSample = isSample;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }

    /**
     * Last range handed to getVideoThumbnailNew, kept so an identical range is not reloaded.
     */
    long begin;
    long end;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the fragment; msg.what carries the slot index posted by a decoding thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Debug.i(msg.what);
            int position = msg.what;
            if (position == selectPosition) {
                imageviewPreview.setImageBitmap(bitmaps[position]);
                if (callback != null) {
                    callback.onCoverChanged(bitmaps[position]);
                }
            }
            setImgView(position);
            thumbLoadNum++;
            if (thumbLoadNum == FRAME_COUNT) {
                Debug.i("time:" + (System.currentTimeMillis() - startTime));
            }
        };
    };

    long eventBegin;
    long eventEnd;

    /**
     * Returns ten frame times between begin and end, or null when Mp4Util gives no sample table,
     * in which case nothing loads. Sync samples whose value times 1000 lies in the range are kept;
     * exactly ten are used as they are, otherwise they are matched against ten evenly spaced
     * targets.
     */
    public CoverFrame[] geneSampleFrame(String path, long begin, long end) {
        long during = end - begin;
        CoverFrame[] coverFrames = new CoverFrame[FRAME_COUNT];

        double[] allSamples = Mp4Util.getSyncSample(path);
        if (allSamples == null) {
            return null;
        }
        List<Double> tmp = new ArrayList<Double>();
        for (double sample : allSamples) {
            if (sample * 1000 >= begin && Math.floor(sample * 1000) <= end) {
                tmp.add(sample);
            }
        }
        double[] choosedSamples = new double[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            choosedSamples[i] = tmp.get(i);
            Debug.i(choosedSamples[i]);
        }

        tmp.clear();
        if (choosedSamples == null) {
            return null;
        } else if (choosedSamples.length == FRAME_COUNT) {
            for (int i = 0; i < choosedSamples.length; i++) {
                CoverFrame coverFrame = new CoverFrame(i, (long) (choosedSamples[i] * 1000 * 1000), true);
                coverFrames[i] = coverFrame;
            }
        } else {
            long[] requires = new long[FRAME_COUNT];
            // Even spacing over nine gaps with the last target pinned to end: begin 0 and end 9000
            // give targets 0, 1000000, up to 9000000.
            long timeS = during / (FRAME_COUNT - 1);
            requires[0] = begin * 1000;
            for (int i = 1; i < FRAME_COUNT - 1; i++) {
                requires[i] = (i * timeS + begin) * 1000;
            }
            requires[FRAME_COUNT - 1] = end * 1000;

            // More samples than slots: each target scans forward from where the previous one
            // stopped while the distance shrinks, then takes the sample before the first one that
            // is no closer, or the last sample if the scan runs out. Samples 0, 0.4, 0.9 and 1.3
            // with targets 0 and 1000000 pick 0 and 900000.
            if (choosedSamples.length > FRAME_COUNT) {
                long minDeff = Long.MAX_VALUE;
                int nextBegin = 0;
                for (int i = 0; i < requires.length; i++) {
                    long require = requires[i];
                    for (int j = nextBegin; j < choosedSamples.length; j++) {
                        long keyFrameTime = (long) (choosedSamples[j] * 1000 * 1000);
                        long deff = Math.abs(require - keyFrameTime);

                        if (deff >= minDeff) {
                            requires[i] = (long) (choosedSamples[j - 1] * 1000 * 1000);
                            minDeff = Long.MAX_VALUE;
                            nextBegin = j;
                            break;
                        }
                        minDeff = Math.abs(require - keyFrameTime);
                        if (j == choosedSamples.length - 1) {
                            minDeff = Long.MAX_VALUE;
                            requires[i] = keyFrameTime;
                            nextBegin = j;
                        }
                    }
                }

                for (int i = 0; i < requires.length; i++) {
                    CoverFrame coverFrame = new CoverFrame(i, requires[i], true);
                    coverFrames[i] = coverFrame;
                }
            } else {
                // Fewer samples than slots, including none: each sample walks the targets forward
                // while the distance shrinks and fills the target just before the first one that
                // is no closer, or the last target if the walk reaches the end, as a sync frame.
                int nextBegin = 0;
                long minDeff = Long.MAX_VALUE;
                for (int i = 0; i < choosedSamples.length; i++) {
                    long keyFrameTime = (long) (choosedSamples[i] * 1000 * 1000);
                    for (int j = nextBegin; j < requires.length; j++) {
                        long require = requires[j];
                        long deff = Math.abs(require - keyFrameTime);
                        if (deff >= minDeff) {
                            requires[j - 1] = keyFrameTime;
                            minDeff = Long.MAX_VALUE;
                            CoverFrame coverFrame = new CoverFrame(j - 1, keyFrameTime, true);
                            coverFrames[j - 1] = coverFrame;
                            nextBegin = j;
                            break;
                        }

                        minDeff = Math.abs(require - keyFrameTime);

                        if (j == requires.length - 1) {
                            minDeff = Long.MAX_VALUE;
                            requires[j] = keyFrameTime;
                            CoverFrame coverFrame = new CoverFrame(j, keyFrameTime, true);
                            coverFrames[j] = coverFrame;
                            nextBegin = j;
                        }
                    }
                }

                // Targets that got no sample are decoded at their even time with the closest-frame
                // option; with no samples in range, all ten end up this way.
                for (int i = 0; i < requires.length; i++) {
                    if (coverFrames[i] == null) {
                        CoverFrame coverFrame = new CoverFrame(i, requires[i], false);
                        coverFrames[i] = coverFrame;
                    }
                }
            }
        }
        return coverFrames;
    }

    /**
     * Loads the cover thumbnails between begin and end, each on its own thread.
     * 
     * @param videoPath
     * @param begin
     * @param end
     */
    public void getVideoThumbnailNew(final String videoPath, final long begin, final long end) {
        // An unchanged range, or one whose end is not after its begin, leaves the current strip as
        // it is.
        if (this.begin == begin && this.end == end) {
            return;
        }
        if (end - begin <= 0) {
            return;
        }
        Debug.i("getVideoThumbnailNew:" + begin + "-" + end);
        this.begin = begin;
        this.end = end;
        startTime = System.currentTimeMillis();
        thumbLoadNum = 0;
        // Clears the visible strip first; the bitmaps array keeps its old entries until each slot
        // is overwritten.
        for (int i = 0; i < FRAME_COUNT; i++) {
            ImageView iv = (ImageView) linearLayout.getChildAt(i);
            iv.setImageDrawable(null);
        }

        final CoverFrame[] coverFrames = geneSampleFrame(videoPath, begin, end);

        if (coverFrames != null) {
            // One thread per frame, so frames can finish in any order; the slot index in each
            // message tells the handler where each belongs.
            for (final CoverFrame coverFrame : coverFrames) {
                Debug.i(coverFrame.position + ":" + coverFrame.isSample + "," + coverFrame.time);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap map = null;
                        try {
                            map = getBitmap(coverFrame.time, coverFrame.isSample);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // A frame that fails to decode leaves its slot untouched and sends no
                        // message, so thumbLoadNum then stops short of FRAME_COUNT.
                        if (map != null && bitmaps != null && mHandler != null) {
                            bitmaps[coverFrame.position] = map;
                            mHandler.sendEmptyMessage(coverFrame.position);
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * Decodes from the filePath field. A null closest-frame result is retried once as a sync-frame
     * request, and a null sync frame gives null. A frame whose shorter side exceeds 480 is scaled
     * so that side is 480: 1920x1080 becomes 853x480.
     */
    private Bitmap getBitmap(long time, boolean isSameple) throws IllegalStateException {
        Bitmap map = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        if (retriever == null) {
            return map;
        }
        map = retriever.getFrameAtTime(time, isSameple ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                : MediaMetadataRetriever.OPTION_CLOSEST);
        if (map == null) {
            try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
            if (!isSameple) {
                Debug.i("getFrameAtTime:" + time + ",isSample:" + isSameple + ",error, retry");
                return getBitmap(time, true);
            } else {
                return null;
            }
        }
        int tWidth = map.getWidth();
        int tHeight = map.getHeight();
        int smallD = Math.min(tWidth, tHeight);
        if (smallD > 480) {
            float scaleFactor = 480 / (float) smallD;
            int dWidth = Math.round(tWidth * scaleFactor);
            int dHeight = Math.round(tHeight * scaleFactor);
            map = Bitmap.createScaledBitmap(map, dWidth, dHeight, true);
        }
        try { retriever.release(); } catch (java.io.IOException e) { /* nothing left to free */ }
        return map;
    }

    public void setImgView(int index) {
        ImageView iv = (ImageView) linearLayout.getChildAt(index);
        iv.setImageBitmap(bitmaps[index]);
    }

    public void addImgView() {
        SquareImageView imageView = new SquareImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        linearLayout.addView(imageView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
    }

    /**
     * Receives the selected slot's bitmap, which is null when that slot has not loaded yet.
     */
    public interface Callback {
        public void onCoverChanged(Bitmap bitmap);
    }

}
