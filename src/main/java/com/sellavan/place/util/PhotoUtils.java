/*
 * Drives photo capture for an activity: an action sheet offers camera or album, the camera is
 * launched to write into a file, and the result callback passes that file onward. The stored photo
 * path in Keeper is the shared state. showTakePhotoActionSheet clears it, takePhoto writes it and
 * the result handlers read it back. So takePhoto must come before a result handler, and both must
 * use the same request code. Album picks and capture failures go to the photo picker.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

public class PhotoUtils {

    private static final String TAG = "PhotoUtils";
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照Request
    /**
     * The activity itself is passed as the sheet's listener, so the sheet only shows if it
     * implements ActionSheetListener. Otherwise nothing appears, but the temporary photo state is
     * still cleared.
     */
    public static void showTakePhotoActionSheet(FragmentActivity activity) {
        Keeper.clearTakePhotoTmp();
        if (activity instanceof ActionSheet.ActionSheetListener) {
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setCancelButtonTitle(activity.getString(R.string.menu_cancel))
                    .setOtherButtonTitles(activity.getString(R.string.menu_photo), activity.getString(R.string.menu_fromalbum))
                    .setCancelableOnTouchOutside(true)
                    .setListener((ActionSheet.ActionSheetListener) activity).show();
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image to the given file rather than return it
     * in the result Intent. The path is stored before launch so the result callback can find it.
     */
    public static void takePhoto(Activity context) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (CommonUtils.hasSdcard()) {
            Keeper.keepPhotoPath(CommonUtils.getCameraPath(context, ImageUtils.getPictureName()));

            // If the camera path is not valid, a path from getPhotoSavePath replaces it and Bugly
            // is told of the case. The Intent uses whichever path was stored last.
            if (!Detect.isValid(Keeper.readPhotoPath())) {
                Keeper.keepPhotoPath(CommonUtils.getPhotoSavePath(ImageUtils.getPictureName()).getPath());
                BuglyLog.e(TAG, "filePath is null! " + "try another path:" + Keeper.readPhotoPath());
                CrashReport.postCatchedException(new Exception("filePath is null"));
            }

            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Keeper.readPhotoPath())));
            context.startActivityForResult(intentCamera, PHOTO_REQUEST_CAMERA);
        } else {
            CommonUtils.makeText(context.getString(R.string.WARN_NO_SDCARD));
        }
    }

    /**
     * Other request codes and cancelled results are ignored, and data is unused because the image
     * sits at the stored path. A valid path goes to the photo handler and the media scanner so the
     * gallery lists it. Otherwise the failure is reported and the picker opens instead.
     */
    public static void onTakePhotoResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = new ArrayList<>();
            list.add(Keeper.readPhotoPath());
            if (Detect.isValid(Keeper.readPhotoPath()) && Detect.isValid(list)) {
                IntentConst.startPhotoHandler(context, list);
                MediaScannerConnection.scanFile(context, new String[]{Keeper.readPhotoPath()}, null, null);
            } else {
                BuglyLog.e(TAG, "filePath is null!");
                CrashReport.postCatchedException(new Exception("filePath is null"));

                IntentConst.startPhotoPick(context);
            }
        }
    }

    /**
     * Behaves step for step like onTakePhotoResult.
     */
    public static void onTakePhotoWithTagResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = new ArrayList<>();
            list.add(Keeper.readPhotoPath());
            if (Detect.isValid(Keeper.readPhotoPath()) && Detect.isValid(list)) {
                IntentConst.startPhotoHandler(context, list);
                MediaScannerConnection.scanFile(context, new String[]{Keeper.readPhotoPath()}, null, null);
            } else {
                BuglyLog.e(TAG, "filePath is null!");
                CrashReport.postCatchedException(new Exception("filePath is null"));
                IntentConst.startPhotoPick(context);
            }
        }
    }

    public static void fromAlbum(Context context) {
        IntentConst.startPhotoPick(context);
    }

}
