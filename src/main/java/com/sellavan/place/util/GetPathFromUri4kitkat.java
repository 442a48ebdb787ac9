/*
 * Resolves a Uri to a file system path, using the application context. The checks run in order:
 * file Uris, whose path is used directly; document Uris from the external storage, downloads and
 * media providers; then any other content Uri, which is queried for its _data column. Each
 * provider branch turns the document id into a path or a content Uri, and getDataColumn runs the
 * query. Anything that cannot be resolved gives null.
 */
package com.sellavan.place.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.sellavan.place.LocationApplication;

/**
 * Turns a file, media or document Uri (KitKat's document providers included) into a file path.
 */
public class GetPathFromUri4kitkat {

	/**
	 * Returns null when the Uri names no local file.
	 */
	public static String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		Context context = LocationApplication.getContext();
		// File Uris already carry the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids here have the form type:id, so split[0] is the type and split[1] is the
			// rest.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// e.g. "primary:DCIM/a.jpg"
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					// split[1] is appended to the external storage root; ids on any other volume
					// reach the return null below.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					// Download document ids are numeric; a non-numeric id throws and gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				// e.g. "image:42"
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The _id=? selection with split[1] as its argument finds that row in the chosen
				// media table; an unknown type gives null.
				return contentUri == null ? null : getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Reached only for non-document Uris; such a content Uri is queried directly.
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * The _data column (the file path) of the first row the query gives, or null.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// Any failure of the query, such as a provider with no _data column
			// (getColumnIndexOrThrow throws), is logged and treated as having no path.
			Debug.e("GetPathFromUri4kitkat", "query failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				// Closed in finally on every path, the early return included.
				cursor.close();
			}
		}
		return null;
	}
}
