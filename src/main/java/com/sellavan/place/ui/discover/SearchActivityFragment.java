/*
 * Hosts the search screen, a tabbed ViewPager whose three pages are the place, tag and user search
 * fragments. A colored bar sits under the selected tab, and tab text shifts color and size as the
 * tabs change. onCreateViewLazy inflates the layout, joins the indicator and pager into an
 * IndicatorViewPager, installs the adapter from initAdapter, then opens the third tab. The inner
 * adapter keeps tab titles and page fragments in the same index order. The cancel text finishes
 * the hosting activity.
 */
package com.sellavan.place.ui.discover;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ColorBar;
import com.sellavan.place.ui.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class SearchActivityFragment extends LazyFragment implements
		View.OnClickListener {
	/**
	 * Created in onCreateViewLazy, so it is null until the lazy view has been built.
	 */
	protected IndicatorViewPager indicatorViewPager;
	protected LayoutInflater inflate;
	protected View text_cancel;
	protected EditText edit_search;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_search);
		Resources res = getResources();
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpage_search);
		Indicator indicator = (Indicator) findViewById(R.id.indicator_search);

		// The bar takes the theme color and a height read from resources, which
		// getDimensionPixelOffset converts to whole pixels.
		indicator.setScrollBar(new ColorBar(getApplicationContext(), res
				.getColor(R.color.THEME_COLOR), getResources()
				.getDimensionPixelOffset(R.dimen.height_color_bar)));

		text_cancel = findViewById(R.id.text_cancel);

		edit_search = (EditText) findViewById(R.id.edit_search);
		// Tab text sizes are stored as integer resources and widened to float for the transition
		// listener.
		float unSelectSize = getResources().getInteger(
				R.integer.text_size_top_tab_unselected);
		float selectSize = getResources().getInteger(
				R.integer.text_size_top_tab_selected);

		int selectColor = res.getColor(R.color.THEME_COLOR);
		int unSelectColor = res.getColor(R.color.THEME_COLOR_FONT_BLACK);
		// setColor and setSize return the listener itself, so the result of the chain is what gets
		// installed. getTextView must find the same text_tab view that getViewForTab fills, or the
		// transition has nothing to act on.
		indicator.setOnTransitionListener(new OnTransitionTextListener() {
			@Override
			public TextView getTextView(View tabItemView, int position) {

				return tabItemView != null ? (TextView) tabItemView
						.findViewById(R.id.text_tab) : null;

			}
		}.setColor(selectColor, unSelectColor).setSize(selectSize,
				unSelectSize));

		// 禁止预加载
		viewPager.setOffscreenPageLimit(0);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

		// Assigned before the adapter is installed, because getViewForTab inflates each tab with
		// this inflater.
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(initAdapter());
		// Index 2 is the third entry of tabNames, which getFragmentForPage maps to
		// SearchUserFragment, so the screen opens on user search.
		indicatorViewPager.setCurrentItem(2, true);

		text_cancel.setOnClickListener(this);

	}

	public IndicatorViewPager.IndicatorPagerAdapter initAdapter() {
		return new MyAdapter(getChildFragmentManager());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel: {
			getActivity().finish();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the text of this fragment's own search box and needs onCreateViewLazy to have set
	 * edit_search first.
	 */
	public String getKeyWord() {
		return edit_search.getText().toString();
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * The order must match the cases in getFragmentForPage: index 0 is places, 1 is tags and 2
		 * is users. getString runs when the adapter is built, so the fragment must be attached to
		 * an activity by then.
		 */
		private String[] tabNames = {
				SearchActivityFragment.this.getString(R.string.tab_poi),
				SearchActivityFragment.this.getString(R.string.tab_tag),
				SearchActivityFragment.this.getString(R.string.tab_user) };

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// Reuses a recycled tab view when the indicator passes one and inflates tab_top only
			// when none is given.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container,
						false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_tab);

			textView.setText(tabNames[position]);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Fragment fragment = null;
			// Positions outside 0..2 return null, but getCount limits the pager to the three tab
			// names.
			switch (position) {
			case 0:
				fragment = new SearchPoiFragment();
				break;
			case 1:
				fragment = new SearchTagFragment();
				break;
			case 2:
				fragment = new SearchUserFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

	}
}
