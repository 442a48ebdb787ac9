/*
 * Lets the user pick one mp4 video from device storage that runs from 3 seconds to 10 minutes.
 * onCreate first fills the grid with the newest videos from a MediaStore query sorted by date. It
 * then starts a background thread that scans all mp4 videos and groups them into folders by parent
 * directory, and mHandler builds the folder popup on the main thread once the scan is done.
 * Choosing a folder in the popup calls selected, which reloads the grid through geneItems.
 * Thumbnails load only for visible cells while the grid is idle. Tapping an item passes the first
 * selected video on and finishes, and an EventNewPostTask event also finishes the screen.
 */
package com.sellavan.place.ui.camera.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sellavan.place.R;
import com.sellavan.place.adapter.VideoPickAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.PostTitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.MyVideoThumbLoader;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * <p>
 * <strong>An activity to choose videos.</strong>
 * </p>
 */
public class VideoPickActivity extends BaseActivity implements
        ListVideoDirPopupWindow.OnImageDirSelected, AdapterCallback {

    protected GridView mGridView;
    protected VideoPickAdapter mAdapter;
    /**
     * Videos shown in the grid. geneItems replaces this list object on each folder change, so the
     * new list is handed to the adapter explicitly through notifyDataSetChanged.
     */
    protected List<VideoBean> mImgs = new ArrayList<>();
    /**
     * Directory of the chosen folder, or null in the latest view; loadBitmaps prefixes it to item
     * names to rebuild the tag used to find each thumbnail view.
     */
    protected File mImgDir;

    protected int mPicsSize;

    protected HashSet<String> mDirPaths = new HashSet<>();

    /**
     * Filled by the background scan, with the synthetic latest entry added just before the first
     * real folder; grouping relies on ImageFloder equality through contains and indexOf.
     */
    protected List<ImageFloder> mImageFloders = new ArrayList<>();

    protected PostTitleLayout layout_post_title;
    protected ListVideoDirPopupWindow mListImageDirPopupWindow;
    protected int totalCount = 0;

    /**
     * Cached by onScroll so that onScrollStateChanged can load the same visible range once
     * scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Stays true until the first onScroll with visible items loads thumbnails, and is reset after
     * each folder change so a new grid's first screen loads without scrolling.
     */
    private boolean isFirstEnterThisActivity = true;

    /**
     * Duration bounds in milliseconds (3000 and 600000), both inclusive in checkDuring.
     */
    private final static long MIN_DURING = 3 * 1000;
    private final static long MAX_DURING = 10 * 60 * 1000;

    /**
     * Any message builds the folder popup; the handler is created with the activity, so it runs on
     * the main thread even when the scan thread posts to it.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            initListDirPopupWindw();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pick);
        getWindow().setBackgroundDrawable(null);

        // initUI must run before geneItems, which uses the grid, the adapter and the title layout.
        initUI();

        // A folder named LATEST sends geneItems down its newest-videos branch, so the grid has
        // content before the folder scan finishes.
        ImageFloder floder = new ImageFloder();
        floder.setName(ImageFloder.LATEST);
        geneItems(floder);

        initEvent();
        // get all videos from sdcard
        getImages();

    }

    /**
     * init all of directories
     * <p>
     * we consider image latest then folders.
     */
    public void initListDirPopupWindw() {
        // The popup is full width and 70% of the screen height, so a 1920 px tall screen gives
        // 1344 px.
        DisplayMetrics dm = CommonUtils.getDisplayMetrics();
        mListImageDirPopupWindow = new ListVideoDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.7),
                mImageFloders,
                LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.list_dir, null));

        // Undoes what the title click does: it restores full window alpha after the 0.3 dimming
        // and turns the arrow back down.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        });
        // when image selected.
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    public void initUI() {
        mGridView = (GridView) findViewById(R.id.id_gridView);
        layout_post_title = (PostTitleLayout) findViewById(R.id.layout_post_title);
        // mImgDir is still null here, so the adapter starts with an empty base path; max_pick_num
        // caps how many items can be selected.
        mAdapter = new VideoPickAdapter(getApplicationContext(), mImgs,
                R.layout.grid_item_video_pick, mImgDir != null ? mImgDir.getAbsolutePath() : "",
                getResources().getInteger(R.integer.max_pick_num), this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new ScrollListenerImpl());
    }

    /**
     * For each visible position, rebuilds the video path, finds the ImageView tagged with it and
     * starts an async thumbnail load; views not found are only logged.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                // In the latest view the prefix is empty, so "" + "/" + "/sdcard/a.mp4" gives
                // "//sdcard/a.mp4", and the replace below collapses it to "/sdcard/a.mp4".
                String videoPath = ((mImgDir != null) ? mImgDir.getAbsolutePath() : "")
                        + "/" + mImgs.get(i).getName();
                videoPath = videoPath.replace("//", "/");
                ImageView imageView = (ImageView) mGridView
                        .findViewWithTag(videoPath);
                if (imageView == null) {
                    Debug.i("imageView is null:" + videoPath);
                } else {
                    MyVideoThumbLoader.getInstance().showThumbByAsynctack(videoPath,
                            imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * gets up to maxCount of the latest video paths if found, otherwise null
     *
     * @return a collection of video paths
     */
    protected ArrayList<VideoBean> getLatestImagePaths(int maxCount) {
        // Stays null when the query fails or returns no rows, so callers must treat null as no
        // videos.
        ArrayList<VideoBean> latestImagePaths = null;
        // The sort is ascending by modification date, so the loop below starts at the last row to
        // collect the newest videos first.
        Cursor mCursor = geneCursor("mime_type=?",
                new String[]{"video/mp4"}, MediaStore.MediaColumns.DATE_MODIFIED);
        if (mCursor != null) {

            // 从最新的video向前循环遍历
            if (mCursor.moveToLast()) {
                latestImagePaths = new ArrayList<>();
                do {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String during = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media._ID));

                    // Rows without a path or with a duration out of range are skipped; they do not
                    // count toward maxCount.
                    if (path != null && checkDuring(during)) {
                        VideoBean obj = new VideoBean(id, path, Integer.parseInt(during));
                        latestImagePaths.add(obj);
                    }
                    // With maxCount 2 and five valid rows, only the two newest are returned.
                    if ((latestImagePaths.size() >= maxCount)) {
                        break;
                    }
                } while (mCursor.moveToPrevious());
            }
            mCursor.close();
        }
        return latestImagePaths;
    }

    /**
     * Queries the external video table with a fixed projection; callers read data, duration, id
     * and display name by column name, so those columns must stay in it.
     */
    private Cursor geneCursor(String selection, String[] selectionArgs, String order) {

        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String key_DATA = MediaStore.Video.Media.DATA;
        String key_DURING = MediaStore.Video.Media.DURATION;
        String key_THUMB = MediaStore.Video.Media.MINI_THUMB_MAGIC;
        String key_ID = MediaStore.Video.Media._ID;
        String bucketName = MediaStore.Video.Media.DISPLAY_NAME;
        ContentResolver mContentResolver = getContentResolver();

        return mContentResolver.query(mImageUri, new String[]{key_DATA, key_DURING, key_THUMB, key_ID, bucketName},
                selection, selectionArgs, order);
    }

    /**
     * Builds a VideoBean from the display name rather than the full path, and returns null when
     * the name is missing or the duration is out of range; callers skip nulls.
     */
    private VideoBean geneVideo(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        String during = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        VideoBean videoBean = null;
        if (name != null && checkDuring(during)) {
            videoBean = new VideoBean(id, name, Integer.parseInt(during));
        }
        return videoBean;
    }

    /**
     * For example "2500" gives false, "3000" gives true and "600001" gives false; null gives
     * false, and a non-numeric string throws NumberFormatException.
     */
    private boolean checkDuring(String during) {
        if (during != null && Long.parseLong(during) <= MAX_DURING && Long.parseLong(during) >= MIN_DURING) {
            return true;
        }
        return false;
    }

    /**
     * 利用ContentProvider在子线程中扫描手机中的mp4视频，并按所在文件夹分组
     */
    protected void getImages() {
        // Without mounted storage no scan runs, so the popup is never built and title clicks do
        // nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommonUtils.makeText(getString(R.string.ERROR_NO_VIDEO));
            return;
        }
        // The full MediaStore scan runs off the main thread, and its results reach the UI only
        // through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String key_MIME_TYPE = MediaStore.Video.Media.MIME_TYPE;
                String key_DATA = MediaStore.Video.Media.DATA;
                String key_DURING = MediaStore.Video.Media.DURATION;
                String key_BUCKET_ID = MediaStore.Video.Media.BUCKET_ID;
                String key_BUCKET_DISPLAY_NAME = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
                String key_ID = MediaStore.Video.Media._ID;
                ContentResolver mContentResolver = getContentResolver();

                // 只查询mp4视频
                Cursor mCursor = mContentResolver.query(mImageUri,
                        new String[]{key_DATA, key_DURING, key_BUCKET_ID, key_BUCKET_DISPLAY_NAME, key_ID},
                        key_MIME_TYPE + "=?",
                        new String[]{"video/mp4"},
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

                if (mCursor == null) {// 没有video文件
                    return;
                }
                while (mCursor.moveToNext()) {
                    // get video path.
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));

                    String bucketId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String bucketName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    String during = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media._ID));

                    // Rows with no path, no parent directory or a duration out of range are left
                    // out of both the folders and their counts.
                    if (null == path) {
                        continue;
                    }
                    // get the parentFile
                    File parentFile = new File(path);
                    if (null == parentFile) {
                        continue;
                    }
                    parentFile = parentFile.getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    if (!checkDuring(during)) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder folder = new ImageFloder();
                    folder.setId(bucketId);
                    folder.setName(bucketName);
                    folder.setDir(dirPath);

                    if (!mImageFloders.contains(folder)) {
                        // Before the first real folder is added, a LATEST entry goes in at index
                        // 0, with the overall newest qualifying video as its cover. geneItems
                        // later replaces its count with the number of videos loaded, when that
                        // list is non-empty.
                        if (mImageFloders.isEmpty()) {
                            ImageFloder latestFolder = new ImageFloder();
                            latestFolder.setCount(100);
                            latestFolder.setName(ImageFloder.LATEST);
                            latestFolder.setFirstImagePath(path);

                            VideoBean videoBean = new VideoBean(Long.parseLong(id), bucketName, Integer.parseInt(during), path);
                            latestFolder.setFirstVideoBean(videoBean);
                            mImageFloders.add(latestFolder);
                        }

                        folder.setFirstImagePath(path);
                        VideoBean videoBean = new VideoBean(Long.parseLong(id), bucketName, Integer.parseInt(during), path);
                        folder.setFirstVideoBean(videoBean);

                        mImageFloders.add(folder);
                    } else {
                        // Switches to the stored instance so that the increment below updates the
                        // folder kept in the list.
                        folder = mImageFloders.get(mImageFloders.indexOf(folder));
                    }

                    // Each qualifying video adds one to its folder's count, including the video
                    // that created the folder.
                    folder.setCount(folder.getCount() + 1);
                }
                mCursor.close();
                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;
                // 通知Handler扫描视频完成
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    protected void initEvent() {
        //点击选择目录
        // click to show all folders which have videos in it.
        layout_post_title.getTextTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after the scan has finished, so clicks before then do
                // nothing; showing it dims the window and turns the arrow up.
                if (mListImageDirPopupWindow != null) {
                    mListImageDirPopupWindow.showAsDropDown(layout_post_title, 0, 0);
                    // set background
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.3f;
                    getWindow().setAttributes(lp);
                    layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
            }
        });
        // Needed for onEventMainThread to receive events; it is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * When selects different image folders , different videos will be displayed in the VideoPickActivity.
     *
     * @param floder the select folder which is a ImageFloder.
     */
    public void geneItems(ImageFloder floder) {
        // The path stays empty for the latest view; for a real folder it becomes the folder
        // directory so the adapter can build full paths.
        String path = "";
        if (ImageFloder.LATEST.equals(floder.getName())) {
            mImgs = getLatestImagePaths(getResources().getInteger(R.integer.max_latest_num));
            mImgDir = null;
            if (Detect.isValid(mImgs)) {
                floder.setCount(mImgs.size());
            }
        } else {
            mImgDir = new File(floder.getDir());
            mImgs = getAllImagesByFolder(floder);
            path = mImgDir.getAbsolutePath();
        }

        // Setting the adapter again makes the grid rebuild its views from the start for the new
        // folder.
        mGridView.setAdapter(mAdapter);
        // Only a non-empty list is pushed to the adapter.
        if (Detect.isValid(mImgs)) {
            mAdapter.notifyDataSetChanged(mImgs, path);
        }
        // The title shows the folder name and its count, for example "Camera(12)".
        layout_post_title.setTitle(floder.getName() + "(" + floder.getCount() + ")");
        layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
    }

    protected ArrayList<VideoBean> getAllImagesByFolder(ImageFloder imageFloder) {
        ArrayList<VideoBean> imageFilePaths = new ArrayList<>();
        // Matches mp4 rows by both bucket id and bucket display name, newest first; rows that
        // geneVideo rejects are skipped.
        Cursor mCursor = geneCursor("(mime_type=?) and bucket_id=? and bucket_display_name=?",
                new String[]{"video/mp4", imageFloder.getId() + "", imageFloder.getName()},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

        while (mCursor.moveToNext()) {
            VideoBean obj = geneVideo(mCursor);
            if (obj == null)
                continue;
            imageFilePaths.add(obj);
        }
        mCursor.close();
        return imageFilePaths;
    }

    /**
     * 目录弹出框选择目录之后的回调
     */
    @Override
    public void selected(ImageFloder floder) {
        // Pending thumbnail loads for the old folder are cancelled before the grid is refilled,
        // and the reset flag lets the first onScroll load the new visible cells.
        MyVideoThumbLoader.getInstance().cancelAllTasks();
        geneItems(floder);
        isFirstEnterThisActivity = true;
        mListImageDirPopupWindow.dismiss();
    }

    /**
     * Per greenrobot EventBus naming, this runs on the main thread whenever an EventNewPostTask is
     * posted, and it closes the picker.
     */
    public void onEventMainThread(EventNewPostTask event) {
        finish();//关闭自己
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void adapterViewClick(View v) {
        // Only the first selected video is passed on; with nothing selected the tap does nothing.
        if (Detect.isValid(mAdapter.getmSelectedImage())) {
            IntentConst.startVideoHandler(this, (VideoBean) mAdapter.getmSelectedImage().get(0));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags Bugly crash reports with this screen's scene tag while it is in front.
        CrashReport.setUserSceneTag(this, 13918);
    }

    /**
     * Thumbnails load only when scrolling is idle, and pending loads are cancelled as soon as the
     * grid moves.
     */
    private class ScrollListenerImpl implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 加载可见项
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
                loadBitmaps(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑动的时候不加载图片
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            } else {
                MyVideoThumbLoader.getInstance().cancelAllTasks();
            }
        }
    }

}
