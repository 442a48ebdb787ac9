/*
 * Static helpers for loading images into ImageViews through Picasso, reading and formatting photo
 * EXIF data, decoding large photos at reduced size, and drawing watermarks or label views onto
 * bitmaps. The Picasso loaders take a resource id, a URL or a local file path, and most decode to
 * RGB_565 with a plain color as placeholder; some variants skip reading from or writing to
 * Picasso's memory cache. loadResizedImage reads only the bounds, picks a power-of-two sample
 * size, decodes, rotates by the EXIF orientation through getImageOrientation, then scales or
 * centre-crops through scaleBitmap and getScaleSize. Several bitmap methods recycle the bitmap
 * they are given and return a new one, so callers must keep only the returned reference. EXIF
 * fields are read with Android's ExifInterface, while copyExifInfo uses the exif2 library to write
 * a whole tag set.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.LabelView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.sephiroth.android.library.exif2.ExifTag;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Classname ImageUtils.java
 * <p/>
 * Description UI显示 图片
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    /**
     * The same color resource that the URL loaders and loadDefaultImg use as the default
     * background.
     */
    public static final int placeholder = R.color.pic_default_bg;

    public static final String PLACE_TEMP_CAMERA = "place_temp_camera";
    public static final String TEMP_POST_SUFFIX = ".temp";
    public static final String TEMP_CROP_SUFFIX = ".crop";
    public static final String TEMP_RENDER_SUFFIX = ".render";
    public static final String TEMP_TAG_SUFFIX = ".tag";
    public static final String VIDEO_SUFFIX = ".mp4";

    public static final int MAX_VR_SIZE_2K = 2048;
    public static final int MAX_VR_SIZE_4K = 4096;

    /**
     * 一般照片最大输出尺寸
     */
    public static final int MAXPHOTOSIZE = 1280;


    /**
     * RGB_565 stores 2 bytes per pixel and no alpha, which halves memory against ARGB_8888 but
     * loses transparency.
     */
    public static void loadImg(int resourceId, ImageView imageView) {
        Picasso.with(LocationApplication.getContext()).
                load(resourceId).config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    public static void loadImgNoCache(int resourceId, ImageView imageView, int reSize) {
        loadImgNoCache(resourceId, imageView, reSize, reSize);
    }

    /**
     * NO_STORE and NO_CACHE together mean the memory cache is neither read nor filled, so each
     * call decodes again; centerCrop needs the resize before it, so the image fills reSizeW by
     * reSizeH and its overflow is cut off.
     */
    public static void loadImgNoCache(int resourceId, ImageView imageView, int reSizeW, int reSizeH) {
        Picasso.with(LocationApplication.getContext()).
                load(resourceId).
                resize(reSizeW, reSizeH).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).centerCrop().
                config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    public static void loadImgNoCache(int resourceId, ImageView imageView) {
        Picasso.with(LocationApplication.getContext()).
                load(resourceId).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    public static void loadImg(String url, ImageView imageView) {
        // When Detect.isValid rejects the url, no request is started and the default background is
        // set directly.
        if (Detect.isValid(url))
            loadImg(url, R.color.pic_default_bg, imageView);
        else
            loadDefaultImg(imageView);
    }

    public static void loadImg(String url, ImageView imageView, int reSize) {
        loadImg(url, imageView, reSize, null);
    }

    /**
     * callback may be null, as the three-argument overload above passes it; it is only handed on
     * to Picasso for the URL case, so a rejected url gives the default background with no
     * callback.
     */
    public static void loadImg(String url, ImageView imageView, int reSize, Callback callback) {
        if (Detect.isValid(url))
            Picasso.with(LocationApplication.getContext()).
                    load(url).placeholder(R.color.pic_default_bg).
                    resize(reSize, reSize).centerCrop().
                    config(Bitmap.Config.RGB_565).
                    into(imageView, callback);
        else
            loadDefaultImg(imageView);
    }

    public static void loadDefaultImg(ImageView imageView) {
        // This sets the drawable synchronously and does not go through Picasso.
        imageView.setImageDrawable(LocationApplication.getContext().getResources().getDrawable(R.color.pic_default_bg));
    }

    public static void loadDefaultDarkImg(ImageView imageView) {
        imageView.setImageDrawable(LocationApplication.getContext().getResources().getDrawable(R.color.pic_default_bg_dark));
    }

    public static void loadImg(String url, int placeholder, ImageView imageView) {
        loadImg(url, placeholder, imageView, null);
    }

    public static void loadImgNoCache(String url, ImageView imageView) {
        Picasso.with(LocationApplication.getContext()).
                load(url).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    public static void loadImgNoCache(String url, int placeholder, ImageView imageView) {
        Picasso.with(LocationApplication.getContext()).
                load(url).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    public static void loadImgNoCache(String url, int placeholder, ImageView imageView, Callback callback) {
        Picasso.with(LocationApplication.getContext()).
                load(url).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565).
                into(imageView, callback);
    }

    /**
     * Only NO_CACHE is set, so a cached copy is never read but the freshly decoded bitmap is still
     * stored in the memory cache.
     */
    public static void loadImgOnlyStore(String url, int placeholder, ImageView imageView, Callback callback) {
        Picasso.with(LocationApplication.getContext()).
                load(url).memoryPolicy(MemoryPolicy.NO_CACHE).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565).
                into(imageView, callback);
    }

    public static void loadImg(String url, int placeholder, ImageView imageView, Callback callback) {
        Picasso.with(LocationApplication.getContext()).
                load(url).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565).
                into(imageView, callback);
    }

    public static void loadImg(String url, int placeholder, ImageView imageView, int reSize) {
        Picasso.
                with(LocationApplication.getContext()).
                load(url).
                placeholder(placeholder).
                resize(reSize, reSize).
                config(Bitmap.Config.RGB_565).
                centerCrop().
                into(imageView);
    }

    /**
     * The tag groups requests so that Picasso can pause, resume or cancel all requests sharing it.
     */
    public static void loadImg(String url, int placeholder, ImageView imageView, Object tag, Callback callback) {
        Picasso.
                with(LocationApplication.getContext()).
                load(url).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565).
                tag(tag).
                into(imageView, callback);
    }


    /**
     * The loadUrl overloads return an unfinished RequestCreator so that callers can add further
     * options and then start it with intoView.
     */
    public static RequestCreator loadUrl(String url, Object tag) {
        return loadUrl(url, R.color.pic_default_bg).tag(tag);
    }

    public static RequestCreator loadUrl(String url, int reSize, Object tag) {
        return loadUrl(url, reSize, reSize, tag);
    }

    public static RequestCreator loadUrl(String url, int reSizeW, int reSizeH, Object tag) {
        return loadUrl(url, R.color.pic_default_bg).resize(reSizeW, reSizeH).centerCrop().tag(tag);
    }

    public static RequestCreator loadUrl(String url, int placeholder) {
        return Picasso.with(LocationApplication.getContext()).
                load(url).
                placeholder(placeholder).
                config(Bitmap.Config.RGB_565);
    }

    public static void intoView(RequestCreator requestCreator, ImageView imageView, Callback callback) {
        requestCreator.into(imageView, callback);
    }


    /**
     * 加载本地照片
     */
    public static void loadImg(ImageView imageView, String path, int reSize) {
        // A null path is skipped silently and the view keeps whatever it showed before.
        if (path != null) {
            Picasso.
                    with(LocationApplication.getContext()).load(new File(path)).
                    resize(reSize, reSize).config(Bitmap.Config.RGB_565).centerCrop().
                    into(imageView);
        }
    }

    /**
     * path must not be null, since new File(null) throws NullPointerException; without centerCrop
     * the image is stretched to exactly reSizeW by reSizeH.
     */
    public static void loadImg(ImageView imageView, String path, int reSizeW, int reSizeH) {
        Picasso.
                with(LocationApplication.getContext()).load(new File(path)).
                resize(reSizeW, reSizeH).config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    /**
     * Reads only the image bounds, then shrinks the requested size so the longer relative side
     * fits the limit held in the default_photo_hd resource. For example, with a limit of 1000, a
     * 4000x3000 file gives ratios 4 and 3, so it loads at 1000x750.
     */
    public static void loadBigImg(ImageView imageView, String path, Callback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 避免内存溢出，只解码边界
        BitmapFactory.decodeFile(path, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int maxSizeAllowed = LocationApplication.getContext().getResources().getInteger(R.integer.default_photo_hd);
        // The test compares the sum of both sides with twice the limit, so an image whose long
        // side is over the limit but whose sides add up to no more than that is not shrunk.
        if (actualWidth + actualHeight > maxSizeAllowed + maxSizeAllowed) {
            float widthRatio = actualWidth / (float) maxSizeAllowed;
            float heightRatio = actualHeight / (float) maxSizeAllowed;
            // The larger ratio is used so that both sides end up within the limit; when the ratios
            // are equal the else branch gives both sides exactly the limit.
            float effectiveRation = widthRatio > heightRatio ? widthRatio : heightRatio;
            if (widthRatio > heightRatio) {
                actualWidth = maxSizeAllowed;
                actualHeight = Math.round(actualHeight / effectiveRation);
            } else {
                actualHeight = maxSizeAllowed;
                actualWidth = Math.round(actualWidth / effectiveRation);
            }
        }
        RequestCreator requestCreator = Picasso.with(LocationApplication.getContext()).load(new File(path)).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                config(Bitmap.Config.RGB_565);
        // If the file cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1, so no
        // resize is set and the failure is reported by Picasso through the callback.
        if (actualWidth > 0 && actualHeight > 0)
            requestCreator.resize(actualWidth, actualHeight);

        requestCreator.into(imageView, callback);
    }

    public static void loadImgOnlyStore(ImageView imageView, String path, int reSize) {
        loadImgOnlyStore(path, reSize).into(imageView);
    }

    /**
     * Produces a square centre crop of reSize; the memory cache is never read but the result is
     * stored.
     */
    public static RequestCreator loadImgOnlyStore(String path, int reSize) {
        return Picasso.with(LocationApplication.getContext()).
                load(new File(path)).memoryPolicy(MemoryPolicy.NO_CACHE).
                resize(reSize, reSize).config(Bitmap.Config.RGB_565).centerCrop();
    }

    public static void loadImg(ImageView imageView, String path) {
        Picasso.
                with(LocationApplication.getContext()).load(new File(path)).
                config(Bitmap.Config.RGB_565).
                into(imageView);
    }

    /**
     * 由照片生成经纬度
     */
    public static LatLng geneLatlngFromPhoto(String filePath) {
        // Returns null when the file cannot be read or has no GPS tags; getLatLong fills values[0]
        // with latitude and values[1] with longitude.
        LatLng latlng = null;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            return latlng;
        }
        if (exifInterface != null) {
            float[] values = new float[2];
            if (exifInterface.getLatLong(values)) {
                // Going through Float.toString gives the short decimal of the float rather than
                // its binary widening, for example 0.1f becomes 0.1 and not 0.10000000149011612.
                Debug.i("origin:" + Double.valueOf(Float.toString(values[0])) + "," + Double.valueOf(Float.toString(values[1])));
                //只有中国地区的才转换值，国外的不处理
                if (MapUtils.IsInsideChina(Double.valueOf(Float.toString(values[1])), Double.valueOf(Float.toString(values[0])))) {
                    GeoPoint converted = null;
                    // When the Make tag is "OnePlus", converted stays null and the raw GPS values
                    // are used unchanged below.
                    if(!"OnePlus".equals(exifInterface.getAttribute(ExifInterface.TAG_MAKE)))//一加机型不做转换
                        converted = CoordinateConvert.fromGpsToAMap(Double.valueOf(Float.toString(values[0])), Double.valueOf(Float.toString(values[1])));
                    if (converted != null) {
                        // The converted point holds degrees times one million as integers, so
                        // multiplying by 1E-6 gives degrees again.
                        latlng = new LatLng(converted.getLatitudeE6() * 1E-6, converted.getLongitudeE6() * 1E-6);
                        Debug.i("converted:" + latlng.latitude + "," + latlng.longitude);
                    } else
                        latlng = new LatLng(Double.valueOf(Float.toString(values[0])), Double.valueOf(Float.toString(values[1])));
                } else
                    latlng = new LatLng(Double.valueOf(Float.toString(values[0])), Double.valueOf(Float.toString(values[1])));
            }
        }
        return latlng;
    }

    /**
     * 获取照片中的时间
     */
    public static Date getExifDate(String filePath) {
        // Returns null when the file cannot be read, the DateTime tag is missing or it does not
        // match the EXIF form "yyyy:MM:dd HH:mm:ss".
        Date date = null;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            if (exifInterface == null) return date;
        } catch (IOException e) {
            return date;
        }
        String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        try {
            // A missing tag makes time null; the NullPointerException from parse is swallowed by
            // the catch below together with ParseException.
            date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(time);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * 获取照片时间戳
     */
    public static String getExifTime(String filePath) {
        Date date = getExifDate(filePath);
        // The string "0" stands for a photo with no readable date.
        return date != null ? CommonUtils.getTimeSecond(date) : "0";
    }
    /**
     * 获取图片方向
     */
    public static int getExifOrientation(String imagePath){
        // Returns the raw EXIF orientation code, not degrees as getImageOrientation does; 0 means
        // the file could not be read or has no tag.
        int exifOrientation = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(imagePath);
            if (exifInterface == null) return exifOrientation;
        } catch (IOException e) {
            return exifOrientation;
        }
        String time = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing orientation tag gives null here, and the default orientation is returned.
        if (time == null) return exifOrientation;
        // A non-numeric tag value is not caught here, so a NumberFormatException reaches the
        // caller.
        exifOrientation = Integer.valueOf(time);
        return exifOrientation;
    }

    /**
     * 获取照片exif信息
     */
    public static ExifInterface getExifInfo(String filePath) {
        // Returns null on an IOException; the format methods below accept null and then return an
        // empty string.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {

        }
        return exifInterface;
    }

    /**
     * 格式化焦距
     */
    public static String formatFocalLength(ExifInterface exifInterface) {
        // Returns "" when there is no interface or tag. When RegexUtil yields two parts, the first
        // is divided by the second and rounded to two decimals, for example ["4150", "1000"] gives
        // 4.15 before CommonUtils.doubleTrans and "mm"; otherwise the raw tag is used with "mm".
        String value = "";
        if (exifInterface != null && Detect.isValid(exifInterface.getAttribute("FocalLength"))) {
            String tag = exifInterface.getAttribute("FocalLength");
            List<String> strings = RegexUtil.matchFocalLength(tag);
            if (Detect.isValid(strings)) {
                Double aDouble = Double.parseDouble(strings.get(0)) / Double.parseDouble(strings.get(1));
                // The value is formatted to two decimals and then parsed back, so the Double
                // handed to doubleTrans is already rounded.
                String str = String.format("%.2f", aDouble);
                Double temp = Double.parseDouble(str);
                value = CommonUtils.doubleTrans(temp) + "mm";
            } else
                value = tag + "mm";
        }
        return value;
    }

    /**
     * 格式化曝光补偿
     */
    public static String formatExposureBiasValue(String exposurebiasvalue) {
        // The same two-part division as formatFocalLength, with " EV" appended; when there is no
        // match, "0 EV" becomes "0" and any other input is returned unchanged.
        List<String> strings = RegexUtil.matchExposurebiasvalue(exposurebiasvalue);
        if (Detect.isValid(strings)) {
            Double aDouble = Double.parseDouble(strings.get(0)) / Double.parseDouble(strings.get(1));
            String str = String.format("%.2f", aDouble);
            Double temp = Double.parseDouble(str);
            exposurebiasvalue = CommonUtils.doubleTrans(temp) + " EV";
        } else if ("0 EV".equals(exposurebiasvalue)) {
            exposurebiasvalue = "0";
        }
        return exposurebiasvalue;
    }

    /**
     * 曝光时间
     */
    public static String formatExposureTime(ExifInterface exifInterface) {
        // Picks a denominator by magnitude and rounds the numerator to it, so fractions are not
        // reduced: 0.004 (1/250) gives "4/1000s", 0.0005 gives "5/10000s", and 1/60 (about 0.0167)
        // gives round(1.667) = 2, so "2/100s". Values of 0.1 or more are shown in seconds.
        String value = "";
        if (exifInterface != null && Detect.isValid(exifInterface.getAttribute("ExposureTime"))) {
            String tag = exifInterface.getAttribute("ExposureTime");
            Double aDouble = Double.parseDouble(tag);
            if (aDouble < 0.001)
                value = Math.round(aDouble * 10000) + "/10000s";
            else if (aDouble < 0.01)
                value = Math.round(aDouble * 1000) + "/1000s";
            else if (aDouble < 0.1)
                value = Math.round(aDouble * 100) + "/100s";
            else
                value = CommonUtils.doubleTrans(aDouble) + "s";
        }
        return value;
    }


    /**
     * 复制exif信息
     */
    public static void copyExifInfo(String newPath,String oldPath){
        // Copies every tag of oldPath onto the tags already read from newPath, so tags found only
        // in the new file are kept and tags with the same id are replaced. Orientation is written
        // as 1, the EXIF code for normal, so viewers apply no further rotation to newPath. Nothing
        // is written when oldPath has no tags, and any exception is only printed.
        try {
            it.sephiroth.android.library.exif2.ExifInterface oldExif = new it.sephiroth.android.library.exif2.ExifInterface();
            oldExif.readExif(oldPath, it.sephiroth.android.library.exif2.ExifInterface.Options.OPTION_ALL);
            List<ExifTag> oldTags = oldExif.getAllTags();
            it.sephiroth.android.library.exif2.ExifInterface newExif = new it.sephiroth.android.library.exif2.ExifInterface();
            newExif.readExif(newPath, it.sephiroth.android.library.exif2.ExifInterface.Options.OPTION_ALL);
            if (Detect.isValid(oldTags)) {
                for (ExifTag exifTag : oldTags) {
                    if (exifTag.getTagId() == it.sephiroth.android.library.exif2.ExifInterface.TAG_ORIENTATION)
                        exifTag.setValue(1);
                    newExif.setTag(exifTag);
                }
                newExif.writeExif(newPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 光圈
     */
    public static String formatAperture(ExifInterface exifInterface) {
        String value = "";
        if (exifInterface != null && Detect.isValid(exifInterface.getAttribute("FNumber"))) {
            String tag = exifInterface.getAttribute("FNumber");
            // The FNumber string is used as it is, after "f/".
            value = "f/" + tag;
        }
        return value;
    }

    /**
     * Copies a tag only when the old value passes Detect.isValid. With Android's ExifInterface,
     * setAttribute changes only the in-memory copy, so the caller must call saveAttributes on
     * newExif for it to reach the file.
     */
    public static void copyExifTag(ExifInterface newExif, ExifInterface oldExif, String tag) {
        if (newExif != null && oldExif != null && Detect.isValid(oldExif
                .getAttribute(tag))){
            newExif.setAttribute(tag, oldExif.getAttribute(tag));
        }
    }

    /**
     * Decodes a file path with a sample size taken from the larger of the two side ratios. For
     * example, with 1280x1280 and a 3000x2000 photo the ratios are 2.34 and 1.56, so the sample is
     * 2 and the output is 1500x1000.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqW,
                                                         int reqH) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize

        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        // If the sum of the sides exceeds the target sum, at least one ratio is above 1, so the
        // rounded sample is at least 1; an unreadable file gives -1 bounds and skips this block.
        if(actualWidth + actualHeight > reqW + reqH) {

            float widthRatio = actualWidth / (float) reqW;
            float heightRatio = actualHeight / (float) reqH;

            float effectiveRation = widthRatio > heightRatio ? widthRatio : heightRatio;
            // The decoder rounds inSampleSize down to a power of two, so a rounded 3 would act as
            // 2. Forcing 4 for ratios strictly between 3 and 4 keeps the output within the target:
            // 4000x3000 into 1280x1280 has a ratio of 3.125 and decodes at 1000x750.
            if(effectiveRation > 3 && effectiveRation < 4)
                options.inSampleSize = 4;
            else
                options.inSampleSize = Math.round(effectiveRation);
        }

        // Decode bitmap with inSampleSize set
        Bitmap src;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inTempStorage = new byte[32 * 1024]; //32K的临时解码缓冲区

        try {
            src = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
            return null;
        }
        // After the full decode, options.outWidth and outHeight hold the sampled size, not the
        // original.
        Debug.i("原始尺寸:"+actualWidth+"*"+actualHeight+",options.inSampleSize:"+options.inSampleSize+",输出尺寸："+options.outWidth+"*"+options.outHeight);
        return src;
    }


    /**
     * options must already hold bounds from a bounds-only decode. The sample grows only when both
     * sides exceed the request: 4000x3000 into 1280x1280 gives max(3, 2) = 3, while 4000x1000
     * gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    /**
     * 获取图片真实尺寸
     */
    public static int[] getImageSize(String imageUrl) {
        // Returns null for a null path; an unreadable file gives -1 for both entries.
        int[] size = null;
        if(imageUrl == null){

        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUrl, options);
            size = new int[2];
            int orientation = getImageOrientation(imageUrl);
            // For 90 and 270 degrees, width and height are swapped so that the size is that of the
            // upright image.
            if(orientation == 90 || orientation == 270){
                size[0] = options.outHeight;
                size[1] = options.outWidth;
            }else{
                size[0] = options.outWidth;
                size[1] = options.outHeight;
            }
        }
        return size;
    }

    public static String getPictureName() {
        // The name is built from the current time with a pattern that has second resolution.
        return CommonUtils.getDateFromString(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
    }

    public static String getVideoName(){
        return CommonUtils.getDateFromString(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".mp4";
    }

    /**
     * Decodes at the largest power-of-two sample that still leaves the image bigger than the
     * target, then rotates and scales. For example, 4000x3000 into 1280x1280 with inverse false is
     * still too big at scales 1 and 2 but not at 4, so it is decoded at scale 2 (2000x1500), then
     * fitted to 1280x960. With inverse true it is scaled to a height of 1280 (1707 wide) and
     * centre-cropped to 1280x1280.
     */
    public static Bitmap loadResizedImage(String mSource, int mOutputWidth,
                                          int mOutputHeight, boolean mInverseOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSource, options);
        int scale = 1;
        while (checkSize(options.outWidth / scale
                        > mOutputWidth,
                options.outHeight / scale
                        > mOutputHeight, mInverseOrientation)) {
            scale <<= 1;
        }
        Debug.i("decodeFile:"+options.outWidth+"*"+options.outHeight);
        // The loop stops one doubling past the last scale that was still too big, so the scale is
        // halved back.
        scale >>= 1;
        // If the loop never ran, scale becomes 0 after the shift, so the image is decoded at full
        // size; an unreadable file also ends here, and the decode then returns null.
        if (scale < 1) scale = 1;
        Bitmap rst = null;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        options2.inPurgeable = true;
        options2.inTempStorage = new byte[32 * 1024]; //32K的临时解码缓冲区

        try {
            rst = BitmapFactory.decodeFile(mSource,
                    options2);
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
            return null;
        }
        if (rst == null) return null;
        Debug.i("->"+rst.getWidth()+"*"+rst.getHeight());
        // rotateImage and scaleBitmap may recycle their input, so rst is reassigned each time and
        // the older reference is not used again.
        rst = rotateImage(rst, mSource);
        Debug.i("after rotateImage:"+rst.getWidth()+"*"+rst.getHeight());
        rst = scaleBitmap(rst,
                mOutputWidth,
                mOutputHeight,
                mInverseOrientation);
        Debug.i("after scaleBitmap:"+rst.getWidth()+"*"+rst.getHeight());
        return rst;
    }

    /**
     * With requireBoth, the image counts as too big only while both sides exceed the target;
     * otherwise either side is enough.
     */
    public static boolean checkSize(boolean widthBigger, boolean heightBigger, boolean requireBoth) {
        if (requireBoth) {
            return widthBigger && heightBigger;
        } else {
            return widthBigger || heightBigger;
        }
    }

    /**
     * Returns null for null input. When a rotation is needed, src is recycled and the rotated copy
     * is returned; if memory runs out, the unrotated src is returned and stays valid.
     */
    public static Bitmap rotateImage(Bitmap src, String sourceUrl) {
        Bitmap bitmap = src;
        if (src == null) return null;
        int ori = 0;
        try {
            ori = getImageOrientation(sourceUrl);
            if (ori != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(ori);
                bitmap = Bitmap.createBitmap(
                        src, 0, 0,
                        src.getWidth(), src.getHeight(),
                        matrix, true);
                src.recycle();
            }
        } catch (OutOfMemoryError memoryError){
            memoryError.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; a missing tag, an unreadable file and the
     * mirrored or transposed codes all give 0.
     */
    public static int getImageOrientation(String url) {
        int ori;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(url);
        } catch (IOException e) {
        }
        if (exif == null) return 0;
        switch (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                ori = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                ori = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ori = 270;
                break;
            default:
                ori = 0;
        }
        return ori;
    }


    /**
     * Scales src by getScaleSize; with inverse, it then crops the centre to exactly width by
     * height. Each replaced bitmap is recycled, and on an OutOfMemoryError the bitmap from the
     * last successful step is returned.
     */
    public static Bitmap scaleBitmap(Bitmap src,
                                     int width, int height,
                                     boolean inverse) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] size = getScaleSize(w, h, width, height, inverse);
        Bitmap scale = null;
        try {
            scale = Bitmap.createScaledBitmap(
                    src, size[0], size[1], true);
        } catch (OutOfMemoryError memoryError){
            memoryError.printStackTrace();
            return src;
        }
        // createScaledBitmap can return src itself when the size is unchanged, so src is recycled
        // only when a new bitmap was made.
        if (scale != src) {
            src.recycle();
            src = scale;
            System.gc();
        }
        if (inverse) {
            // With cover scaling, one side matches the target and the other overshoots, so half of
            // each overshoot is cut from each edge: a 1707x1280 image with a target of 1280x1280
            // has xOff 427 and is cropped from x 213, 1280 wide.
            int xOff = size[0] - width;
            int yOff = size[1] - height;
            try {
                Bitmap crop = Bitmap.createBitmap(
                        src, xOff / 2, yOff / 2,
                        size[0] - xOff, size[1] - yOff);
                if (crop != src) {
                    src.recycle();
                    src = crop;
                }
            } catch (OutOfMemoryError memoryError){
                memoryError.printStackTrace();
            }
        }
        return src;
    }

    /**
     * 按目标尺寸计算缩放后的宽高；inverse为true时按覆盖目标区域缩放（用于居中裁剪），否则按完整放入目标区域缩放
     */
    private static int[] getScaleSize(int w, int h,
                                      int width, int height, boolean inverse) {
        // The ratios say how far each side exceeds the target. For 3000x2000 into 1000x1000 they
        // are 3 and 2: fitting (inverse false) scales the width to 1000 and gives 1000x667, while
        // covering (inverse true) scales the height to 1000 and gives 1500x1000.
        float widthR = w / ((float)width);
        float heightR = h / (float)height;
        boolean selected = inverse ? widthR > heightR : widthR < heightR;
        float newWidth;
        float newHeight;
        if (selected) {
            newHeight = height;
            newWidth = newHeight / h * w;
        } else {
            newWidth = width;
            newHeight = newWidth / w * h;
        }
        return new int[] {Math.round(newWidth), Math.round(newHeight)};
    }

    /**
     * Replaces a bitmap with an immutable RGB_565 copy and recycles the original. A null bitmap,
     * or one whose getConfig returns null, is returned as it is; the immutable result cannot be
     * used as a Canvas target.
     */
    public static Bitmap recycleBitmap(Bitmap oldBmp){
        Bitmap result = oldBmp;
        if (null != oldBmp &&
                null != oldBmp.getConfig()){
            result =  oldBmp.copy(Bitmap.Config.RGB_565, false);
            oldBmp.recycle();
        }
        return result;
    }

    /**
     * Draws the photo onto a new RGB_565 bitmap of the same size, adds the watermark drawable and
     * the caption text, and returns an immutable copy. The input bitmap is not recycled here; if
     * the new bitmap cannot be allocated, the input is returned unchanged.
     */
    public static Bitmap watermarkBitmap(Bitmap bitmap, String user,
                                         Context context) {
        Bitmap result = bitmap;
        if (bitmap == null) return null;
        Bitmap mark = BitmapFactory.
                decodeResource(context.getResources(), R.drawable.place_water_mark);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBmp = null;
        try {
             newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError memoryError){
            memoryError.printStackTrace();
            return bitmap;
        }
        Canvas cv = new Canvas(newBmp);
        cv.drawBitmap(bitmap, 0, 0, null);
        if (mark != null) {
            int ww = mark.getWidth();
            int wh = mark.getHeight();
            Rect src = new Rect(), dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = w;
            src.bottom = h;
            // src and dst have the same width and height, so the mark is drawn unscaled with its
            // top-left corner at (16, h - wh - 16), which leaves a 16-pixel margin from the left
            // and bottom edges.
            dst.left = 16;
            dst.top = h - wh - 16;
            dst.right = dst.left + src.right;
            dst.bottom = dst.top + src.bottom;
            Debug.i("(" + dst.left + "," + dst.top + ")(" + dst.right + ","
                    + dst.bottom + ")");
            cv.drawBitmap(mark, src, dst, null);
        }
        if (user != null) {
            TextPaint tp = new TextPaint();
            tp.setColor(Color.WHITE);
            // Text size and positions are in fixed pixels, so the caption does not scale with the
            // photo's resolution.
            tp.setTextSize(14);
            tp.setAntiAlias(true);
            cv.drawText("by " + user, 54, h - 34, tp);
            cv.drawText("Place", 54, h - 18, tp);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        mark.recycle();
        //回收旧的bitmap
        result = recycleBitmap(newBmp);
        return result;
    }



    /**
     * Returns the input unchanged when it is null or there are no labels. Otherwise each label
     * view is drawn at its percentage position, the input is recycled, and an immutable copy is
     * returned.
     */
    public static Bitmap waterTagBitmap(Bitmap bitmap, List<LabelView> labelViews) {
        Bitmap result = bitmap;
        if (bitmap == null
                || !Detect.isValid(labelViews)) return result;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBmp = null;
        try {
            newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError memoryError){
            memoryError.printStackTrace();
            return bitmap;
        }
        Canvas cv = new Canvas(newBmp);
        cv.drawBitmap(bitmap, 0, 0, null);
        for (LabelView labelView : labelViews) {
            Bitmap mark = getViewBitmap(labelView);
            if (mark != null) {
                double[] locations = labelView.getPercentLocation();
                int[] labelOffset = labelView.getOffset();
                Rect src = new Rect(), dst = new Rect();
                src.left = 0;
                src.top = 0;
                src.right = w;
                src.bottom = h;
                // The position is the fraction times the image size, minus the label's offset: for
                // (0.5, 0.25) on a 1000x800 image with an offset of (20, 10), the label's top-left
                // is at (480, 190).
                dst.left = (int)(locations[0] * w) - labelOffset[0];
                dst.top = (int)(locations[1] * h) - labelOffset[1];
                dst.right = dst.left + src.right;
                dst.bottom = dst.top + src.bottom;
                Debug.i("(" + dst.left + "," + dst.top + ")(" + dst.right + ","
                        + dst.bottom + "),location:"+locations[0]+","+locations[1]);
                cv.drawBitmap(mark, src, dst, null);
                mark.recycle();
            }
        }
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        bitmap.recycle();
        //回收旧的bitmap
        result = recycleBitmap(newBmp);
        return result;
    }


    /**
     * onCompleted is called on the worker thread started by getBitmapFromVideo, not on the main
     * thread, so UI work must be posted back.
     */
    public interface BitmapFromVideoCallback{
        void onCompleted(Bitmap bitmap);
    }

    public static void getBitmapFromVideo(final String dataPath, final long time,
                                          final BitmapFromVideoCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = MyVideoThumbLoader.createVideoThumbnail(dataPath, time);
                // When no thumbnail is produced, the callback is never called, so the caller gets
                // no notice of the failure.
                if(callback != null && bitmap != null){
                    callback.onCompleted(bitmap);
                }
            }
        }).start();
    }

    /**
     * 将View绘制为Bitmap
     */
    public static Bitmap getViewBitmap(View addViewContent) {
        // A view that is not shown may have no size, so it is measured unconstrained and laid out
        // at its measured size before the drawing cache is built. Returns null when there is no
        // cache, and otherwise a bitmap made from the cache, which the view itself owns; caching
        // stays enabled afterwards.
        addViewContent.setDrawingCacheEnabled(true);
        if (!addViewContent.isShown()){
            addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        }
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        if (cacheBitmap == null) {
            return null;

        }

        return Bitmap.createBitmap(cacheBitmap);
    }
}
