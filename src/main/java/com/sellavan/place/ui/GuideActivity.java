/*
 * The entry screen for visitors without a saved login. Its two buttons start the login or register
 * screen through IntentConst, and this activity stays open beneath them.
 */
package com.sellavan.place.ui;

import android.os.Bundle;
import android.view.View;

import com.sellavan.place.R;
import com.sellavan.place.util.IntentConst;

/**
 * 引导页: the start screen when no login token is saved. It offers log in, register and the
 * third-party log in of ThirdLoginLayout.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view registered with this listener fall through to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                IntentConst.startLogin(this);
                break;
            case R.id.btn_register:
                IntentConst.startRegister(this);
                break;
            default:
                break;
        }
    }
}
