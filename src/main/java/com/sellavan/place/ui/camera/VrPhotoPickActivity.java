/*
 * Narrows the inherited photo picker to VR images: each MediaStore query here keeps only JPEG and
 * PNG rows that also pass the inherited isVrPhoto check on the cursor's current row. getImages
 * groups matching images into folders on a background thread and signals the inherited mHandler
 * when done. getAllImagesByFolder and getLatestImagePaths supply the images of one folder or the
 * most recent ones. onClickDone sends the single selected image on to posting as a panorama, with
 * folder and selection state held in the parent class fields mImageFloders, mDirPaths and
 * mAdapter.
 */
package com.sellavan.place.ui.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sellavan.place.R;
import com.sellavan.place.entity.ImageFile;
import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VrPhotoPickActivity extends PhotoPickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns at most num VR images, newest first, as ImageFile entries; the result is null when
     * the query fails or matches nothing, and an empty list when rows exist but none pass
     * isVrPhoto.
     */
    @Override
    protected ArrayList<ImageFile> getLatestImagePaths(int num) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_DATA = MediaStore.Images.ImageColumns.DATA;
        String key_WIDTH = MediaStore.Images.ImageColumns.WIDTH;
        String key_HEIGHT = MediaStore.Images.ImageColumns.HEIGHT;
        ContentResolver mContentResolver = getContentResolver();
        // Sorted ascending by modification date, so moveToLast lands on the newest image and
        // moveToPrevious steps back in time; column 0 is DATA because it comes first in the
        // projection.
        Cursor cursor = mContentResolver.query(mImageUri, new String[] { key_DATA, key_WIDTH, key_HEIGHT },
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?", new String[] { "image/jpg",
                        "image/jpeg", "image/png" }, MediaStore.Images.ImageColumns.DATE_MODIFIED);

        ArrayList<ImageFile> paths = null;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                paths = new ArrayList<ImageFile>();
                // The size test runs only after a row has been checked, so with num of 0 the
                // newest row is still examined and up to one image can be returned.
                do {
                    if (isVrPhoto(cursor)) {
                        String path = cursor.getString(0);
                        paths.add(new ImageFile(path, true));
                    }
                } while (paths.size() < num && cursor.moveToPrevious());
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    protected void getImages() {
        // Without mounted external storage there is nothing to scan; the user gets a message and
        // no folders are loaded or signalled.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommonUtils.makeText(getString(R.string.ERROR_NO_PICTURE));
            return;
        }
        // The scan runs off the UI thread and reaches the UI only through the message sent at the
        // end, and only when the query returned a cursor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                // Newest first, so the first image seen for a folder becomes its cover path.
                Cursor mCursor = mContentResolver.query(mImageUri, null, "mime_type=? or mime_type=? or mime_type=?",
                        new String[] { "image/jpeg", "image/png", "image/jpg" }, MediaStore.Images.Media.DATE_MODIFIED
                                + " DESC");

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String dirId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        String dirName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        if (path == null) {
                            continue;
                        }
                        File parentFile = new File(path);
                        if (parentFile == null) {
                            continue;
                        }
                        parentFile = parentFile.getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        if (!isVrPhoto(mCursor)) {
                            continue;
                        }
                        String dir = parentFile.getAbsolutePath();
                        ImageFloder parent = new ImageFloder();
                        parent.setId(dirId);
                        parent.setName(dirName);
                        parent.setDir(dir);
                        // Lookup relies on ImageFloder equality; just before the first real folder
                        // is added to an empty list, a LATEST entry with a fixed count of 100 and
                        // this image as cover is inserted, so it stays at index 0.
                        if (!mImageFloders.contains(parent)) {
                            if (mImageFloders.isEmpty()) {
                                ImageFloder all = new ImageFloder();
                                all.setCount(100);
                                all.setName(ImageFloder.LATEST);
                                all.setFirstImagePath(path);
                                mImageFloders.add(all);
                            }
                            parent.setFirstImagePath(path);
                            mImageFloders.add(parent);
                        } else {
                            // The stored instance is reused so the count below accumulates there
                            // and not on the fresh copy; the LATEST entry is never incremented.
                            parent = mImageFloders.get(mImageFloders.indexOf(parent));
                        }
                        parent.setCount(parent.getCount() + 1);
                    }
                    mCursor.close();

                    mDirPaths = null;

                    // images read
                    mHandler.sendEmptyMessage(272);
                }
            }
        }).start();

    }

    /**
     * Limits the picker to one selection, which is why onClickDone reads only the first selected
     * image.
     */
    @Override
    public int geneMaxPickNum() {
        return 1;
    }

    /**
     * Matches one folder by both bucket id and bucket name, newest first, and stores the
     * DISPLAY_NAME column of each VR row as the ImageFile path.
     */
    @Override
    protected ArrayList<ImageFile> getAllImagesByFolder(ImageFloder item) {
        ArrayList<ImageFile> result = new ArrayList<ImageFile>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();

        Cursor mCursor = mContentResolver.query(mImageUri,
                null,
                "(mime_type=? or mime_type=? or mime_type=?) and bucket_id=? and bucket_display_name=?",
                new String[] { "image/jpeg", "image/png", "image/jpg", item.getId() + "", item.getName() },
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        while (mCursor.moveToNext()) {
            if (!isVrPhoto(mCursor)) {
                continue;
            }
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            result.add(new ImageFile(path, true));
        }
        mCursor.close();
        return result;
    }

    @Override
    public void onClickDone(View v) {
        // Does nothing unless Detect.isValid accepts the selection; the chosen path is wrapped in
        // a PostTaskParam with pano set to 1 before the post screen opens.
        if (Detect.isValid(mAdapter.getmSelectedImage())) {
            List<String> paths = new ArrayList<String>();
            paths.add(mAdapter.getmSelectedImage().get(0).getPath());
            PostTaskParam param = new PostTaskParam(paths);
            param.setPano(1);
            IntentConst.startPhotoPost(this, param);
        }
    }

}
