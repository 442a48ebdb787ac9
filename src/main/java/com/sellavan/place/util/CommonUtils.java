/*
 * Static helpers shared across the app: dp, px and sp conversion from the screen metrics, one
 * reusable toast and a dialog builder, and storage paths that fall back from external to internal
 * storage. It also covers network and process checks, conversion of several location records into
 * AMap PoiItem objects, greedy clustering of map points, and text helpers for mentions, tags and
 * time formatting. Shared state is limited to the static toast and the Gson instance. Many methods
 * read the context or window manager from LocationApplication, so that must be set up before they
 * run. The PoiItem adCode carries a source marker written by the convert and generate methods and
 * read back by getProvider.
 */
package com.sellavan.place.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.FlagItem;
import com.sellavan.place.entity.HistoryPoi;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.eventbus.EventNewPush;
import com.sellavan.place.listener.HomeLogTouchListener;
import com.sellavan.place.param.CheckMailParam;
import com.sellavan.place.param.GooglePoiResult;
import com.sellavan.place.ui.customerview.layout.SetAvatarLayout;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.poi.PoiDetailActivity;
import com.sellavan.place.ui.usercenter.UserCenterActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CommonUtils {
    public static final String BLUR_FLIE = "blurTmp_";
    private static final String TAG = "CommonUtils";
    public static final String PHOTO_FILE_NAME = "place_temp_camera.jpg";
    public static final String PHOTO_FILE_UPLOAD_NAME = "place_temp_camera_upload.jpg";
    public static final String PLACE_TEMP_CAMERA = "place_temp_camera";
    public static final String THIS_DIR = "Place";

    /**
     * Holds the latest toast so makeText can cancel it before showing the next one; it is shared
     * by every caller of the makeText overloads.
     */
    static Toast toast;
    /**
     * One Gson instance, handed out by getGson so callers reuse it instead of building their own.
     */
    private static Gson gson = new Gson();

    /**
     * Codes returned by getNetworkType; 0 means no active network or a type that method does not
     * classify.
     */
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    public static final int NETTYPE_WIFI = 0x01;
    public static Gson getGson() {
        return gson;
    }

    /**
     * Decodes the bytes as UTF-8, which every Java runtime supports, so the catch only guards the
     * checked exception; if it ran, the empty string would be returned. A null array throws from
     * the String constructor.
     */
    public static String getStrFromByte(byte[] responseBody) {
        String response = "";
        try {
            response = new String(responseBody, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
        // density 3.0, 10.2 dp gives 30.6 + 0.5 = 31.1, cast to 31. The cast truncates toward
        // zero, so negative inputs do not round the same way.
        final float scale = getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        // Same half-up rounding in the other direction: 31 px at density 3.0 is 10.33 + 0.5, cast
        // to 10.
        final float scale = getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    public static int px2sp(float pxValue) {
        // Uses scaledDensity rather than density so the user's font-size setting is included; at
        // scaledDensity 3.3, 33 px gives 10 + 0.5, cast to 10.
        final float fontScale = getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int sp2px(float spValue) {
        // Example: 14 sp at scaledDensity 3.3 is 46.2 + 0.5, cast to 46.
        final float fontScale = getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        // If LocationApplication has no window manager yet, the metrics object comes back
        // unfilled, so the conversions above work from its default values rather than from the
        // screen's.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = LocationApplication.getWindowManager();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    /**
     * 格式化时间
     */
    public static String standardDataFormat(Date date) {
        // Builds a new formatter on each call, so callers never share one SimpleDateFormat, which
        // is not thread-safe. It uses the default locale and time zone, and the HH pattern gives
        // 24-hour time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static void makeText(Context context, String info, int duration) {
        // Cancelling the previous toast makes quick successive messages replace each other instead
        // of queueing up one after another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, info, duration);
        toast.show();
    }

    /**
     * These overloads use the application context, so they can be called without an Activity at
     * hand.
     */
    public static void makeText(String info, int duration) {
        makeText(LocationApplication.getContext(), info, duration);
    }

    public static void makeText(String info) {
        makeText(LocationApplication.getContext(), info, Toast.LENGTH_SHORT);
    }

    public static void makeTextLong(String info) {
        makeText(LocationApplication.getContext(), info, Toast.LENGTH_LONG);
    }

    public static void makeDialog(Activity mActivity, String title, String msg, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener, Boolean isCanceledOnTouchOutside) {
        // Does nothing when the activity is null or finishing, since a dialog cannot be shown on a
        // window that is going away. The title, the message and each button are added only when
        // their text is non-null; a button's listener may be null.
        if (mActivity != null && !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            if (title != null) {
                builder.setTitle(title);
            }
            if (msg != null) {
                builder.setMessage(msg);
            }
            if (positive != null) {
                builder.setPositiveButton(positive, positiveListener);
            }
            if (negative != null) {
                builder.setNegativeButton(negative, negativeListener);
            }
            AlertDialog mAlertDialog = builder.show();
            // These flags are set on the dialog returned by show(). isCanceledOnTouchOutside is
            // auto-unboxed here, so passing null throws NullPointerException. Cancelling with the
            // back key stays enabled in every case.
            mAlertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            mAlertDialog.setCancelable(true);
        }
    }

    /**
     * Uses find(), so a match anywhere in value counts: the regex \d on "ab1" returns true. Either
     * argument failing Detect.isValid gives false. The pattern is compiled again on every call.
     */
    public boolean matchRegex(final String regex, final String value) {
        if (Detect.isValid(regex) && Detect.isValid(value)) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(value);
            return m.find();
        }
        return false;
    }

    /**
     * True for null, for empty text, and for text made only of characters that
     * Character.isWhitespace accepts; the loop stops at the first other character. " a " is not
     * blank, while a string holding only a space and a tab is.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
    /**
     * 获取相册文件夹名称
     */
    public static String getCameraPath(Context c, String filename) {
        // Joins the directory from getCameraPath with the file name; nothing is created on disk.
        return getCameraPath(c) + File.separator + filename;
    }

    /**
     * With storage mounted, returns DCIM/Camera when that folder already exists. Otherwise it
     * returns the DCIM folder itself, because filesDir is already set to DCIM when the Camera
     * check fails. Only when storage is not mounted, or DCIM is unavailable, does it fall back to
     * getStoragePath.
     */
    public static String getCameraPath(Context c) {
        File filesDir = null;
        //判断SD卡是否存在
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exist) {
            filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (filesDir != null) {
                File savepath = new File(filesDir.getPath() + File.separator + "Camera");
                if (savepath == null || !savepath.exists()) {
                } else {
                    return savepath.getPath();
                }
            }

        }
        if (filesDir == null) {
            filesDir = new File(getStoragePath(c));
        }
        return filesDir.getPath();
    }

    /**
     * Appends path to the base from getStoragePath without creating it.
     */
    public static String getStoragePath(Context c, String path) {
        return getStoragePath(c) + File.separator + path;
    }

    public static String getStoragePath(Context c) {
        // Tries, in order, the app-specific external directory named Place when storage is
        // mounted, then the internal files directory, and last a Place folder under the external
        // storage root. The second null check covers getExternalFilesDir returning null even while
        // storage is mounted.
        File filesDir = null;
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exist) {
            filesDir = c.getExternalFilesDir("Place");
        } else {
            filesDir = c.getFilesDir();
        }
        if (filesDir == null) {
            filesDir = c.getFilesDir();
        }
        if (filesDir == null) {
            return Environment.getExternalStorageDirectory().getPath() + "/Place";
        }
        return filesDir.getPath();
    }

    public static File getPhotoSavePath(String... fileNames) {
        String fileName = "";
        // Only the first name is used and any later arguments are ignored. With no name, or one
        // that Detect.isValid rejects, the name becomes the current time in milliseconds plus
        // .jpg.
        if (fileNames != null && 0 < fileNames.length) {
            fileName = fileNames[0];
        }

        if (!Detect.isValid(fileName)) {
            fileName = System.currentTimeMillis() + ".jpg";
        }

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file goes into Place under the public Pictures directory. Only the parent folders
        // are created, including any subfolders named inside fileName; the file itself is not.
        File file = new File(path, "Place/" + fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static String getVideoPath(Context c, String filename) {
        return getVideoPath(c) + File.separator + filename;
    }

    public static String getVideoPath(Context c) {
        File filesDir = null;
        //判断SD卡是否存在
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // While storage is mounted and DCIM is available, this returns DCIM/Place_Video and
        // creates the folder when it is missing; the path comes back even if mkdirs fails.
        // Otherwise it falls back to the base from getStoragePath.
        if (exist) {
            filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (filesDir != null) {
                File savepath = new File(filesDir.getPath() + File.separator + "Place_Video");
                if (savepath == null || !savepath.exists()) {
                    if(!savepath.exists()) {
                        savepath.mkdirs();
                    }
                }
                return savepath.getPath();
            }
        }
        if (filesDir == null) {
            filesDir = new File(getStoragePath(c));
        }
        return filesDir.getPath();
    }


    public static boolean hasSdcard() {
        // True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as absent.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getTimeSecond(Date date) {
        // Milliseconds are divided by 1000 with truncation, so 1,999 ms gives "1". A null date
        // gives "0".
        return date == null ? "0" : String.valueOf(date.getTime() / 1000);
    }

    public static Date getDateFromSecond(String time) {
        try {
            // Parses the seconds and scales them to milliseconds: "90" becomes a Date at 90,000
            // ms. Zero, negative values and text that does not parse as a long all return null,
            // the last after printing the stack trace.
            long timelong = Long.valueOf(time) * 1000;
            if (timelong > 0) {
                Date date = new Date();
                date.setTime(timelong);
                return date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getDateFromString(long time, String format) {
        String date = "";
        try {
            // An invalid or null pattern makes the SimpleDateFormat constructor throw; that is
            // caught here, so the method returns an empty string.
            date = new SimpleDateFormat(format).format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 获取网络是否可用
     */
    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager conManager;
        boolean flag = false;
        conManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives false when the service is missing or there is no active network; otherwise it
        // mirrors NetworkInfo.isConnected.
        if (conManager != null && conManager.getActiveNetworkInfo() != null) {
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            try {
                flag = networkInfo.isConnected();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    public static int getNetworkType(Context c) {

        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Classifies only the active network. For mobile data the extra info string decides:
        // "cmnet" in any letter case gives NETTYPE_CMNET, any other valid value gives
        // NETTYPE_CMWAP, and an invalid one leaves 0. Wi-Fi gives NETTYPE_WIFI and every other
        // type gives 0.
        if (connectivityManager != null && null != connectivityManager.getActiveNetworkInfo()) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                if (Detect.isValid(extraInfo)) {
                    if (extraInfo.toLowerCase().equals("cmnet")) {
                        netType = NETTYPE_CMNET;
                    } else {
                        netType = NETTYPE_CMWAP;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NETTYPE_WIFI;
            }
        }
        return netType;
    }


    /**
     * Sizes a GridView so every row shows without scrolling. The column count is fixed at 3, so
     * only items 0, 3, 6 and so on are measured, each standing for its row: 7 items measure
     * indices 0, 3 and 6, giving three rows.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int col = 3;
        int totalHeight = 0;
        // measure(0, 0) passes UNSPECIFIED specs, so each measured item reports its natural
        // height; the other items in that row are not measured.
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // The grid must already have layout params of type MarginLayoutParams, or the cast below
        // throws. The margins are 10 raw pixels on every side, not dp.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // 设置ListView的布局参数
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

        listView.setLayoutParams(params);
    }

    /**
     * The suffix check is case-sensitive, so "a.JPG" returns false; a null name throws
     * NullPointerException.
     */
    public static boolean isImage(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }

    public static List<PoiItem> convertGoogleToPoiItem(List<GooglePoiResult.GooglePoi> list) {
        List<PoiItem> poiItems = new ArrayList<PoiItem>();
        for (GooglePoiResult.GooglePoi googlePoi : list) {
            // The location must parse in convertToLatlng, or latLng is null and the next line
            // throws NullPointerException.
            LatLng latLng = convertToLatlng(googlePoi.getLocation());
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            PoiItem poiItem = new PoiItem(googlePoi.getPlaceId(), latLonPoint, googlePoi.getName(), googlePoi.getVicinity());
            poiItem.setTypeDes(googlePoi.getType());
            // The adCode "2" marks items built from this source, and getProvider passes it back
            // unchanged.
            poiItem.setAdCode("2");
            poiItems.add(poiItem);
        }
        return poiItems;
    }


    public static List<PoiItem> convertHistoryToPoiItem(List<HistoryPoi> list) {
        List<PoiItem> poiItems = new ArrayList<PoiItem>();
        for (HistoryPoi poi : list) {
            LatLng latLng = convertToLatlng(poi.getLocation());
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            PoiItem poiItem = new PoiItem(poi.getUid(), latLonPoint, poi.getName(), poi.getAddress());
            poiItem.setTypeDes(poi.getClassify());
            poiItem.setCityName(poi.getCity());
            poiItem.setProvinceName(poi.getProvince());
            poiItem.setAdName(poi.getDistrict());
            // The stored provider goes into adCode, so getProvider later reports it as is only
            // when it is "2" or "-1", and as "1" otherwise. As above, each location must parse.
            poiItem.setAdCode(poi.getProvider());
            poiItems.add(poiItem);
        }
        return poiItems;
    }

    public static PoiItem generateFromPost(Post post) {
        PoiItem poiItem = null;
        // Returns null unless the post has a valid poi uid and a valid location. The snippet is
        // left empty, and the provider becomes the adCode string, so 2 becomes "2".
        if (post != null && Detect.isValid(post.getPoi_uid()) && Detect.isValid(post.getLocation())) {
            LatLng latLng = convertToLatlng(post.getLocation());
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            poiItem = new PoiItem(post.getPoi_uid(), latLonPoint, post.getPoi_name(), "");
            poiItem.setAdCode(post.getProvider() + "");
        }
        return poiItem;
    }

    public static PoiItem generateFromPoi(Poi poi) {
        PoiItem poiItem = null;
        // Needs a valid location and a positive poi id. The numeric id becomes the PoiItem id
        // string, so 42 gives "42".
        if (poi != null && Detect.isValid(poi.getLocation()) && poi.getPoi_id() > 0) {
            LatLng latLng = convertToLatlng(poi.getLocation());
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            poiItem = new PoiItem("" + poi.getPoi_id(), latLonPoint, poi.getName(), "");
            poiItem.setAdCode("-1");//这个代表地图自有的点
        }
        return poiItem;
    }

    public static String getProvider(PoiItem poiItem) {
        if (poiItem == null) {
            return "";
        }
        // Reads back the adCode marker set by the converters above. "2" and "-1" pass through, any
        // other value including null maps to "1", and a null item gives an empty string.
        if ("2".equals(poiItem.getAdCode()) || "-1".equals(poiItem.getAdCode())) {
            return poiItem.getAdCode();
        }
        return "1";
    }

    public static LatLng convertToLatlng(String location) {
        LatLng latLng = null;
        if (Detect.isValid(location)) {
            try {
                // Expects "latitude,longitude": "31.2,121.5" gives LatLng(31.2, 121.5). A missing
                // second part or a non-number throws inside the try, and the method then returns
                // null. Parts after the second are ignored.
                latLng = new LatLng(Double.valueOf(location.split(",")[0]), Double.valueOf(location.split(",")[1]));
            } catch (Exception e) {
            }
        }
        return latLng;
    }

    public static void release(Object obj) {
        if (obj != null) {
            // Frees resources by runtime type, checking the types in this order and acting only on
            // the first match; objects of any other type are left as they are. A List is cleared
            // in place, so the caller's list ends up empty too.
            if (obj instanceof ImageView) {
                ((ImageView) obj).setImageDrawable(null);
            } else if (obj instanceof SeekBar) {
                ((SeekBar) obj).setOnSeekBarChangeListener(null);
            } else if (obj instanceof Bitmap) {
                // The isRecycled check means this path recycles a bitmap at most once.
                if (!((Bitmap) obj).isRecycled()) {
                    ((Bitmap) obj).recycle();
                }
            } else if (obj instanceof GPUImageView) {
                // For a GPUImageView the image is deleted only when the view currently holds a
                // GPUImage.
                if (((GPUImageView) obj).getGPUImage() != null) {
                    ((GPUImageView) obj).getGPUImage().deleteImage();
                }
            } else if (obj instanceof GPUImage) {
                ((GPUImage) obj).deleteImage();
            } else if (obj instanceof List) {
                ((List) obj).clear();
            } else if (obj instanceof TitleLayout) {
                ((TitleLayout) obj).setOnDoneClickListener(null);
                ((TitleLayout) obj).getIcoBack().setImageDrawable(null);
            } else if (obj instanceof UserAvatarLayout) {
                ((UserAvatarLayout) obj).getUser_avatar().setImageDrawable(null);
            } else if (obj instanceof SetAvatarLayout) {
                ((SetAvatarLayout) obj).getAvatarView().setImageDrawable(null);
            }

        }
    }

    /**
     * Returns the list element equal to target, which may be a different instance from target.
     * Gives null when target is null, when Detect.isValid rejects the list, or when nothing
     * matches.
     */
    public static <T> T findInList(List<T> list, T target) {
        if (target != null && Detect.isValid(list)) {
            for (final T o : list) {
                if (target.equals(o)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Finds the process whose name equals the package name. Only IMPORTANCE_BACKGROUND counts as
     * background and every other importance counts as foreground. With no matching process the
     * result is false, and processes named with a suffix after the package name do not match.
     */
    public static boolean isBackground(final Context context) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Debug.i(context.getPackageName() + "当前appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Debug.i("处于后台：" + appProcess.processName);
                    result = true;
                } else {
                    Debug.i("处于前台：" + appProcess.processName);
                    result = false;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Compares process names exactly against packageName over the running processes the system
     * reports, and stops at the first match.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(packageName)) {
                Debug.i(String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Debug.i(String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) LocationApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts plain text on the clipboard through ClipboardManager.setText, replacing whatever
        // was there before.
        cmb.setText(content);
    }

    /**
     * 设置状态栏深色浅色切换
     */

    public static boolean setStatusBarTextColor(Activity context, int type) {
        // Works only when isMiUIV6 is true, using reflection on a vendor LayoutParams class and
        // the window's setExtraFlags(int, int). Type 0 sets the transparent flag, type 1 sets it
        // together with the dark-mode flag, and any other value passes 0 with the dark-mode flag.
        // Reflection failures are swallowed, so true only means the version check passed, not that
        // the flags were applied.
        boolean result = false;
        if (isMiUIV6()) {
            Window window = context.getWindow();
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                int tranceFlag = field.getInt(layoutParams);
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (type == 0) {
                    extraFlagField.invoke(window, tranceFlag, tranceFlag);//状态栏透明不变色
                } else if (type == 1) {
                    extraFlagField.invoke(window, tranceFlag | darkModeFlag, tranceFlag | darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {

            }
            result = true;
        } else {
            //小于6的版本
        }
        return result;
    }

    public static boolean isMiUIV6() {
        boolean result = false;
        try {
            // Reads two build properties. The name passes when it is "V6" or "V7", and the code
            // passes when it parses to at least MIUIVI6_CODE. A code that is empty or not an
            // integer stays 0, so only the name can then decide. An IOException while loading the
            // properties gives false.
            final BuildProperties prop = BuildProperties.newInstance();
            String name = prop.getProperty(KEY_MIUI_VERSION_NAME, "");
            String code = prop.getProperty(KEY_MIUI_VERSION_CODE, "");
            int codeVersion = 0;
            if (Detect.isValid(code)) {
                try {
                    codeVersion = Integer.parseInt(code);
                } catch (NumberFormatException e) {

                }
            }
            if ("V6".equals(name) || "V7".equals(name) || codeVersion >= MIUIVI6_CODE) {
                result = true;
            }
        } catch (final IOException e) {
            return false;
        }
        return result;
    }

    /**
     * System property keys read by isMiUIV6.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final int MIUIVI6_CODE = 4;


    /**
     * Collects the positive post ids of SimplePost entries in first-seen order, dropping repeats;
     * other element types and ids of 0 or less are skipped. Ids 5, 3, 5, 0 give [5, 3]. A list
     * that Detect.isValid rejects returns null rather than an empty array.
     */
    public static long[] getPostIdsDistinct(List items) {
        if (!Detect.isValid(items)) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof SimplePost && ((SimplePost) items.get(i)).getPost_id() > 0 && !list.contains(((SimplePost) items.get(i)).getPost_id())) {
                list.add(((SimplePost) items.get(i)).getPost_id());
            }
        }
        size = list.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    /**
     * Same filter as getPostIdsDistinct, but repeats are kept: ids 5, 3, 5, 0 give [5, 3, 5].
     */
    public static long[] getPostIds(List items) {
        if (!Detect.isValid(items)) {
            return null;
        }
        int size = items.size();
        List<Long> list = new ArrayList<Long>();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof SimplePost && ((SimplePost) items.get(i)).getPost_id() > 0) {
                list.add(((SimplePost) items.get(i)).getPost_id());
            }
        }
        size = list.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    public static void homeLogoEvent(View view, HomeFragment homeFragment) {
        // The listener holds the fragment through a WeakReference, so the view's touch listener
        // does not keep the fragment from being garbage collected.
        view.setOnTouchListener(new HomeLogTouchListener(new WeakReference<HomeFragment>(homeFragment)));
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // Reads the status_bar_height resource id from the internal dimen class by reflection and
        // resolves it to pixels. If that throws or gives zero or less, it falls back to the height
        // that SystemBarTintManager works out for the home activity, which must be available at
        // that point.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = LocationApplication.getContext().getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (statusBarHeight <= 0) {//异常
            SystemBarTintManager.SystemBarConfig systemBarConfig = new SystemBarTintManager.SystemBarConfig(LocationApplication.getHomeActivity(), true, true);
            statusBarHeight = systemBarConfig.getStatusBarHeight();
        }
        return statusBarHeight;
    }


    /**
     * Groups map points into clusters for the current camera. radius is the screen width in map
     * units divided by a factor that grows with zoom. At 10 units per pixel on a 1080-pixel screen
     * the width is 10800; with radius_part 20 and zoom 15.5, part is 1.2 × 14 = 16.8 and radius is
     * about 643. Returns null when the map, its camera position or the list is missing.
     */
    public static Map<Poi, List<Poi>> calcVisibleRegion(AMap aMap, List<Poi> poiItems) {
        if (aMap == null || aMap.getCameraPosition() == null || !Detect.isValid(poiItems)) {
            return null;
        }
        float scale = aMap.getScalePerPixel();

        float width = scale * getDisplayMetrics().widthPixels;

        float zoom = aMap.getCameraPosition().zoom;

        int part_integer = LocationApplication.getContext().getResources().getInteger(R.integer.radius_part);

        float part = (1 + part_integer / 100.0f) * (zoom - 1.5f);

        float radius = width / part;

        Map<Poi, List<Poi>> clusterMap = new HashMap<Poi, List<Poi>>();
        // Greedy pass: each poi joins the first existing cluster whose key lies within radius, or
        // else starts a new cluster keyed by itself and listed as its own first member. Keys are
        // tried in HashMap iteration order, so a poi near two keys joins whichever comes first,
        // and the clusters also depend on input order. Poi needs consistent equals and hashCode to
        // serve as a key.
        for (Poi poi : poiItems) {
            Debug.i("poi:" + poi);
            boolean isFind = false;
            for (Poi keyPoi : clusterMap.keySet()) {
                float distance = MapUtils.distanceBetween(keyPoi, poi);
                Debug.i("跟" + keyPoi + "的距离=" + distance);
                if (distance <= radius) {//找到了
                    clusterMap.get(keyPoi).add(poi);
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                Debug.i("创建集合：poi:" + poi);
                clusterMap.put(poi, new ArrayList<Poi>());
                clusterMap.get(poi).add(poi);
            }
        }
        return clusterMap;
    }

    /**
     * Keeps the API 11 call in its own class so it is loaded and run only after the SDK check in
     * calculateMemoryClass.
     */
    @TargetApi(11)
    private static class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

    /**
     * Returns the per-app heap limit in megabytes. When the manifest asks for a large heap and the
     * SDK is Honeycomb or later, the larger limit is returned instead.
     */
    public static int calculateMemoryClass(Context context) {
        ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        return memoryClass;
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to; using the wrong type
     * throws ClassCastException at the call site.
     */
    public static <T> T getService(Context context, String serviceConstant) {
        return (T) context.getSystemService(serviceConstant);
    }

    public static boolean isMapActivity(Activity activity) {
        // True only for the two activity types listed; null gives false.
        return (activity != null && (activity instanceof UserCenterActivity || activity instanceof PoiDetailActivity));
    }

    /**
     * Maps a platform name to a fixed code by exact, case-sensitive comparison, and two of the
     * names share code 2. Unknown or invalid names give 0.
     */
    public static int getPlatType(String platName) {
        if (Detect.isValid(platName)) {
            if (platName.equals("QQ") || platName.equals("QZone")) {
                return 2;
            } else if (platName.equals("Wechat")) {
                return 1;
            } else if (platName.equals("SinaWeibo")) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Only an "en" language gives "en". "zh" in any region, and every other language, map to
     * "chs".
     */
    public static String getLanguageEnv() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        if ("zh".equals(language)) {
            language = "chs";
        } else if ("en".equals(language)) {
            language = "en";
        } else {
            language = "chs";
        }
        return language;
    }

    /**
     * A null event gives tab 0; otherwise the event's notice type decides the tab.
     */
    public static int getNoticeTab(EventNewPush event) {
        if (event != null) {
            return getNoticeTab(event.getNoticeType());
        }
        return 0;
    }

    /**
     * Returns 3 when noticeType appears in DictionaryConst.AllType and 0 otherwise, returning at
     * the first match.
     */
    public static int getNoticeTab(int noticeType) {
        int noticeTab = 0;
        for (int i = 0; i < DictionaryConst.AllType.length; i++) {
            if (noticeType == DictionaryConst.AllType[i]) {
                noticeTab = 3;
                return noticeTab;
            }
        }

        return noticeTab;
    }

    /**
     * Joins DictionaryConst.AllType with commas in array order, so {1, 2, 3} gives "1,2,3"; a
     * comma is added only once the buffer already holds text.
     */
    public static String getAllNoticeType() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < DictionaryConst.AllType.length; i++) {
            if (Detect.isValid(buffer.toString())) {
                buffer.append(",");
            }
            buffer.append(DictionaryConst.AllType[i]);
        }
        return buffer.toString();
    }

    /**
     * Positions 0 to 2 pick the three report reasons from resources; any other position gives an
     * empty string.
     */
    public static String getReportTxt(int position) {
        String txt = "";
        switch (position) {
            case 0:
                txt = LocationApplication.getContext().getString(R.string.report_post1);
                break;
            case 1:
                txt = LocationApplication.getContext().getString(R.string.report_post2);
                break;
            case 2:
                txt = LocationApplication.getContext().getString(R.string.report_post3);
                break;
        }

        return txt;
    }

    /**
     * Returns only the first line, decoded with the platform default charset. A missing file, a
     * read error or an empty file gives null. The finally block closes the stream on every path,
     * including the early return.
     */
    public static String readLine(File file) {
        InputStream instream = null;
        try {
            try {
                instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    line = buffreader.readLine();
                    if (line != null) {
                        return line;
                    }
                }
            } catch (FileNotFoundException e1) {
                Debug.e(TAG, "The File doesn't not exist.");
            } catch (IOException e) {
                Debug.e(TAG, e.getMessage());
            }
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Drops the fraction only when it is zero: 3.0 gives "3" and 3.5 gives "3.5".
     */
    public static String doubleTrans(double num) {
        if (num % 1.0 == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }


    /**
     * Keeps the first occurrence of each element by equals and preserves order, so [a, b, a] gives
     * [a, b]. A new list is returned when Detect.isValid accepts the input; otherwise the input
     * itself comes back, which may be null.
     */
    public static List distinct(List list) {
        if (Detect.isValid(list)) {
            List result = new ArrayList();
            for (Object obj : list) {
                if (!result.contains(obj)) {
                    result.add(obj);
                }
            }
            return result;
        }
        return list;
    }

    public static String getAtSearchKey(EditText editText) {
        if (editText == null) {
            return null;
        }
        String content = editText.getText().toString();
        String currentEnd = content.substring(0, editText.getSelectionStart());
        int lastAt = currentEnd.lastIndexOf("@");
        if (lastAt >= 0 && editText.getSelectionStart() != lastAt + 1) {
            String searchKey = currentEnd.substring(lastAt + 1, editText.getSelectionStart());
            if (searchKey.matches("^[A-Za-z0-9_\u4e00-\u9fa5]+$")) {
                return searchKey;
            }
        }

        return null;
    }

    /**
     * Same as getAtSearchKey, but for the last # before the cursor, so "#trip" gives "trip".
     */
    public static String getTagSearchKey(EditText editText) {
        if (editText == null) {
            return null;
        }
        String content = editText.getText().toString();
        String currentEnd = content.substring(0, editText.getSelectionStart());
        int lastAt = currentEnd.lastIndexOf("#");
        if (lastAt >= 0 && editText.getSelectionStart() != lastAt + 1) {
            String searchKey = currentEnd.substring(lastAt + 1, editText.getSelectionStart());
            if (searchKey.matches("^[A-Za-z0-9_\u4e00-\u9fa5]+$")) {
                return searchKey;
            }
        }
        return null;
    }

    /**
     * Comma-joined form of generateAtList, such as "amy,bob"; gives an empty string when no
     * mentions remain.
     */
    public static String generateAtStr(String content, String oldContent) {

        List<String> atList = generateAtList(content, oldContent);
        return generateListToString(atList);
    }

    /**
     * Collects the mentions in content and removes repeats. Mentions in oldContent are gathered as
     * well, and those that checkNick accepts against oldContent are dropped from that old list. A
     * new mention is kept only if checkNick rejects it against content, it is not in the remaining
     * old list, and it is not the logged-in user's own nick. The result is empty when content has
     * no mentions.
     */
    public static List generateAtList(String content, String oldContent) {
        List<String> atList = RegexUtil.matchAtList(content);
        atList = CommonUtils.distinct(atList);
        List<String> result = new ArrayList<String>();
        if (Detect.isValid(atList)) {
            List<String> oldList = RegexUtil.matchAtList(oldContent);
            if (Detect.isValid(oldList)) {
                final CheckMailParam checkMailParam = new CheckMailParam(0, oldContent);
                for (final Iterator<String> iterator = oldList.iterator(); iterator.hasNext(); ) {
                    if (checkMailParam.checkNick(iterator.next())) {
                        iterator.remove();
                    }
                }
            }
            final CheckMailParam checkMailParam = new CheckMailParam(0, content);
            for (int i = 0; i < atList.size(); i++) {
                if (!checkMailParam.checkNick(atList.get(i)) && !(Detect.isValid(oldList) && oldList.contains(atList.get(i)))) {
                    if (!atList.get(i).equals(LoginManager.getInstance().getNick())) {
                        result.add(atList.get(i));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Joins the list with commas in order; a null or invalid list gives an empty string.
     */
    public static String generateListToString(List<String> list) {
        StringBuffer result = new StringBuffer();
        if (Detect.isValid(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (Detect.isValid(result.toString())) {
                    result.append(",");
                }
                result.append(list.get(i));
            }
        }
        return result.toString();
    }

    /**
     * Height of a popup showing up to three rows. Each row is the avatar size plus a default
     * divider plus twice the top margin, and twice the bold divider height is added once. Sizes
     * above 3 are capped, so 5 rows are sized as 3.
     */
    public static int getPopHeight(int size) {
        int perHeight = LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_like) + LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.height_divider_default) + LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.margin_avatar_top) * 2;
        int padding = LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.height_divider_bold) * 2;
        return perHeight * (size > 3 ? 3 : size) + padding;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,725,000 ms is 1 h, 62 − 60 = 2 min
     * and 3725 − 3600 − 120 = 5 s, giving "1:02:05". Hours are left out when zero, so 65,000 ms
     * gives "01:05". Minutes and seconds are zero-padded to two digits, but hours are not.
     */
    public static String formatDate(long l) {
        long hour = l / (1000 * 60 * 60);
        long min = (l / (1000 * 60)) - (hour * 60);
        long s = (l / 1000) - (hour * 60 * 60) - (min * 60);
        String m = String.format("%02d", min);   //2位数字档次
        String sec = String.format("%02d", s);
        String result = m + ":" + sec;
        if (hour > 0) {
            result = hour + ":" + result;
        }
        return result;
    }

    /**
     * Turns seconds into minutes and two-digit seconds, so 125 gives "2:05". Under one minute the
     * minutes part is empty and the result starts with a colon, so 45 gives ":45".
     */
    public static String formatDateRule(int second) {
        int min = second/60;
        int s = second - min *60;
        String sec = String.format("%02d", s);
        return  (min > 0 ? (min + ":") : ":") + sec;
    }

    /**
     * Builds a tag from the post id, so 12 gives "PostDetailAdapter12"; ids of 0 or less give an
     * empty string.
     */
    public static String geneTag(long postId) {
        return postId > 0 ? "PostDetailAdapter" + postId : "";
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            // For INVISIBLE and GONE the value is set when the view is shown or when its own flag
            // differs. For VISIBLE it is set only when isShown is false, which also happens when
            // an ancestor is hidden or the view is not attached. Other values and a null view do
            // nothing.
            switch (visibility) {
                case View.INVISIBLE:
                case View.GONE:
                    if (view.isShown() || view.getVisibility() != visibility) {
                        view.setVisibility(visibility);
                    }
                    break;
                case View.VISIBLE:
                    if (!view.isShown()) {
                        view.setVisibility(visibility);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Uses the flag of the poi's first post as an index into FlagItem.buildItems(), or index 0
     * when there are no posts. That flag must be a valid index into the list, and the first post
     * must be a SimplePost or the cast throws. A null poi gives 0.
     */
    public static int getFlagResource(Poi poi) {
        int flagRes = 0;
        if (poi != null) {
            int flag = 0;
            if (Detect.isValid(poi.getPostList())) {
                flag = ((SimplePost) poi.getPostList().get(0)).getFlag();
            }
            flagRes = ((FlagItem) FlagItem.buildItems().get(flag)).getResourceId();
        }
        return flagRes;
    }
}
