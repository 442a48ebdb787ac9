/*
 * A popup list of tags, each shown as "#" followed by its name, that passes a tapped tag to the
 * OnItemSelected listener. The inherited context, data list mDatas and findViewById feed
 * initViews, which binds an adapter to that list. notifyDataSetChanged then replaces the list for
 * both the popup and its adapter.
 */
package com.sellavan.place.ui.camera;

import android.view.View;
import android.widget.ListView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.util.BasePopupWindowForListView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

public class TagPopupWindow extends BasePopupWindowForListView<Tag> {

	private OnItemSelected mItemSelected;
	private ListView mList;

	public TagPopupWindow(int width, int height, List<Tag> datas,
			View convertView) {
		super(convertView, width, height, false, datas);
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}

	@Override
	public void initViews() {
		mList = (ListView) findViewById(R.id.id_poplist);

		mList.setAdapter(new CommonAdapter<Tag>(context, mDatas,
				R.layout.list_item_tag) {
			@Override
			public void convert(final ViewHolder helper, final Tag item) {

				helper.setText(R.id.tag, "#" + item.getTagName());
				// Hides the divider only on the row whose item's index equals the last position;
				// with 3 tags, the row at index 2 hides it.
				if (mDatas.indexOf(item) == mDatas.size() - 1)
					helper.getView(R.id.border).setVisibility(View.INVISIBLE);
				else
					helper.getView(R.id.border).setVisibility(View.VISIBLE);
				helper.getView(R.id.tag).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Debug.i(item.getTagName());
								// With no listener set, a tap only logs the tag name.
								if (mItemSelected != null)
									mItemSelected.selected(item);
							}
						});

			}
		});
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void init() {

	}

	public ListView getmList() {
		return mList;
	}

	public void notifyDataSetChanged(List mDatas) {
		// Both the popup's list and the adapter's list are replaced, so later border checks use
		// the new list.
		this.mDatas = mDatas;
		((CommonAdapter) mList.getAdapter()).notifyDataSetChanged(mDatas);
	}

	public void setOnItemSelected(OnItemSelected mItemSelected) {
		this.mItemSelected = mItemSelected;
	}

	public static abstract interface OnItemSelected {
		public void selected(Tag tag);

	};

}
