/*
 * A popup list of users that shows each user's nickname and avatar and passes a tapped user to the
 * OnItemSelected listener. The inherited context, data list mDatas and findViewById feed
 * initViews, which binds an adapter to that list. notifyDataSetChanged replaces the list for both
 * the popup and its adapter.
 */
package com.sellavan.place.ui.camera;

import android.view.View;
import android.widget.ListView;

import com.sellavan.place.R;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.BasePopupWindowForListView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

public class UserPopupWindow extends BasePopupWindowForListView<User> {

	private OnItemSelected mItemSelected;
	private ListView mList;

	public UserPopupWindow(int width, int height, List<User> datas,
			View convertView) {
		super(convertView, width, height, false, datas);

	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}

	@Override
	public void initViews() {
		mList = (ListView) findViewById(R.id.id_poplist);

		mList.setAdapter(new CommonAdapter<User>(context, mDatas,
				R.layout.list_item_user) {
			@Override
			public void convert(final ViewHolder helper, final User item) {

				helper.setText(R.id.nick, item.getNick());
				((UserAvatarLayout) (helper.getView(R.id.user_avatarlayout)))
						.init(item.getUser_id(), item.getAvatar(),
								item.getNick(), UserPopupWindow.this.context);
				// Hides the divider only on the row whose item's index equals the last position;
				// with 4 users, the row at index 3 hides it.
				if (mDatas.indexOf(item) == mDatas.size() - 1)
					helper.getView(R.id.border).setVisibility(View.INVISIBLE);
				else
					helper.getView(R.id.border).setVisibility(View.VISIBLE);
				
				// The whole row is clickable. With no listener set, a tap only logs the nickname.
				helper.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Debug.i(item.getNick());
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
		public void selected(User user);

	};

}
