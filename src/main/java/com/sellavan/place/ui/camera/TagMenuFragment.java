/*
 * Builds a bar of icon tabs from a fixed drawable array once the lazy view has been created, and
 * reports which tab is selected. Selecting a tab triggers nothing here.
 */
package com.sellavan.place.ui.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;

public class TagMenuFragment extends LazyFragment {

	private static final String TAG = "TagMenuFragment";

	private FixedIndicatorView indicator_menu;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_tagmenu);
		indicator_menu = (FixedIndicatorView) findViewById(R.id.indicator_tag_menu);
		indicator_menu.setSplitMethod(1);
		indicator_menu.setAdapter(new Indicator.IndicatorAdapter() {
			
			// The array's length sets the number of tabs, and each position shows its own icon.
			private int tabIcons[] = {R.drawable.ico_addtag,R.drawable.ico_tag_user};

			@Override
			public int getCount() {
				return tabIcons.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A tab view is inflated only when none is supplied for reuse; the icon is set on
				// every call.
				if (convertView == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.item_photo_menu, parent, false);
				}
					
				ImageView iv = (ImageView) convertView.findViewById(R.id.image_photo_Icon);
				iv.setImageResource(tabIcons[position]);
				return convertView;
			}

		});
		indicator_menu.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select,
					int preSelect) {

			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public int getCurrentItem() {
		// Returns 0 until the lazy view has created the indicator.
		return indicator_menu != null ? indicator_menu.getCurrentItem() : 0;
	}

}
