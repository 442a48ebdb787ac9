/*
 * Base activity that registers each instance with LocationApplication, locks portrait orientation
 * and tints the status bar from KitKat on. A static counter of started activities turns the first
 * start into a foreground event, which resets the badge and posts EventRefreshNotice, and the last
 * stop into a background hook. Subclasses set the status bar through protected fields before
 * onCreate or through the setters afterwards.
 */
package com.sellavan.place.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.util.BadgeUtil;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.SystemBarTintManager;
import com.squareup.picasso.PicassoUtil;

import de.greenrobot.event.EventBus;

/**
 * activity基类,支持沉浸式状态栏
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shared by all subclasses and counts activities between onStart and onStop. When A opens B,
     * B's onStart raises it to 2 before A's onStop lowers it to 1, so neither hook fires.
     */
    private static int startedActivityCount = 0;

    /**
     * Read in onCreate, so a subclass must change it, along with the color and alpha, before
     * super.onCreate.
     */
    protected boolean isAutoSetStatusBar = true;
    protected int statusBarColor =R.color.THEME_COLOR_DARK;
    protected float statuBarAlpha = 1f;
    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationApplication.addActivity(this);
        if (isAutoSetStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initStatusBarTint();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationApplication.removeActivity(this);
        // Replaces the content with an empty layout after deregistering, then requests a
        // collection.
        setContentView(R.layout.empty);
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedActivityCount++;
        if (1 == startedActivityCount) {
            this.applicationDidEnterForeground();
        }
    }


    public void applicationDidEnterForeground() {
        BadgeUtil.resetBadgeCount(getApplicationContext());
        EventBus.getDefault().post(new EventRefreshNotice());
    }

    public void applicationDidEnterBackground() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivityCount--;
        if (0 == startedActivityCount) {
            this.applicationDidEnterBackground();
        }
    }

    public void gc(Object o) {
        CommonUtils.release(o);
    }

    /**
     * Saves nothing and skips super, so the framework keeps no view or fragment state for this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore it clears Picasso's cache and restarts the flow: home when a token is
        // stored, the guide screen otherwise.
        PicassoUtil.clearCache();
        if (Detect.isValid(Keeper.readToken())) {
            IntentConst.startHome(this);
        } else {
            IntentConst.startGuide(this);
        }

    }


    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Also turns tinting off; calling it before super.onCreate keeps initStatusBarTint from
        // running.
        isAutoSetStatusBar = false;
    }

    /**
     * 初始化状态栏颜色
     */
    @SuppressLint("NewApi")
    public void initStatusBarTint() {
        int mode =0;
        // Mode 1 is for faint or light bars, meaning alpha 0.5 or below or a white or transparent
        // color; alpha 0.3 gives 1, while the default alpha 1 with the theme color gives 0.
        if (statuBarAlpha<= 0.5 || statusBarColor == R.color.white ||statusBarColor == R.color.TRANSPARENT ){
            mode = 1;
        }

        if (!CommonUtils.setStatusBarTextColor(this, mode))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setStatusBarColor();
    }


    public int getStatusBarColor() {
        return statusBarColor;
    }

    public float getStatuBarAlpha() {
        return statuBarAlpha;
    }

    /**
     * 设置状态栏颜色
     */
    @SuppressLint("NewApi")
    public void setStatusBarColor() {
        setStatusBarColor(statusBarColor);
    }

    public void setStatusBarColor(int statusColor) {
        // Stored even when tinting is off, so getStatusBarColor returns the last request; the tint
        // manager is created once and then reused.
        statusBarColor=statusColor;
        if (isAutoSetStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(tintManager==null){
                tintManager=new SystemBarTintManager(this);
            }
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusColor);
        }
    }

    /**
     * 设置状态栏透明度
     */
    @SuppressLint("NewApi")
    public void setStatusBarAlpha(float alpha) {
        Debug.i(alpha);
        this.statuBarAlpha=alpha;
        // Applies only once a tint manager exists, that is after setStatusBarColor has run; a
        // value set before onCreate still steers the mode in initStatusBarTint.
        if (isAutoSetStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&& tintManager!=null) {
            tintManager.setStatusBarAlpha(alpha);
        }

    }
}
