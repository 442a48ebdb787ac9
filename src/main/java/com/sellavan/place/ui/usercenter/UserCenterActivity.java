/*
 * Hosts UserCenterFragment, passing the launching intent's userId and nick as fragment arguments,
 * and lets the fragment handle the back key before the activity does.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

public class UserCenterActivity extends BaseActivity {

	UserCenterFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		Bundle bundle = new Bundle();
		fragment = new UserCenterFragment();
		// getLongExtra returns -1 when the intent carries no userId, so the fragment receives -1
		// in that case.
		bundle.putLong("userId", getIntent().getLongExtra("userId", -1));
		bundle.putString("nick", getIntent().getStringExtra("nick"));

		fragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().replace(R.id.usercenter, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result from the fragment consumes the back press; otherwise the default
			// handling runs.
			if (fragment.onKeyDown(keyCode)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
}
