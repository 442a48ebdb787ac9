// Stand-in for the phone's media provider (MediaStore), which the host (Robolectric) lacks: a small media
// library in SQLite. Installed for every run by com.sellavan.place.TestLocationApplication.
package standin.device;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's media library as the photo and video pickers see it: images and videos the test
 * inserts (path, size, folder, duration) in a small SQLite table, queried with the pickers' own
 * selections, and the scan of one file (the media scanner's, the one an app asks for with a
 * scan-file broadcast, and the one the host makes when an intent hands a file:// output to the
 * camera), which answers with the file's content URI.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the media library for the app being created. */
    public static void install(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaStoreStandIn provider = new MediaStoreStandIn();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context app, Intent intent) {
                provider.scan(intent.getData().getPath());
            }
        }, scanFile, Context.RECEIVER_EXPORTED);
    }

    @Override
    public boolean onCreate() {
        // An in-memory database: the library starts empty each time the provider is installed,
        // unlike the phone's, which keeps its files from run to run.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, width INTEGER, height INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_modified INTEGER, date_added INTEGER, duration INTEGER,"
                + " mini_thumb_magic INTEGER, _size INTEGER, orientation INTEGER)");
        return true;
    }

    private static int mediaType(Uri uri) {
        return uri.getPathSegments().contains("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        builder.appendWhere("media_type=" + mediaType(uri));
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere(" AND _id=" + ContentUris.parseId(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        File dir = new File(path).getParentFile();
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        }
        if (!row.containsKey("bucket_id")) {
            row.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
            row.put("bucket_display_name", dir.getName());
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            // DATE_MODIFIED holds System.nanoTime(), which here only orders rows by when they were
            // filed; MediaStore's column holds seconds since the epoch.
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.nanoTime());
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, scan(arg));
        }
        return out;
    }

    /**
     * The scanner's work on one file: a path the library holds is brought up to date, a new one joins it;
     * an .mp4 is a video, with its length read from its header (none when it holds no MP4), others are images.
     */
    private Uri scan(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.nanoTime());
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        boolean video = path.toLowerCase().endsWith(".mp4");
        Uri library = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (video) {
            try {
                values.put(MediaStore.Video.Media.DURATION,
                        VideoDecoderStandIn.Header.of(Files.readAllBytes(new File(path).toPath()), path).lengthMs);
            } catch (IOException noVideo) {
                // filed without a length, which the video picker leaves out
            }
        }
        try (Cursor row = db.query("files", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
            if (row.moveToFirst()) {
                db.update("files", values, "_id=?", new String[]{row.getString(0)});
                return ContentUris.withAppendedId(library, row.getLong(0));
            }
        }
        values.put(MediaStore.MediaColumns.DATA, path);
        // Every file not ending in .mp4 is filed as image/jpeg, whatever its real format, while
        // the phone's scanner takes the type from the file.
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        return insert(library, values);
    }

    /** Adds a file the test wrote to the library, as the media scanner would. */
    public static Uri add(Context context, File file, String mime, int width, int height, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        if (durationMs > 0) {
            values.put(MediaStore.Video.Media.DURATION, durationMs);
        }
        return context.getContentResolver().insert(mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, while the phone's provider answers a type for its own
        // URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, where the phone's provider removes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates through the resolver change nothing and report 0; only scan, which writes the
        // database directly, brings a row up to date.
        return 0;
    }
}
