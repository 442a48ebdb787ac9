/*
 * Provides a settings screen with four switches: save photo, and sync to Qzone, WeChat and Sina.
 * Each switch starts from the value Keeper has stored. Each toggle writes its new value back
 * through the matching Keeper method right away, so there is no separate save step. The progress
 * bar is hidden at setup and not shown again by this code. The title layout is looked up only so
 * that it can be passed to gc when the screen is destroyed.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.SlideSwitch;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.Keeper;
import com.tencent.bugly.crashreport.CrashReport;

public class PostSettingActivity extends BaseActivity {
    private static final String TAG = "UserCenterEditActivity";

    private TitleLayout titleLayout;
    private ProgressBar progressBar;
    private SlideSwitch switch_save_photo, switch_sync_qzone,switch_sync_wechat,switch_sync_sina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_setting);

        initUI();
    }

    public void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        titleLayout = (TitleLayout) findViewById(R.id.title_updateuser);

        switch_save_photo = (SlideSwitch) findViewById(R.id.switch_save_photo);
        // The stored value is applied before the listener is attached, so restoring the state
        // cannot reach this listener or write the value back.
        switch_save_photo.setState(Keeper.readSavePhoto());
        switch_save_photo.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Opening the switch stores true and closing it stores false; the other three
                // switches follow the same pattern, each with its own Keeper key.
                Keeper.keepSavePhoto(true);
            }

            @Override
            public void close() {
                Keeper.keepSavePhoto(false);
            }
        });

        switch_sync_qzone = (SlideSwitch) findViewById(R.id.switch_qzone);
        // Same order as above: restore the stored Qzone setting first, then listen for changes.
        switch_sync_qzone.setState(Keeper.readSyncQzone());
        switch_sync_qzone.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                Keeper.keepSyncQzone(true);
            }

            @Override
            public void close() {
                Keeper.keepSyncQzone(false);
            }
        });

        switch_sync_wechat = (SlideSwitch) findViewById(R.id.switch_wechatmoments);
        // Same order for the WeChat setting.
        switch_sync_wechat.setState(Keeper.readSyncWechat());
        switch_sync_wechat.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                Keeper.keepSyncWechat(true);
            }

            @Override
            public void close() {
                Keeper.keepSyncWechat(false);
            }
        });

        switch_sync_sina = (SlideSwitch) findViewById(R.id.switch_sinaweibo);
        // Same order for the Sina setting.
        switch_sync_sina.setState(Keeper.readSyncSina());
        switch_sync_sina.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                Keeper.keepSyncSina(true);
            }

            @Override
            public void close() {
                Keeper.keepSyncSina(false);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gc gets the title layout before its reference is cleared on the next line.
        gc(titleLayout);
        titleLayout = null;
        // The switch references are dropped after destroy; nothing in this class reads them
        // afterwards.
        switch_save_photo = null;
        switch_sync_qzone =null;
        switch_sync_wechat = null;
        switch_sync_sina = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen has its own crash-report scene tag, different from the one the post screens
        // use.
        CrashReport.setUserSceneTag(this,6314);
    }


}
