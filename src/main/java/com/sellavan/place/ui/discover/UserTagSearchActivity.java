/*
 * Hosts UserTagSearchActivityFragment in the activity_fragment layout's container. It sets a white
 * status bar color before the base activity's onCreate runs.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

public class UserTagSearchActivity extends BaseActivity {
    Fragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    statusBarColor = R.color.white;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        fragment = new UserTagSearchActivityFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
	}
}
