// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package sz.itguy.utils;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the WXLikeVideo library's FileUtil: external storage check and file deletion.
 */
public class FileUtil {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes the file at path; false when there is no path or nothing was deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).delete();
    }
}
