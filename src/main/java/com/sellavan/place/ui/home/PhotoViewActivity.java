/*
 * Shows the photos passed in the intent as a swipeable full-screen gallery, one page per Photo,
 * with a dot indicator that is hidden when there is exactly one photo. Each page loads its image
 * with a Picasso callback. On success the callback reads that image's EXIF into the per-position
 * metadatas cache and may draw tag labels over the image. showExif, geneExif and doGeneExif share
 * that cache: showExif fills the bottom EXIF popup for the current page and reads the file first
 * if its slot is still empty, while geneExif only prefetches. onDestroy nulls the cache and the
 * popup, and background reads check both before they write.
 */
package com.sellavan.place.ui.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.LabelView;
import com.sellavan.place.ui.customerview.photoview.PhotoView;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EffectUtil;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.LoginManager;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.squareup.picasso.PicassoUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Subclassed by PhotoViewWithDeleteActivity, which runs this onCreate unchanged.
 */
public class PhotoViewActivity extends BaseActivity {

    public static final String INTENT_LIST_photoItems = "photoItems";
    /**
     * Start page index; the default of -1, used when the extra is absent, leaves the pager on its
     * first page.
     */
    public static final String INTENT_INT_POSITION = "intent_int_position";
    /**
     * Key for the serializable List<Photo>; onCreate sizes the EXIF cache from it, so the extra
     * must be present.
     */
    public static final String INTENT_LIST_PICTURE = "intent_list_picture";
    /**
     * Value 2 loads photos by the trimmed URL from getUrl and Picasso's cache; any other value
     * uses Photo.getImage() directly as a file path.
     */
    public static final String INTENT_INT_photoViewType = "photoViewType";
    public static final String INTENT_INT_suffix = "intent_int_suffix";
    /**
     * Compared with the logged-in nick to decide whether the save menu appears, and drawn onto
     * saved images as a watermark.
     */
    public static final String INTENT_INT_nick = "intent_int_nick";
    public static final String TAG = "PhotoViewActivity";
    protected ViewPager viewPager;
    protected IndicatorViewPager indicatorViewPager;
    protected LayoutInflater inflate;
    protected List<Photo> photoList;
    protected DisplayMetrics dm;
    protected int photoViewType = 2;
    protected String suffix;
    protected String nick;

    Indicator indicator;

    /**
     * Lets the first successful load of page 0 display EXIF right away. A page change or that
     * first load clears it, so later loads only prefetch.
     */
    private boolean isFirstIn = true;
    private PopupWindow exifPopupWindow;
    private ImageView img_exif;
    private TextView exif_lensmodel, exif_exposurebiasvalue, exif_iso, exif_exposure_time, exif_fnumber, exif_focal_length,
            exif_model, exif_make;

    /**
     * One slot per photo, indexed by pager position; a null slot means the EXIF was not read yet
     * or reading failed. The whole array is set to null in onDestroy so late background results
     * are dropped.
     */
    private Metadata[] metadatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullview);

        dm = CommonUtils.getDisplayMetrics();
        photoList = (List<Photo>) getIntent().getSerializableExtra(INTENT_LIST_PICTURE);
        int position = getIntent().getIntExtra(INTENT_INT_POSITION, -1);
        photoViewType = getIntent().getIntExtra(INTENT_INT_photoViewType, 2);
        suffix = getIntent().getStringExtra(INTENT_INT_suffix);
        nick = getIntent().getStringExtra(INTENT_INT_nick);
        // The slot count matches the list, so every pager position can be used directly as an
        // index.
        metadatas = new Metadata[photoList.size()];


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageMargin(CommonUtils.dip2px(20));
        indicator = (Indicator) findViewById(R.id.indicator);

        ((FixedIndicatorView) indicator).setSplitMethod(3);
        // A single photo needs no page dots, so the indicator is hidden.
        if (Detect.isValid(photoList) && photoList.size() == 1) {
            ((FixedIndicatorView) indicator).setVisibility(View.GONE);
        }

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(adapter);
        // On every page change isFirstIn is cleared and showExif runs for the new current page, so
        // the popup text and EXIF icon follow the visible photo.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                if (exifPopupWindow.isShowing()) {
                    showExif();
                }
                isFirstIn = false;
                Debug.i("showExif: onIndicatorPageChange");
                showExif();
            }
        });


        img_exif = (ImageView) findViewById(R.id.img_exif);
        // Toggles the EXIF popup; opening it also refreshes its text for the current page.
        img_exif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exifPopupWindow.isShowing()) {
                    exifPopupWindow.dismiss();
                } else {
                    exifPopupWindow.setAnimationStyle(R.style.anim_adjuster_popup);
                    exifPopupWindow.showAtLocation((View) indicator, Gravity.BOTTOM, 0, 0);
                    showExif();
                }
            }
        });

        DisplayMetrics dm = CommonUtils.getDisplayMetrics();
        // The popup content is inflated once, and its TextViews are kept in fields so displayExit
        // can rewrite them for whichever page is current.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_exif, null);
        exif_make = (TextView) popView.findViewById(R.id.exif_make);
        exif_model = (TextView) popView.findViewById(R.id.exif_model);
        exif_focal_length = (TextView) popView.findViewById(R.id.exif_focal_length);
        exif_fnumber = (TextView) popView.findViewById(R.id.exif_fnumber);
        exif_exposure_time = (TextView) popView.findViewById(R.id.exif_exposure_time);
        exif_iso = (TextView) popView.findViewById(R.id.exif_iso);
        exif_exposurebiasvalue = (TextView) popView.findViewById(R.id.exif_exposurebiasvalue);
        exif_lensmodel = (TextView) popView.findViewById(R.id.exif_lensmodel);

        // Full width and 30% of screen height, e.g. 576 px on a display 1920 px tall; the final
        // true makes the popup focusable.
        exifPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.3), true);
        exifPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        exifPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With touch disabled, the popup's own views receive no touch events.
        exifPopupWindow.setTouchable(false);
        // Jumps to the requested page only when the extra was supplied.
        if (position != -1) {
            indicatorViewPager.setCurrentItem(position, true);

        }


    }

    /**
     * A cached Metadata for the current page is displayed at once. Otherwise a background read
     * starts with isShow true, so the result is displayed when it arrives. Does nothing once
     * onDestroy has nulled the cache.
     */
    public void showExif() {
        int position = viewPager.getCurrentItem();
        if (metadatas != null) {
            if (metadatas[position] != null) {
                displayExit(metadatas[position]);
            } else {
                Debug.i("showExif:" + position);
                doGeneExif(position, true);
            }
        }

    }

    /**
     * Prefetch only: starts a read when the slot is empty but leaves the popup alone, so a later
     * showExif for this page displays without waiting.
     */
    public void geneExif(int position) {
        if (metadatas != null && metadatas[position] == null) {
            Debug.i("geneExif:" + position);
            doGeneExif(position, false);
        }
    }

    /**
     * Resolves the image file path off the main thread, then parses its EXIF in onPostExecute on
     * the main thread. The result goes into metadatas[position] and is displayed when isShow is
     * true. A parse failure is logged and leaves the slot null, so a later showExif or geneExif
     * tries again.
     */
    public void doGeneExif(final int position, final boolean isShow) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String path = "";
                // URL mode looks up Picasso's cached file for the trimmed URL; the position
                // arrives as params[0] from execute.
                if (photoViewType == 2) {
                    path = PicassoUtil.getCachePath(PhotoViewActivity.this, getUrl(Integer.parseInt(params[0].toString())));
                } else {
                    path = photoList.get(Integer.parseInt(params[0].toString())).getImage();
                }
                return path;
            }


            @Override
            protected void onPostExecute(Object result) {
                // These checks drop results that arrive after onDestroy has cleared the popup and
                // the cache.
                if (result != null && exifPopupWindow != null && metadatas != null) {
                    Debug.i("doGeneExif:(" + isShow + ")(" + position + ")," + result.toString());
                    try {
                        Metadata metadata = ImageMetadataReader.readMetadata(new File(result.toString()));
                        metadatas[position] = metadata;
                        if (isShow) {
                            displayExit(metadatas[position]);
                        }

                    } catch (Exception e) {
                        BuglyLog.e(TAG, "readMetadata error:", e);
                    }

                }
            }
        }.execute(position);
    }

    /**
     * Collects camera fields by tag name from every IFD0 directory and then from every SubIFD
     * directory. A later match overwrites an earlier one, so SubIFD values win for tags both loops
     * read. Fields never found stay empty strings and are written as empty text.
     */
    public void displayExit(Metadata metadata) {
        String make = "";
        String model = "";
        String focal_length = "";
        String fnumber = "";
        String exposure_time = "";
        String iso = "";
        String exposurebiasvalue = "";
        String lensmodel = "";
        String aperturevalue = "";
        // With null metadata both loops are skipped, so every label is cleared and the EXIF icon
        // is hidden.
        if (metadata != null && metadata.getDirectoriesOfType(ExifIFD0Directory.class) != null) {
            for (ExifIFD0Directory exifIFD0Directory : metadata.getDirectoriesOfType(ExifIFD0Directory.class)) {
                for (Tag tag : exifIFD0Directory.getTags()) {
                    // Make and Model are taken only from IFD0; the SubIFD loop does not look for
                    // them.
                    if ("Make".equals(tag.getTagName())) {
                        make = tag.getDescription();
                        continue;
                    } else if ("Model".equals(tag.getTagName())) {
                        model = tag.getDescription();
                        continue;
                    } else if ("Focal Length".equals(tag.getTagName())) {
                        focal_length = tag.getDescription();
                        continue;
                    } else if ("F-Number".equals(tag.getTagName())) {
                        fnumber = tag.getDescription();
                        continue;
                    } else if ("Aperture Value".equals(tag.getTagName())) {
                        aperturevalue = tag.getDescription();
                        continue;
                    } else if ("Exposure Time".equals(tag.getTagName())) {
                        exposure_time = tag.getDescription();
                        continue;
                    } else if ("ISO Speed Ratings".equals(tag.getTagName())) {
                        iso = tag.getDescription();
                        continue;
                    } else if ("Exposure Bias Value".equals(tag.getTagName())) {
                        exposurebiasvalue = tag.getDescription();
                        continue;
                    } else if ("Lens Model".equals(tag.getTagName())) {
                        lensmodel = tag.getDescription();
                        continue;
                    }
                }
            }
        }
        if (metadata != null && metadata.getDirectoriesOfType(ExifSubIFDDirectory.class) != null) {
            for (ExifSubIFDDirectory exifSubIFDDirectory : metadata.getDirectoriesOfType(ExifSubIFDDirectory.class)) {
                for (Tag tag : exifSubIFDDirectory.getTags()) {
                    if ("Focal Length".equals(tag.getTagName())) {
                        focal_length = tag.getDescription();
                        continue;
                    } else if ("F-Number".equals(tag.getTagName())) {
                        fnumber = tag.getDescription();
                        continue;
                    } else if ("Aperture Value".equals(tag.getTagName())) {
                        aperturevalue = tag.getDescription();
                        continue;
                    } else if ("Exposure Time".equals(tag.getTagName())) {
                        exposure_time = tag.getDescription();
                        continue;
                    } else if ("ISO Speed Ratings".equals(tag.getTagName())) {
                        iso = tag.getDescription();
                        continue;
                    } else if ("Exposure Bias Value".equals(tag.getTagName())) {
                        exposurebiasvalue = tag.getDescription();
                        continue;
                    } else if ("Lens Model".equals(tag.getTagName())) {
                        lensmodel = tag.getDescription();
                        continue;
                    }
                }
            }
        }

        // The EXIF icon is shown only when the camera make passes Detect.isValid.
        if (!Detect.isValid(make)) {
            img_exif.setVisibility(View.GONE);
        } else {

            img_exif.setVisibility(View.VISIBLE);
        }
        // When no F-Number tag was found, the Aperture Value description fills the f-number field
        // instead.
        if (fnumber == "" && aperturevalue != "") {
            fnumber = aperturevalue;
        }
        setExifText(exif_make, make);
        setExifText(exif_model, model);
        setExifText(exif_focal_length, focal_length);
        setExifText(exif_fnumber, fnumber);
        setExifText(exif_exposure_time, exposure_time);
        setExifText(exif_iso, iso);
        // Only the exposure bias is reformatted by ImageUtils; the other fields show the metadata
        // library's description text unchanged.
        setExifText(exif_exposurebiasvalue, ImageUtils.formatExposureBiasValue(exposurebiasvalue));
        setExifText(exif_lensmodel, lensmodel);
    }

    /**
     * Writes s into the label, or empty text when s is null, then requests a new layout; a null
     * label is ignored.
     */
    public void setExifText(TextView label, String s) {
        if (label == null) {

        } else {
            if (s == null) {
                label.setText("");
            } else {
                label.setText(s);
            }
            label.requestLayout();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks crash reports raised while this screen is in front with a Bugly user scene tag.
        CrashReport.setUserSceneTag(this, 6329);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The save menu is inflated only when the logged-in user's nick equals the intent's nick;
        // otherwise the menu stays empty. Long-press opens it only in URL mode, where the page
        // registers for it.
        if (LoginManager.getInstance().getNick().equals(nick)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_save_image, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Saves the current page's bitmap from Picasso's memory cache, watermarked with nick, as a
        // quality-80 JPEG at CommonUtils.getPhotoSavePath. It then asks the media scanner to index
        // the file and shows the saved path in a message. Returns true for this group even when
        // nothing was saved; false passes unrelated items on.
        if (item.getGroupId() == R.id.group_save_image) {
            switch (item.getItemId()) {
                case R.id.menu_save_image:
                    File file = CommonUtils.getPhotoSavePath();
                    Bitmap bitmap = PicassoUtil.getCache(getUrl(viewPager.getCurrentItem()));
                    // No cached bitmap means the page has not finished loading, so nothing is
                    // written.
                    if (bitmap == null) {
                        return true;
                    }
                    bitmap = ImageUtils.watermarkBitmap(bitmap, nick, PhotoViewActivity.this);
                    // 打开文件输出流
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(file.getAbsolutePath());
                        // 将位图的压缩信息写入到文件输出流中
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                        // Created here on the UI thread so the scan-completed callback, which may
                        // arrive on another thread, can post its message back to it.
                        final Handler mHandler = new Handler();
                        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(final String path, Uri uri) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                CommonUtils.makeText(getString(R.string.INFO_SAVEPHOTO_SUCCESS) + path);
                                            }
                                        });
                                    }
                                });
                        // 关闭输出流，释放系统资源
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        Debug.e(TAG, "FileNotFoundException: " + e.getMessage());
                    } catch (IOException e) {
                        Debug.e(TAG, "IOException: " + e.getMessage());
                    }
                    return true;
            }
        }
        return false;
    }


    /**
     * Supplies the indicator's dot tabs and the photo pages, one page per photo.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Dot views are reused when the pager hands one back.
                convertView = inflate.inflate(R.layout.page_dot, container, false);
            }

            return convertView;
        }

        ViewHolder viewHolder;

        @Override
        public View getViewForPage(final int position, View convertView, ViewGroup container) {

            // Each page is inflated fresh and convertView is ignored. Every page therefore gets
            // its own ViewHolder, which the load callback and listeners capture.
            convertView = LayoutInflater.from(PhotoViewActivity.this).inflate(R.layout.item_page_fullview, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.img_fullview = (PhotoView) convertView.findViewById(R.id.img_fullview);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress_loading);
            viewHolder.fullview_overlay = (FrameLayout) convertView.findViewById(R.id.fullview_overlay);
            viewHolder.btn_tagswitch = (CheckBox) convertView.findViewById(R.id.btn_tagswitch);

            viewHolder.img_fullview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.fullview_overlay.setVisibility(View.GONE);
            // The overlay is tagged with its position so the load callback can check the view
            // still belongs to this page before adding labels.
            viewHolder.fullview_overlay.setTag(position);
            // A page starts with the spinner showing and the tag overlay and toggle hidden; a
            // successful load reveals them.
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.btn_tagswitch.setVisibility(View.GONE);
            viewHolder.btn_tagswitch.setChecked(false);
            viewHolder.btn_tagswitch.setText(getString(R.string.show_tag));


            com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    viewHolder.img_fullview.enable();
                    viewHolder.progress.setVisibility(View.GONE);
                    // A load that finishes while the activity is closing does nothing more.
                    if (isFinishing()) {
                        Debug.i("isFinishing");
                    } else {
                        // Only the first successful load of page 0 displays EXIF at once, because
                        // no page change has fired yet; every other load only prefetches.
                        if (isFirstIn && position == 0) {
                            isFirstIn = false;
                            Debug.i("showExif: onSuccess：" + position);
                            showExif();
                        } else {
                            Debug.i("geneExif: onSuccess：" + position);
                            geneExif(position);
                        }
                        // The context menu and long-press are wired only in URL mode.
                        if (photoViewType == 2) {
                            registerForContextMenu(viewHolder.img_fullview);
                            //支持长按
                            viewHolder.img_fullview.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    viewHolder.img_fullview.showContextMenu();
                                    return false;
                                }
                            });
                        }

                        // A mismatched tag means the overlay now shows another position, so no
                        // labels are added.
                        if (!viewHolder.fullview_overlay.getTag().equals(position)) {
                            Debug.i("viewHolder.fullview_overlay changed");
                        } else if (Detect.isValid(photoList.get(position).getImageTagList())) {
                            viewHolder.btn_tagswitch.setVisibility(View.VISIBLE);
                            viewHolder.btn_tagswitch.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The checkbox's checked state switches both the label text
                                    // and whether the overlay is visible.
                                    if (viewHolder.btn_tagswitch.isChecked()) {
                                        viewHolder.btn_tagswitch.setText(getString(R.string.hide_tag));
                                        viewHolder.fullview_overlay.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.btn_tagswitch.setText(getString(R.string.show_tag));
                                        viewHolder.fullview_overlay.setVisibility(View.GONE);
                                    }
                                }
                            });


                            // The overlay is emptied so repeated loads do not stack labels.
                            // INVISIBLE keeps it in layout while it stays hidden until the toggle
                            // shows it.
                            viewHolder.fullview_overlay.removeAllViews();
                            viewHolder.fullview_overlay.setVisibility(View.INVISIBLE);
                            ViewGroup.LayoutParams layoutParams = viewHolder.fullview_overlay.getLayoutParams();

                            // The width/height ratio sets the overlay height and the label y
                            // positions.
                            float tempRatio = photoList.get(position).getRatio();
                            // 比例未知时，从缓存的图片或缓存文件中计算
                            if (tempRatio <= 0) {
                                String cacheKey = photoViewType == 2 ? getUrl(position) : photoList.get(position).getImage();
                                Bitmap bitmap = PicassoUtil.getCache(cacheKey);
                                if (bitmap != null) {

                                    // For example, a 1200x800 bitmap gives 1.5.
                                    tempRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                                }
                                if (tempRatio <= 0) {
                                    String path = PicassoUtil.getCachePath(PhotoViewActivity.this, cacheKey);
                                    int[] imgWH = ImageUtils.getImageSize(path);
                                    // The two array entries are used as width and height in that
                                    // order.
                                    tempRatio = (float) imgWH[0] / imgWH[1];
                                }
                                // The computed ratio is stored on the Photo, so later loads and
                                // the label code below reuse it.
                                photoList.get(position).setRatio(tempRatio);
                            }
                            if (tempRatio > 0) {
                                // Overlay height equals the image height when the image is scaled
                                // to screen width: a width of 1080 px and a ratio of 1.5 give 720
                                // px.
                                layoutParams.height = (int) (dm.widthPixels / photoList.get(position).getRatio());
                                viewHolder.fullview_overlay.setLayoutParams(layoutParams);
                                viewHolder.fullview_overlay.postInvalidate();
                            }

                            // Posted, so the labels are added on a later pass of the overlay's
                            // message queue, after the layout params set above.
                            viewHolder.fullview_overlay.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (TagItem tagItem : photoList.get(position).getImageTagList()) {
                                        LabelView label = new LabelView(PhotoViewActivity.this, 1);
                                        label.init(tagItem);
                                        // Tag coordinates are fractions of the image: x is scaled
                                        // by screen width, and y by the scaled image height
                                        // widthPixels/ratio. For example, cox 0.5 and coy 0.25
                                        // with width 1080 and ratio 1.5 give (540, 180).
                                        EffectUtil.addLabel(viewHolder.fullview_overlay,
                                                label,
                                                (int) (dm.widthPixels *
                                                        tagItem.getCox())
                                                ,
                                                (int) (dm.widthPixels *
                                                        tagItem.getCoy() / photoList.get(position).getRatio()));
                                    }
                                }

                            });
                        }
                    }
                }

                @Override
                public void onError() {
                    // On a failed load the spinner is hidden and Picasso's cache is cleared; the
                    // page gets no EXIF, menu or labels.
                    PicassoUtil.clearCache();
                    viewHolder.progress.setVisibility(View.GONE);
                }
            };
            // URL mode loads through Picasso with a color resource. Local mode hides the spinner
            // at once and loads the file path through loadBigImg.
            if (photoViewType == 2) {
                ImageUtils.loadImg(getUrl(position), R.color.THEME_COLOR_BLACK, viewHolder.img_fullview, callback);
            } else {
                String path = photoList.get(position).getImage();
                viewHolder.progress.setVisibility(View.GONE);
                ImageUtils.loadBigImg(viewHolder.img_fullview, path, callback);
            }

            // Tapping the image closes the viewer.
            viewHolder.img_fullview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // On tagged photos, the start of a touch on the image unchecks the toggle, resets its
            // text and hides the labels.
            if (Detect.isValid(photoList.get(position).getImageTagList())) {
                viewHolder.img_fullview.setmStartCallBack(new PhotoView.Callback() {
                    @Override
                    public void onTouchViewStart() {
                        viewHolder.btn_tagswitch.setChecked(false);
                        viewHolder.btn_tagswitch.setText(getString(R.string.show_tag));
                        viewHolder.fullview_overlay.setVisibility(View.GONE);
                    }
                });
            } else {
                viewHolder.img_fullview.setmStartCallBack(null);

            }
            return convertView;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        // Holds one page's views; each page builds its own instance in getViewForPage.
        class ViewHolder {
            PhotoView img_fullview;
            ProgressBar progress;
            FrameLayout fullview_overlay;
            CheckBox btn_tagswitch;
        }
    };

    //获取指定Index的url，去掉最后一段路径
    public String getUrl(int index) {
        // For example, "img/u1/p2/large" gives "img/u1/p2". A null list or an index out of range
        // returns an empty string. The trimmed URL is the key for loading, cache lookup, EXIF file
        // lookup and cache clearing.
        String url = "";
        if (photoList != null && index >= 0 && index < photoList.size()) {
            url = photoList.get(index).getImage();
            url = url.substring(0, url.lastIndexOf("/"));
        }
        return url;
    }

    /**
     * Nulls the EXIF cache and popup so pending doGeneExif results are ignored. In URL mode it
     * also calls PicassoUtil.clearKeyUri for each page's trimmed URL.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        metadatas = null;
        if (exifPopupWindow.isShowing()) {
            exifPopupWindow.dismiss();
        }
        exifPopupWindow = null;
        if (photoViewType == 2 && Detect.isValid(photoList)) {
            for (int i = 0; i < photoList.size(); i++) {
                PicassoUtil.clearKeyUri(getUrl(i));
            }
        }

    }


}
