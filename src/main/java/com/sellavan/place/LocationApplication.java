/*
 * Application subclass that, on startup, points the backend and crash reporting at the configured
 * server and derives from the device memory class a cap on how many map screens may stay open.
 * Static state shared by the whole app holds the context, a registration-ordered list of live
 * activities and a per-post map of attached video players. addActivity enforces the map-screen cap
 * by finishing the oldest map activity, and exit finishes every registered activity before ending
 * the process.
 */
package com.sellavan.place;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import com.amap.api.maps2d.MapsInitializer;
import com.baidu.android.pushservice.PushManager;
import com.sellavan.place.service.Utils;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ConstantUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LocationApplication extends Application {
    private static final String TAG = "LocationApplication";

    // context对象，便于取用
    private static Context context;
    /**
     * Kept in registration order, so index 0 is the earliest live activity and the first map
     * activity found is the oldest; entries leave only through removeActivity.
     */
    private static List<Activity> activityList = new LinkedList<Activity>();

    private static HashMap<Long, VideoPlayLayout> videoPlayLayoutHashMap = new HashMap<>();

    // 定义Application实例，单例模式
    private static LocationApplication instance;
    //当前平台最大内存
    private static int maxMemory = 32;
    //当前平台最多可加载地图数量
    private static int maxMapLoad = 5;

    /**
     * Count of registered map activities, raised in addActivity, lowered in removeActivity and
     * compared against maxMapLoad.
     */
    static int mapActivityLoad = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取context对象
        context = getApplicationContext();
        // The backend's address is a setting (manifest meta-data server_url); crash reports go there too.
        ConstantUtils.setServerUrl(Utils.getMetaValue(context, "server_url"));
        // Runs after setServerUrl so getUrl builds the crash-report address from the configured
        // server, and both run before initCrashReport.
        CrashReport.setServerUrl(ConstantUtils.getUrl("crashreport"));
        Debug.enable(false);

        Keeper.init(this);
        LoginManager.getInstance();

        instance = this;


        // The third argument is the crash SDK's debug-mode flag, here off.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

        maxMemory = CommonUtils.calculateMemoryClass(context);
        // One map screen per 16 MB of memory class, at least two: 64 MB gives 4, 96 MB gives 6,
        // and 24 MB gives 1, which is raised to 2 below.
        maxMapLoad = maxMemory / 16;
        if (maxMapLoad < 2) {
            maxMapLoad = 2;
        }
        Debug.i("maxMemory:" + maxMemory + "MB,maxMapLoad:" + maxMapLoad);
        MapsInitializer.loadWorldGridMap(true);
    }

    /**
     * 初始化推送Service
     */
    public static void startPushService() {
        try {
            // Tags crash reports with "userId|nick"; any exception here is swallowed so the push
            // service still starts.
            CrashReport.setUserId(LoginManager.getInstance().getUserId() + "|" + LoginManager.getInstance().getNick());
        } catch (Exception e) {
        }
        Debug.i("startPushService");
        PushManager.startWork(context, 0,
                Utils.getMetaValue(context, "api_key"));
    }

    /**
     * 获取程序Context
     */
    public static Context getContext() {
        return context;
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
        Debug.i("onCreate:" + activity.getClass() + ",size: " + getActivitySize());

        // Example with maxMapLoad 2: opening a third map activity makes the count 3, so the oldest
        // registered map activity is finished, and the break closes only that one.
        if (CommonUtils.isMapActivity(activity)) {
            ++mapActivityLoad;
            // 超出可加载地图数量时，关闭最早的地图Activity
            if (mapActivityLoad > maxMapLoad) {
                for (Activity a : activityList) {
                    if (CommonUtils.isMapActivity(a)) {
                        // finish() touches neither the list nor the count here; both drop only
                        // when removeActivity is called for that activity.
                        a.finish();
                        break;
                    }
                }
            }
        }
        CrashReport.putUserData(context, "activityNum", "" + activityList.size());
    }

    public static void removeActivity(Activity activity) {
        if (CommonUtils.isMapActivity(activity)) {
            mapActivityLoad--;
        }
        activityList.remove(activity);
        Debug.i("removeActivity:" + activity.getClass() + ",size: " + getActivitySize());
    }

    /**
     * 应用退出，结束所有的Activity
     */
    public static void exit() {
        LocationApplication.finishAll();
        System.exit(0);
    }

    public static void finishAll() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public static Activity getHomeActivity() {
        // Returns the first HomeActivity in registration order, or null when none is registered or
        // the list fails Detect.isValid.
        if (Detect.isValid(activityList)) {
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i) instanceof HomeActivity) {
                    return activityList.get(i);
                }
            }
        }

        return null;
    }

    public static WindowManager getWindowManager() {
        return (Detect.isValid(activityList) ? activityList.get(0).getWindowManager() : null );
    }

    public static int getActivitySize() {
        return (Detect.isValid(activityList) ? activityList.size() : 0);
    }


    /**
     * 单例模式中获取唯一的Application实例
     */
    public static LocationApplication getInstance() {
        return instance;
    }

    public static int getMaxMemory() {
        return maxMemory;
    }

    /**
     * Changes only the stored value; maxMapLoad was derived once in onCreate and is not
     * recomputed.
     */
    public static void setMaxMemory(int maxMemory) {
        LocationApplication.maxMemory = maxMemory;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static void stopVideoPlay(long postId) {
        // Detaches the stored player for this post and drops the entry, whereas removeVideoPlay
        // drops the entry without detaching it.
        if (videoPlayLayoutHashMap.containsKey(postId)) {
            VideoPlayLayout old = videoPlayLayoutHashMap.get(postId);
            if (old != null) {
                Debug.i("release:" + old);
                old.onDetached();
            }
            videoPlayLayoutHashMap.remove(postId);
        }
    }

    public static void removeVideoPlay(long postId) {
        videoPlayLayoutHashMap.remove(postId);
    }

    public static void addVideoPlay(VideoPlayLayout videoPlayLayout, long postId) {
        VideoPlayLayout old = null;

        if (videoPlayLayoutHashMap.containsKey(postId)) {
            old = videoPlayLayoutHashMap.get(postId);
            // Registering the same instance again does nothing, so a player is never detached in
            // favour of itself.
            if (videoPlayLayout == old) {
                return;
            }
        }

        if (old != null) {
            // A different player already stored for this post is detached before the new one
            // replaces it.
            old.onDetached();
        }

        if (videoPlayLayout != null) {
            videoPlayLayoutHashMap.put(postId, videoPlayLayout);
        }
    }
}
