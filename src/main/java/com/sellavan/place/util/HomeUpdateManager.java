/*
 * Holds state for checking and downloading an app update: the activity and user id from the
 * constructor, private message codes for download progress and update outcomes, fields for save
 * path, progress and cancel, and preference names for stored update data. The constructor is the
 * only method, and it just stores its two arguments; the other fields keep their defaults.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import java.util.HashMap;

public class HomeUpdateManager {
	/**
	 * Prefix of the app-private data directory on the device.
	 */
	public static final String DATA_URL = "/data/data/";
	
	private Activity mActivity;
	
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 有更新 */
	private static final int UPDATE = 3;
	/* 没有更新 */
	private static final int NO_UPDATE = 4;
	/* 强制更新 */
	private static final int FORCE_UPDATE = 5;
	/**
	 * Package-private and null until something assigns it.
	 */
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	
	private ProgressBar mProgress;
	private Dialog mDownloadDialog; 
	
	/**
	 * Name of the preference store; the keys below name the stored download URL, forced version,
	 * current version and last request time.
	 */
	private static final String PREF_NAME_APP_UPDATE = "PREF_NAME_APP_UPDATE";
    private static final String PREF_KEY_APK_DOWNLOAD_URL = "mobile_apk";
    private static final String PREF_KEY_APK_FORCE_VERSION = "mobile_apk_force_version";
    private static final String PREF_KEY_APK_VERSION = "mobile_apk_version";
    // 最后一次请求检查更新的时间。
    private static final String PREF_KEY_LAST_REQUEST_TIME = "PREF_KEY_LAST_REQUEST_TIME";
    
    private String user_id;
    
	public HomeUpdateManager(Activity activity, String uid){
		mActivity = activity;
		user_id = uid;
	}
	
}
