/*
 * Wraps SearchActivityFragment's pager in an adapter of exactly one page, so a subclass only names
 * the tab and builds the page's fragment. The tab view comes from the tab_top layout and is
 * labelled with getTabName().
 */
package com.sellavan.place.ui.discover;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;

/**
 * The search page with a single tab: the search box and cancel button of SearchActivityFragment
 * over one page, named getTabName() and holding initFragment(). The page fragment reads the
 * search box and returns its choice to the calling activity.
 */
public abstract class AbstractTagSearchFragment extends SearchActivityFragment {

	/**
	 * The child fragment manager is used because the page fragment is nested in this fragment.
	 */
	@Override
	public IndicatorViewPager.IndicatorPagerAdapter initAdapter() {
		return new SingleTabAdapter(getChildFragmentManager());
	}

	/**
	 * The fragment of the only page.
	 */
	public abstract Fragment initFragment();

	/**
	 * The name of the only tab.
	 */
	public abstract String getTabName();

	private class SingleTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public SingleTabAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// One tab and one page, so position is always 0 in the methods below.
			return 1;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// tab_top is inflated only when no view is handed back for reuse; the label is set on
			// every call either way.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container,
						false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_tab);
			textView.setText(getTabName());
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Whatever initFragment returns becomes the page.
			return initFragment();
		}
	}
}
