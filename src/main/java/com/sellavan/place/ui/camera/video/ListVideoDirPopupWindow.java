/*
 * A folder popup for the video picker. It keeps the whole list and click behaviour of the parent
 * and replaces only the row thumbnail with an asynchronously loaded frame of the folder's first
 * video.
 */
package com.sellavan.place.ui.camera.video;

import android.view.View;
import android.widget.ImageView;

import com.sellavan.place.entity.ImageFloder;
import com.sellavan.place.ui.camera.ListImageDirPopupWindow;
import com.sellavan.place.util.MyVideoThumbLoader;

import java.util.List;

/**
 * Folder chooser of the video picker: the photo picker's folder list, with each folder's first
 * video shown by a frame of it.
 */
public class ListVideoDirPopupWindow extends ListImageDirPopupWindow {

	public ListVideoDirPopupWindow(int width, int height, List<ImageFloder> datas,
			View convertView) {
		super(width, height, datas, convertView);
	}

	/**
	 * The thumb loader sets the frame only while the view's tag still names the same video.
	 */
	@Override
	protected void showFirstItem(ImageView imageView, ImageFloder item) {
		// This assumes each folder passed here has a first video bean.
		String path = item.getFirstVideoBean().getPath();
		// The tag is set before loading starts, so a recycled row that now shows another folder
		// does not take a stale frame.
		imageView.setTag(path);
		MyVideoThumbLoader.getInstance().showThumbByAsynctack(path, imageView);
	}
}
