/*
 * Hosts TagSearchActivityFragment in the generic fragment layout, with a white status bar.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

/**
 * 标签搜索
 */
public class TagSearchActivity extends BaseActivity {

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the colour is already in place when the base activity's
        // onCreate runs.
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        fragment = new TagSearchActivityFragment();
        // Each onCreate adds a new fragment instance with replace.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }
}
