/*
 * Shows the splash layout full screen for one second, then opens the home screen when a saved
 * login token is valid and the guide screen otherwise; going home also starts the push service
 * first. The choice is made in init and carried as a delayed Handler message, which onDestroy
 * removes, so leaving early opens nothing.
 */
package com.sellavan.place.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.Keeper;

public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 1000;

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        init();
    }

    /**
     * Handles messages on the main thread that created this activity; an unknown code just
     * finishes the splash.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                default:
                    break;
            }
            finish();
            super.handleMessage(msg);
        }
    };

    /**
     * 跳转到主页面
     */
    private void goHome() {
        LocationApplication.startPushService();
        IntentConst.startHome(this);
        finish();
    }

    /**
     * 跳转到新手引导页面
     */
    private void goGuide() {
        IntentConst.startGuide(SplashActivity.this);
        finish();
    }

    private void init() {
        // 已保存登录token时进入主页面，否则进入引导页面
        if (Detect.isValid(Keeper.readToken())) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
