/*
 * A popup list of image folders for the photo picker. The base popup window calls initViews and
 * initEvents to build the ListView with a CommonAdapter over mDatas, and each row is filled by
 * convert. The thumbnail goes through the overridable showFirstItem, so the video subclass changes
 * only that step. A tapped row looks up mDatas by position and passes the folder to the listener,
 * when one is set.
 */
package com.sellavan.place.ui.camera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellavan.place.R;
import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.util.BasePopupWindowForListView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

/**
 * Folder chooser of the photo picker: one row per folder with its first image, name and count;
 * a tapped folder is passed to the OnImageDirSelected listener if one is set.
 */
public class ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFloder> {

	private ListView mListDir;
	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas,
			View convertView) {
		super(convertView, width, height, true, datas);
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}

	@Override
	public void initViews() {
		// mListDir is set here and used in initEvents, so initViews has to run before initEvents.
		mListDir = (ListView) findViewById(R.id.id_poplist);
		mListDir.setAdapter(new CommonAdapter<ImageFloder>(context, mDatas,
				R.layout.list_item_dir) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item) {
				helper.setText(R.id.id_dir_item_name, item.getName());
				// The count is turned into a String by concatenation, so it is shown as digits.
				helper.setText(R.id.id_dir_item_count, item.getCount() + "");
				// This calls the overridable hook, so ListVideoDirPopupWindow can swap in a video
				// frame without rebuilding the adapter.
				showFirstItem((ImageView) helper.getView(R.id.id_dir_item_image), item);
			}
		});
	}

	/**
	 * Shows the folder's first image; the video popup shows the first video's frame instead.
	 */
	protected void showFirstItem(ImageView imageView, ImageFloder item) {
		// The decode size is the thumbnail width dimension, which keeps large photos from loading
		// at full size.
		ImageUtils.loadImg(imageView, item.getFirstImagePath(),
				context.getResources().getDimensionPixelSize(R.dimen.width_thumb_photo));
	}

	@Override
	public void initEvents() {
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mDatas directly, because the adapter shows mDatas with one
				// row per folder.
				Debug.i(mDatas.get(position).getName());
				// Without a listener the tap is only logged.
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	@Override
	public void init() {

	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

}
