/*
 * Shows one post as a thumbnail tile: the cover photo is loaded at a pixel width read from the
 * layout attributes, with 77dp as the fallback. Small overlays show the photo count, a private
 * marker and a video marker. For any non-null post, each overlay is set to either VISIBLE or GONE,
 * so initData can be called again on a reused view.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;

public class SimplePostLayout extends LinearLayout {
	private static final String TAG = "SimplePostLayout";
	private RecyclerImageView img_simplepost,img_private,img_video_recorder;
	private TextView text_postnum;
	private int mImageWidth;

	public SimplePostLayout(Context context) {
		this(context, null);
	}

	public SimplePostLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimplePostLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_simple_post,
				this);
		TypedArray array = context.obtainStyledAttributes(
				attrs, R.styleable.SimplePostLayout,
				defStyle, 0);
		// Index 0 is the first attribute of the SimplePostLayout styleable; when it is absent,
		// 77dp converted to pixels is used, and this width goes to the image loader.
		this.mImageWidth = array.getDimensionPixelSize(0,
				CommonUtils.dip2px(77f));
		array.recycle();
		init();
	}

	private void init() {
		img_simplepost = (RecyclerImageView) findViewById(R.id.img_simplepost);
		img_private = (RecyclerImageView) findViewById(R.id.img_private);
		img_video_recorder = (RecyclerImageView) findViewById(R.id.img_video_recorder);
		text_postnum = (TextView)findViewById(R.id.text_postnum);
	}

	public void initData(SimplePost dataEntity,Context context) {
		
		// A null post leaves the tile showing what it showed before.
		if (dataEntity != null) {
			ImageUtils.loadUrl(dataEntity.getPhoto(), mImageWidth,TAG).into(this.img_simplepost);
			// The count badge appears only for two or more photos: a list of 3 shows "3", while a
			// single photo hides it.
			if(Detect.isValid(dataEntity.getPhotoList()) && dataEntity.getPhotoList().size() >1){
				text_postnum.setVisibility(View.VISIBLE);
				text_postnum.setText(dataEntity.getPhotoList().size()+"");
			}else {
				text_postnum.setVisibility(View.GONE);
			}
			// findViewById returns null when the layout has no such id, so these views are
			// checked; isPrivate 1 and postClassify 2 make the icons visible.
			if(img_private != null){
				if (dataEntity.getIsPrivate() == 1) {
					img_private.setVisibility(VISIBLE);
				}else {
					img_private.setVisibility(GONE);
				}
			}
			if(img_video_recorder != null){
				if (dataEntity.getPostClassify() == 2) {//2视频相册
					img_video_recorder.setVisibility(VISIBLE);
				}else {
					img_video_recorder.setVisibility(GONE);
				}
			}
		}
	}
}
