/*
 * Opens the search screen: sets a white status bar color before the base activity's onCreate runs,
 * then shows the search layout.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

public class SearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }
}
