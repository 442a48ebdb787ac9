/*
 * Adapts the abstract tag search fragment so that it shows a SearchTagChooseFragment as its
 * content, labelled with the tab_tag string.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellavan.place.R;

/**
 * 搜索
 */
public class TagSearchActivityFragment extends AbstractTagSearchFragment {

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Adds nothing beyond the parent's lazy view creation.
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    public Fragment initFragment() {
        return new SearchTagChooseFragment();
    }

    @Override
    public String getTabName() {
        return getString(R.string.tab_tag);
    }
}
