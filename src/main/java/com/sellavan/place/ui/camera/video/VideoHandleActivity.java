/*
 * Edits a picked or just recorded video before it is posted. onCreate resolves the VideoBean, from
 * the intent's bean or by reading the file, then sets its range to the whole video and adds the
 * preview and cut fragments. The cover tab lazily adds ChooseCoverFragment and hides the cut. The
 * preview's callbacks feed play status and elapsed time back to the cut fragment. Done saves a
 * cover JPEG and starts the post screen, and EventNewPostTask then closes this activity. EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.sellavan.place.ui.camera.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.MyVideoThumbLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits a picked or just recorded video before posting: the preview (VideoPlayFragment) above,
 * and below either the cut (VideoCutFragment) or the cover chooser (ChooseCoverFragment). All
 * three share one VideoBean, so the range the cut posts (EventVideoSeek, applied by the preview)
 * is the one the cover chooser and the post use. "Continue" saves the cover and opens
 * PhotoPostActivity with a video post.
 */
public class VideoHandleActivity extends BaseActivity implements TitleLayout.OnDoneClickListener,
        View.OnClickListener, VideoPlayFragment.VideoPlayCallback, ChooseCoverFragment.Callback {
    public static final String TAG = "VideoHandleActivity";

    private VideoBean videoBean;
    private VideoPlayFragment videoPlayFragment;
    private VideoCutFragment videoCutFragment;
    private ChooseCoverFragment chooseCoverFragment;
    private TextView text_cut, text_cover;
    private Bitmap coverBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_handle);
        // VideoPickActivity passes the picked bean, RecordVideoActivity only the recorded file.
        videoBean = (VideoBean) getIntent().getSerializableExtra("video");
        if (videoBean == null) {
            // geneVideoBean never returns null, so the code that follows can use videoBean freely.
            videoBean = geneVideoBean(getIntent().getStringExtra("videoPath"));
        }
        Debug.i(TAG, "video:" + videoBean.getPath() + "," + videoBean.getDuring());
        initUI();
        initFragments();
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the bean of a file that is not in the media library yet; the duration is read from
     * the file (0 when it cannot be read).
     */
    private VideoBean geneVideoBean(String path) {
        String during = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // MediaMetadataRetriever gives the duration in milliseconds as a string, or null when
            // the file has none.
            during = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable or missing duration becomes 0, which makes the range set in initFragments
        // run from 0 to 0.
        return new VideoBean(0, new File(path).getName(), Detect.isValid(during) ? Integer.parseInt(during) : 0, path);
    }

    private void initUI() {
        ((TitleLayout) findViewById(R.id.layout_title)).setOnDoneClickListener(this);
        text_cut = (TextView) findViewById(R.id.text_cut);
        text_cover = (TextView) findViewById(R.id.text_cover);
        text_cut.setOnClickListener(this);
        text_cover.setOnClickListener(this);
    }

    private void initFragments() {
        // Until the cut posts a range the whole video is posted as it is, as the cut itself
        // reports for an untouched video shorter than its window.
        videoBean.setBegin(0);
        // The duration is in ms and the range is in seconds, so 12500 ms becomes an end of 12.5.
        videoBean.setEnd(videoBean.getDuring() / 1000.0);
        videoBean.setIsOrinal(true);

        // The same bean instance goes to all three fragments.
        Bundle playBundle = new Bundle();
        playBundle.putSerializable("video", videoBean);
        playBundle.putInt("fileFrom", 1);
        playBundle.putBoolean("direct_play", true);
        playBundle.putBoolean("soundOff", false);
        playBundle.putBoolean("isFullview", false);
        videoPlayFragment = new VideoPlayFragment();
        videoPlayFragment.setArguments(playBundle);
        videoPlayFragment.setVideoPlayCallback(this);

        Bundle bundle = new Bundle();
        bundle.putSerializable("video", videoBean);
        videoCutFragment = new VideoCutFragment();
        videoCutFragment.setArguments(bundle);

        // replace clears whatever the play container held, while the cut is added to the lower
        // container, where the cover chooser later sits beside it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_play, videoPlayFragment)
                .add(R.id.fragment_video_handle, videoCutFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cut:
                // Before the cover tab is first used, only the cut fragment exists and it is
                // already visible, so only the tab colours change.
                if (chooseCoverFragment != null) {
                    getSupportFragmentManager().beginTransaction().show(videoCutFragment).hide(chooseCoverFragment).commit();
                }
                text_cut.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                text_cover.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.text_cover:
                // The cut is hidden in both branches; the cover chooser is either added or shown
                // within the same transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(videoCutFragment);
                // The cover chooser is built the first time it is shown, so it starts from the
                // range chosen so far; later it reloads its frames when the range has changed.
                if (chooseCoverFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video", videoBean);
                    chooseCoverFragment = new ChooseCoverFragment();
                    chooseCoverFragment.setArguments(bundle);
                    chooseCoverFragment.setCoverSelectCallback(this);
                    transaction.add(R.id.fragment_video_handle, chooseCoverFragment);
                } else {
                    transaction.show(chooseCoverFragment);
                    // The range is stored in seconds but passed in milliseconds, so begin 2.5
                    // becomes 2500.
                    chooseCoverFragment.getVideoThumbnailNew(chooseCoverFragment.getDisplayPath(videoBean),
                            (long) (videoBean.getBegin() * 1000), (long) (videoBean.getEnd() * 1000));
                }
                transaction.commit();
                text_cut.setTextColor(getResources().getColor(R.color.white));
                text_cover.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                break;
        }
    }

    @Override
    public void onPlayStatusChanged(int status) {
        // videoCutFragment is created in onCreate before the preview can play, so it is never null
        // here.
        videoCutFragment.setPlayStatus(status);
    }

    @Override
    public void onPositionChanged(long position, long begin) {
        // The elapsed time is measured from the start of the range; for example, position 7000
        // with begin 2000 reports 5000.
        videoCutFragment.setPassTime(position - begin);
    }

    /**
     * The chosen frame becomes the preview's cover.
     */
    @Override
    public void onCoverChanged(Bitmap bitmap) {
        coverBitmap = bitmap;
        videoPlayFragment.setThumbBitmap(bitmap);
        videoPlayFragment.showCover();
    }

    /**
     * Saves the cover (the chosen frame, else the frame at the start of the range) as a JPEG and
     * opens the post screen with the video.
     */
    @Override
    public void onClickDone(View v) {
        Bitmap cover = coverBitmap;
        // A recycled bitmap cannot be compressed, so it is handled like a missing cover.
        if (cover == null || cover.isRecycled()) {
            // Begin in seconds is scaled by 1,000,000, so 2.5 becomes 2,500,000 microseconds.
            cover = MyVideoThumbLoader.createVideoThumbnail(videoBean.getPath(), (long) (videoBean.getBegin() * 1000 * 1000));
        }
        if (cover == null) {
            CommonUtils.makeText(getString(R.string.ERROR_VIDEO_FILE));
            return;
        }
        // The timestamp in milliseconds keeps names apart between posts;
        // ImageUtils.TEMP_POST_SUFFIX follows .jpg.
        String thumbPath = CommonUtils.getVideoPath(this, System.currentTimeMillis() + ".jpg" + ImageUtils.TEMP_POST_SUFFIX);
        try {
            FileOutputStream fos = new FileOutputStream(thumbPath);
            // This is JPEG at quality 80.
            cover.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.makeText(getString(R.string.ERROR_VIDEO_FILE));
            return;
        }
        // The thumbPath is set on the shared bean, so the post carries the cover path along with
        // the range chosen in the cut.
        videoBean.setThumbPath(thumbPath);
        // The cover is the task's image (postType 2); the video goes with it.
        PostTaskParam postTaskParam = new PostTaskParam(thumbPath);
        postTaskParam.getPhotoTask(0).setVideoBean(videoBean);
        IntentConst.startPhotoPost(this, postTaskParam);
    }

    /**
     * Closes once the post has started.
     */
    public void onEventMainThread(EventNewPostTask event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so events stop once the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
