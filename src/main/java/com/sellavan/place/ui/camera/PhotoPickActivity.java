/*
 * Image picker that lists device JPEG and PNG images from MediaStore. A background scan builds the
 * folder list, with a "latest" pseudo-folder first, and posts to mHandler so the folder popup is
 * built on the main thread. The grid shows either the newest images or one folder's images, while
 * the adapter keeps the selection. On done the picker either returns the chosen paths to its
 * caller, when a "maxPick" extra above zero was given, or starts the next screen. isVrPhoto marks
 * exactly 2:1 images at least 2048 pixels on the long side as panoramas. The activity registers on
 * EventBus in initEvent, unregisters in onDestroy and closes itself on any EventNewPostTask.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sellavan.place.R;
import com.sellavan.place.adapter.PhotoPickAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.ImageFile;
import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.PostTitleLayout;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.MediaUtils;
import com.sellavan.place.util.TextUtil;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoPickActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected, AdapterCallback, TitleLayout.OnDoneClickListener {

    /**
     * minRatio and maxRatio are equal, so only an exact 2:1 ratio passes: 4096×2048 gives 2.0 and
     * qualifies, while 4000×2048 gives 1.953 and does not.
     */
    public static final int minWidth = 2048;
    public static final float minRatio = 2.0f;
    public static final float maxRatio = 2.0f;

    protected PhotoPickAdapter mAdapter;

    protected List<ImageFile> mImgs = new ArrayList<>();

    protected GridView mGirdView;

    /**
     * Set to null once the background scan finishes.
     */
    protected HashSet<String> mDirPaths = new HashSet<String>();

    protected int mPicsSize;

    protected File mImgDir;

    /**
     * Filled by the background thread in getImages and handed to the popup built afterwards in
     * initListDirPopupWindw.
     */
    protected List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    protected int totalCount = 0;

    protected ListImageDirPopupWindow mListImageDirPopupWindow;

    protected PostTitleLayout layout_post_title;

    /**
     * Created during field initialization, so it handles messages on the main thread; it ignores
     * the message value and builds the folder popup for any message.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initListDirPopupWindw();
        }
    };

    /**
     * Count from the "maxPick" extra; it is added to the selected count shown in the title, and
     * when above zero onClickDone returns paths as a result instead of opening the next screen.
     */
    protected int intentPickNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        getWindow().setBackgroundDrawable(null);
        intentPickNum = getIntent().getIntExtra("maxPick", 0);
        // initUI must run before geneItems, which uses the grid, adapter and title created there.
        initUI();
        ImageFloder floder = new ImageFloder();
        floder.setName(ImageFloder.LATEST);
        geneItems(floder);
        initEvent();
        getImages();
    }

    public void initListDirPopupWindw() {
        DisplayMetrics dm = CommonUtils.getDisplayMetrics();
        // The popup is full width and 70% of the screen height, e.g. 1344 pixels on a
        // 1920-pixel-high screen.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(WindowManager.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the dimming and arrow change made when the title opened the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        });

        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /***
     * 获取最近期的图片路径
     */
    protected ArrayList<ImageFile> getLatestImagePaths(int maxCount) {
        // Rows are sorted by modification date ascending and read from the last row backwards, so
        // the list is newest first. The do-while adds at least one image before checking maxCount,
        // and it stops at maxCount, e.g. 3 of 10 images. It returns null when the query yields no
        // cursor or no rows.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_DATA = MediaStore.Images.Media.DATA;
        String key_WIDTH = MediaStore.Images.Media.WIDTH;
        String key_HEIGHT = MediaStore.Images.Media.HEIGHT;
        ContentResolver mContentResolver = getContentResolver();

        //只查询jpeg和png的图片
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{key_DATA, key_WIDTH, key_HEIGHT},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

        ArrayList<ImageFile> latestImagePaths = null;
        if (cursor != null) {
            //从最新的图片开始读取.
            if (cursor.moveToLast()) {
                latestImagePaths = new ArrayList<ImageFile>();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        ImageFile imageFile = new ImageFile(path, isVrPhoto(cursor));
                        latestImagePaths.add(imageFile);
                    }
                }
                while (latestImagePaths.size() < maxCount && cursor.moveToPrevious());
            }
            cursor.close();
        }
        return latestImagePaths;
    }

    /**
     * 一同显示几个文件夹中的结果
     * 获取最新的图片
     * 按照文件夹查看
     */
    protected void getImages() {
        // Without mounted external storage no scan runs, mListImageDirPopupWindow stays null, and
        // clicking the title does nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommonUtils.makeText(getString(R.string.ERROR_NO_PICTURE));
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PhotoPickActivity.this.getContentResolver();
                // Sorted newest first, so the first path seen for each folder is its newest image
                // and becomes that folder's cover.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String bucketId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        String bucketName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        if (path != null) {
                            File file = new File(path);
                            if (file == null) {
                                continue;
                            }
                            File parentFile = file.getParentFile();
                            if (parentFile == null) {
                                continue;
                            }
                            String dirPath = parentFile.getAbsolutePath();
                            ImageFloder folder = new ImageFloder();
                            folder.setId(bucketId);
                            folder.setName(bucketName);
                            folder.setDir(dirPath);

                            // Duplicate detection relies on ImageFloder equality. The first new
                            // folder also inserts the "latest" pseudo-folder at index 0, with a
                            // count of 100 and the newest image as cover; geneItems replaces that
                            // count with the real size when the folder is shown.
                            if (!mImageFloders.contains(folder)) {
                                if (mImageFloders.isEmpty()) {
                                    ImageFloder latestFolder = new ImageFloder();
                                    latestFolder.setCount(100);
                                    latestFolder.setName(ImageFloder.LATEST);
                                    latestFolder.setFirstImagePath(path);//设置第一张图片
                                    mImageFloders.add(latestFolder);
                                }
                                folder.setFirstImagePath(path);//设置第一张图片
                                mImageFloders.add(folder);
                            } else {
                                folder = mImageFloders.get(mImageFloders.indexOf(folder));
                            }
                            // Each image adds one to the count of its folder, whether the folder
                            // was just added or found in the list.
                            folder.setCount(folder.getCount() + 1);
                        }
                    }
                    mCursor.close();
                    mDirPaths = null;
                    // Builds the popup on the main thread after the scan; no message is sent if
                    // the query returned no cursor.
                    mHandler.sendEmptyMessage(0x110);
                }
            }
        }).start();
    }

    public void initUI() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        layout_post_title = (PostTitleLayout) findViewById(R.id.layout_post_title);
        // At this point mImgs is empty and mImgDir is null, so the adapter starts with no images
        // and an empty directory path.
        mAdapter = new PhotoPickAdapter(getApplicationContext(), mImgs, R.layout.grid_item_photo_pick,
                mImgDir != null ? mImgDir.getAbsolutePath() : "", geneMaxPickNum(), intentPickNum, this);
        mGirdView.setAdapter(mAdapter);
        setPickText();
    }

    protected int geneMaxPickNum() {
        return getResources().getInteger(R.integer.max_pick_num);
    }


    protected void initEvent() {
        layout_post_title.getTextTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only once the background scan has built the popup, dimming the window to
                // 0.3 alpha.
                if (mListImageDirPopupWindow != null) {
                    mListImageDirPopupWindow.showAsDropDown(layout_post_title, 0, 0);
                    //设置背景颜色变暗
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = .3f;
                    getWindow().setAttributes(lp);
                    layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
            }
        });

        layout_post_title.setOnDoneClickListener(this);

        //注册eventBus
        EventBus.getDefault().register(this);
    }

    public void geneItems(ImageFloder floder) {
        String path = "";

        // "Latest" shows up to max_latest_num newest images as full paths, with an empty directory
        // path. Any other folder shows its images by display name, and the folder's directory is
        // passed to the adapter alongside them.
        if (ImageFloder.LATEST.equals(floder.getName())) {
            //显示最新添加的图片
            mImgs = getLatestImagePaths(getResources().getInteger(R.integer.max_latest_num));
            if (Detect.isValid(mImgs)) {
                floder.setCount(mImgs.size());
            }
        } else {
            mImgDir = new File(floder.getDir());
            mImgs = getAllImagesByFolder(floder);
            path = mImgDir.getAbsolutePath();
        }
        mGirdView.setAdapter(mAdapter);
        // When the new list is null or empty the adapter is not refreshed, so the grid keeps its
        // previous images while the title still changes.
        if (Detect.isValid(mImgs)) {
            mAdapter.notifyDataSetChanged(mImgs, path);
        }
        // Title reads as name plus count, e.g. "Camera(42)".
        layout_post_title.setTitle(floder.getName() + "(" + floder.getCount() + ")");
        layout_post_title.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
    }

    /**
     * 根据一个文件夹,判断出其中可用的图片
     */
    protected ArrayList<ImageFile> getAllImagesByFolder(ImageFloder imageFloder) {
        ArrayList<ImageFile> imageFilePaths = new ArrayList<ImageFile>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Matches on both bucket id and bucket display name, newest first.
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE +
                        "=?) and " + MediaStore.Images.Media.BUCKET_ID + "=? and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                new String[]{"image/jpeg", "image/png", "image/jpg", imageFloder.getId() + "", imageFloder.getName()},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (path != null) {
                // Stores the file's display name, not its full path; geneItems pairs these names
                // with the folder directory it gives the adapter.
                ImageFile imageFile = new ImageFile(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                        , isVrPhoto(mCursor));
                imageFilePaths.add(imageFile);
            }
        }
        mCursor.close();

        return imageFilePaths;
    }

    @Override
    public void selected(ImageFloder floder) {
        // Reloads the grid for the chosen folder, then closes the popup.
        geneItems(floder);
        mListImageDirPopupWindow.dismiss();
    }

    public void onEventMainThread(EventNewPostTask event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setPickText() {
        // Shows the selected count plus intentPickNum against the adapter's maximum.
        layout_post_title.setDoneText(TextUtil.generatePickNum(mAdapter.getmSelectedImage().size() + intentPickNum,
                mAdapter.getmMaxSelectNum(), getString(R.string.text_continue)));

    }

    @Override
    public void adapterViewClick(View v) {
        setPickText();
    }

    /**
     * 点击继续按钮
     */
    @Override
    public void onClickDone(View v) {
        ArrayList<String> mSelectedImage = new ArrayList<String>();
        if (Detect.isValid(mAdapter.getmSelectedImage())) {
            for (ImageFile imageFile : mAdapter.getmSelectedImage()) {
                mSelectedImage.add(imageFile.getPath());
            }
        }

        // Called for a result: the paths go back under "pathList" with RESULT_OK on the launching
        // intent, even when nothing is selected.
        if (intentPickNum > 0) {
            getIntent().putStringArrayListExtra("pathList", mSelectedImage);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            if (Detect.isValid(mAdapter.getmSelectedImage())) {
                // A single panorama goes straight to the post screen with pano set to 1 and this
                // picker stays open; any other non-empty selection goes to the photo handler and
                // the picker closes. An empty selection does nothing.
                if (mAdapter.getmSelectedImage().size() == 1 && mAdapter.getmSelectedImage().get(0).isVr()) {
                    PostTaskParam postTaskParam = new PostTaskParam(mSelectedImage);
                    postTaskParam.setPano(1);
                    IntentConst.startPhotoPost(this, postTaskParam);
                } else {
                    IntentConst.startPhotoHandler(PhotoPickActivity.this, mSelectedImage);
                    finish();
                }
            }
        }

    }

    /**
     * 判断是否VR图片,增加了图片比例的判断,一个高一个宽.
     */
    public boolean isVrPhoto(Cursor mCursor) {
        // When MediaStore reports no width, the file is rescanned and measured directly, and
        // validFlag is set. Measured sizes skip the orientation check and the portrait branch.
        if (mCursor != null) {
            int width = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

            if (path != null) {
                boolean validFlag = false;
                if (width <= 0) {
                    Debug.i(path + ":" + width + "*" + height);
                    MediaUtils.scanFile(this, path);
                    int[] size = ImageUtils.getImageSize(path);
                    width = size[0];
                    height = size[1];
                    validFlag = true;
                }
                // Landscape case: at least 2048 wide and exactly 2:1; stored sizes also need an
                // orientation other than 90 or 270, so the image is not displayed rotated to
                // portrait.
                if (width >= minWidth && height > 0 && width > height) {
                    float ratio = width / (float) height;
                    if (ratio >= minRatio && ratio <= maxRatio) {
                        if (validFlag) {
                            return true;
                        }
                        int orientation = ImageUtils.getImageOrientation(path);
                        if (orientation != 90 && orientation != 270) {
                            return true;
                        }
                    }
                }

                // Portrait-stored case: at least 2048 high and exactly 1:2 with orientation 90 or
                // 270, e.g. 2048×4096 rotated 90 degrees, which displays as a 2:1 landscape.
                if (!validFlag && height >= minWidth && height > 0 && width < height) {
                    float ratio = height / (float) width;
                    if (ratio >= minRatio && ratio <= maxRatio) {
                        int orientation = ImageUtils.getImageOrientation(path);
                        if (orientation == 90 || orientation == 270) {
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    public void onResume() {
        super.onResume();
        CrashReport.setUserSceneTag(this, 6316);
    }
}
