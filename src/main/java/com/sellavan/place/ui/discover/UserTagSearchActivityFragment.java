/*
 * Tag search for users: supplies a SearchUserTagChooseFragment as the search content and the user
 * tab label, and passes lazy view creation straight to the superclass.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellavan.place.R;

public class UserTagSearchActivityFragment extends AbstractTagSearchFragment{
	@Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
	    super.onCreateViewLazy(savedInstanceState);
    }
	@Override
	public Fragment initFragment() {
		return new SearchUserTagChooseFragment();
	}
	
	@Override
	public String getTabName() {
		return getString(R.string.tab_user);
	}
}
