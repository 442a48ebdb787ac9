/*
 * Persists the signed-in user's profile, posting settings and photo-capture scratch data in one
 * private SharedPreferences file, through static keep/read pairs that share one key per value.
 * init must run before any other method, since every method goes through the static sp field,
 * which starts null. Writes are committed synchronously with commit(). Readers return fixed
 * defaults when a key is absent. The tag history is one comma-joined string, kept to
 * MAX_HISTORY_TAG names with the most recent first.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Keeper {

    private static final String TAG = "keeper";
    private static SharedPreferences sp = null;

    /**
     * This is the most tag names the history string ever holds after keepTagList.
     */
    private static final int MAX_HISTORY_TAG = 20;

    public static void init(Context c) {
        // MODE_PRIVATE limits the file to this app. Calling init again rebinds sp to the same
        // file.
        sp = c.getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }

    public static void keepUserId(long userId) {
        sp.edit().putLong("user_id", userId).commit();
    }

    public static long getUserId() {
        // When no id has been kept, this returns -1.
        return sp.getLong("user_id", -1);
    }

    public static void keepToken(String token) {
        sp.edit().putString("token", token).commit();
    }

    public static String readToken() {
        return sp.getString("token", "");
    }

    public static void keepNick(String nick) {
        sp.edit().putString("nick", nick).commit();
    }

    public static String readNick() {
        return sp.getString("nick", "");
    }

    public static void keepAvatar(String av) {
        sp.edit().putString("avatar", av).commit();
    }

    public static void keepDescription(String desc) {
        sp.edit().putString("description", desc).commit();
    }

    public static String readDescription() {
        return sp.getString("description", "");
    }

    public static String readAvatar() {
        return sp.getString("avatar", "");
    }

    public static void keepEmail(String email) {
        sp.edit().putString("email", email).commit();
    }

    public static String readEmail() {
        return sp.getString("email", "");
    }

    public static void keepSavePhoto(boolean savePhoto) {
        sp.edit().putBoolean("savePhoto", savePhoto).commit();
    }

    /**
     * 
     * @return default value true;
     */
    public static boolean readSavePhoto() {
        // Photos are saved by default until keepSavePhoto(false) is stored.
        return sp.getBoolean("savePhoto", true);
    }

    /** 默认值 true */
    public static void keepSaveTag(boolean saveTag) {
        sp.edit().putBoolean("saveTag", saveTag).commit();
    }

    /**
     * 
     * @return default value true
     */
    public static boolean readSaveTag() {
        return sp.getBoolean("saveTag", true);
    }

    /** 默认不同步 */
    public static void keepSyncQzone(boolean flag) {
        sp.edit().putBoolean("syncQzone", flag).commit();
    }

    public static boolean readSyncQzone() {
        // All three sync flags default to false.
        return sp.getBoolean("syncQzone", false);
    }

    public static void keepSyncWechat(boolean flag) {
        sp.edit().putBoolean("syncWechat", flag).commit();
    }

    public static boolean readSyncWechat() {
        return sp.getBoolean("syncWechat", false);
    }

    public static void keepSyncSina(boolean flag) {
        sp.edit().putBoolean("syncSina", flag).commit();
    }

    public static boolean readSyncSina() {
        return sp.getBoolean("syncSina", false);
    }

    public static void keepIgnoreVersion(String version) {
        sp.edit().putString("ignoreVersion", version).commit();
    }

    public static String readIgnoreVersion() {
        return sp.getString("ignoreVersion", "");
    }

    public static void keepAuthType(int type) {
        sp.edit().putInt("authType", type).commit();
    }

    public static int readAuthType() {
        // The auth type defaults to 0 when it has never been kept.
        return sp.getInt("authType", 0);
    }

    public static void keepPhotoPath(String path) {
        sp.edit().putString("photoPath", path).commit();
    }

    public static String readPhotoPath() {
        return sp.getString("photoPath", "");
    }

    public static void keepPhotoTag(String tag) {
        sp.edit().putString("photoTag", tag).commit();
    }

    public static String readPhotoTag() {
        return sp.getString("photoTag", "");
    }

    public static void keepPhotoPoi(long id, String name, String location) {
        // Each value is committed separately, so the three writes are not atomic.
        sp.edit().putLong("poiId", id).commit();
        sp.edit().putString("poiName", name).commit();
        // The key is spelled "poiLoction" in every place here: this writer, readPoi and
        // clearTakePhotoTmp. A change must keep all three in step.
        sp.edit().putString("poiLoction", location).commit();
    }

    public static Poi readPoi() {
        // A Poi is built only when the stored id is positive. After clearTakePhotoTmp, or before
        // any keepPhotoPoi call, the default of -1 yields null.
        return sp.getLong("poiId", -1) > 0 ? new Poi(sp.getLong("poiId", -1), sp.getString("poiName", ""), sp
                .getString("poiLoction", ""))
                : null;
    }

    public static void keepTagList(PostTaskParam postTaskParam) {

        if (postTaskParam != null) {

            // This gathers the names of every type-1 tag item across all photo tasks of the post.
            // Other tag types are skipped.
            List<String> tags = new ArrayList<String>();
            for (PhotoTask task : postTaskParam.getPhotoTaskList()) {
                if (Detect.isValid(task.getTagItems())) {
                    for (TagItem tagItem : task.getTagItems()) {
                        if (tagItem.getTagType() == 1) {
                            tags.add(tagItem.getTagName());
                        }
                    }
                }
            }

            if (Detect.isValid(tags)) {
                List<String> historyTags = readTagList();
                for (String tag : tags) {
                    // Each new tag is moved to the front, so the history holds no duplicates. For
                    // example, with history [a, b] and new tags [c, a], c gives [c, a, b], then a
                    // is removed and reinserted to give [a, c, b].
                    if (historyTags.contains(tag)) {
                        historyTags.remove(tag);
                    }
                    historyTags.add(0, tag);
                    // Each step adds at most one name, so removing one entry from the end keeps
                    // the size at 20 or less.
                    if (historyTags.size() > MAX_HISTORY_TAG) {
                        historyTags.remove(historyTags.size() - 1);
                    }
                }

                // Names are joined with commas in their current order, which is the format
                // readTagList splits on.
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < historyTags.size(); i++) {
                    if (i != 0) {
                        result.append(",");
                    }
                    result.append(historyTags.get(i));
                }
                // Nothing is written when no type-1 tag was found, so the stored history stays as
                // it was.
                sp.edit().putString("history_tag", result.toString()).commit();
            }
        }
    }

    public static List<String> readTagList() {
        List<String> result = new ArrayList<String>();
        // When no history is stored, this returns an empty list. The list is always a new,
        // modifiable ArrayList, which keepTagList relies on when it edits the result.
        String str = sp.getString("history_tag", "");
        if (Detect.isValid(str)) {
            String[] tag = str.split(",");
            result.addAll(Arrays.asList(tag));
        }
        return result;
    }

    /**
     * clear the temporary tag and poi kept while taking a photo
     */
    public static void clearTakePhotoTmp() {
        // Only the photo tag and the three POI keys are removed. Photo path, tag history and user
        // data remain.
        sp.edit().remove("photoTag").commit();
        sp.edit().remove("poiId").commit();
        sp.edit().remove("poiName").commit();
        sp.edit().remove("poiLoction").commit();
    }

}
