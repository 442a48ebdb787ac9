/*
 * Measures and empties the app's cache folders, and deletes the edit files a post leaves.
 * getTotalCacheSize and clearAllCache both cover the internal cache folder and, when external
 * storage is mounted, the external one. The recursive helpers walk folders depth-first, and
 * deleteFile empties a folder through deleteContents before removing the folder itself.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;
import com.squareup.picasso.Clear;

import java.io.File;

/**
 * The app's cache: its cache folders (Picasso's disk cache "picasso-cache" lives in the internal
 * one) and the work files a post leaves behind.
 */
public class CacheManger {

	/**
	 * Size of the internal and external cache folders, e.g. "1.50 MB".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// Counted only when external storage is mounted; a null external folder still adds 0
		// through getFolderSize.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * Empties both cache folders and Picasso's memory cache.
	 */
	public static void clearAllCache(Context context) {
		// Empties the cache folders but keeps the folders themselves.
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
		Clear.clearCache();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children are deleted first because a folder must be empty before delete can succeed;
		// returns false when the file or folder could not be removed.
		deleteContents(file);
		return file.delete();
	}

	/**
	 * Deletes the files made while editing a post's photos (crop, filter and tag images); the
	 * user's originals and videos are left alone.
	 */
	public static void doDelete(PostTaskParam postTaskParam) {
		if (postTaskParam == null || !Detect.isValid(postTaskParam.getPhotoTaskList())) {
			return;
		}
		for (PhotoTask photoTask : postTaskParam.getPhotoTaskList()) {
			for (String path : new String[]{photoTask.getCropPath(), photoTask.getTempPath(), photoTask.getTagPath()}) {
				// Paths equal to the original are skipped, so a work path that points at the
				// user's own photo never deletes it.
				if (Detect.isValid(path) && !path.equals(photoTask.getOriginPath())) {
					deleteFile(new File(path));
				}
			}
		}
	}

	private static void deleteContents(File dir) {
		// A null dir, or a plain file (listFiles gives null), has no contents, so nothing is
		// deleted.
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, whose size is then its length. A folder's size is
		// the sum of its children's sizes; for example, a folder holding files of 10 and 20 bytes
		// gives 30.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}
}
