/*
 * Shows the videos of one directory as a grid of thumbnails and tracks which ones the user has
 * picked. For each item, convert builds the file path from mDirPath and the item name, shows a
 * cached thumbnail or a dark placeholder plus the duration, and toggles selection on tap.
 * Selection lives in mSelectedImage and is shown as a tick and a dark overlay.
 * notifyDataSetChanged(list, dir) swaps the data and the directory together before rebinding.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.ui.camera.video.Mp4Util;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.MyVideoThumbLoader;
import com.sellavan.place.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoPickAdapter extends CommonAdapter<VideoBean> {
    /**
     * Joined with each item's name in genePath to form its file path.
     */
    protected String mDirPath;
    protected AdapterCallback mCallback;        // 点击事件回调
    protected int mMaxSelectNum;                // 最大选择数量

    /**
     * Membership is decided by VideoBean equality through contains and remove.
     */
    public ArrayList<VideoBean> mSelectedImage = new ArrayList<>();


    public VideoPickAdapter(Context context, List<VideoBean> mDatas, int itemLayoutId, String dirPath, int maxSelectNum, AdapterCallback callback) {
        super(context, mDatas, itemLayoutId);
        mDirPath = dirPath;
        mMaxSelectNum = maxSelectNum;
        mCallback = callback;
    }

    /**
     * 这种用法可以更新数据源以及mDirPath
     * */
    public void notifyDataSetChanged(List<VideoBean> mDatas, String dirPath) {
        this.mDatas = mDatas;
        this.mDirPath = dirPath;
        super.notifyDataSetChanged();
    }

    /**
     * 根据item，配置文件路径
     * */
    public String genePath(VideoBean item) {
        // Replacing "//" removes the doubled slash when dirPath already ends in "/":
        // "/sdcard/DCIM/" + "/" + "a.mp4" becomes "/sdcard/DCIM/a.mp4".
        String path = (mDirPath + "/" + item.getName())
                .replace("//", "/");
        // This also writes the path onto the item, which the click handler later reads through
        // getPath.
        item.setPath(path);
        return path;
    }

    @Override
    public void convert(ViewHolder helper, final VideoBean item) {
        final ImageView mImageView = helper.getView(R.id.id_item_image);        // show thumb
        final ImageView mSelect = helper.getView(R.id.id_item_select);          // select tick

        // configure path
        String path = genePath(item);
        mImageView.setTag(path);

        // Set thumb
        if (MyVideoThumbLoader.getInstance().getVideoThumbToCache(path) != null) {
            mImageView.setImageBitmap(MyVideoThumbLoader.getInstance().getVideoThumbToCache(path));
        } else {
            ImageUtils.loadDefaultDarkImg(mImageView);
        }

        helper.setText(R.id.text_during, "" + CommonUtils.formatDate(item.getDuring()));

        // Set state
        mImageView.setColorFilter(null);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If already choose, switch to unselected
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelect.setVisibility(View.GONE);
                    mImageView.setColorFilter(null);
                }
                // If not choose, switch to selected
                else {
                    // Check that the video has a readable track
                    if (Mp4Util.getTrack(item.getPath()) == null) {
                        CommonUtils.makeText(mContext.getString(R.string.ERROR_VIDEO_FILE));
                        return;
                    }

                    mSelectedImage.add(item);
                    mSelect.setVisibility(View.VISIBLE);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }

                // The callback runs after the selection has changed, so it sees the updated list.
                if (mCallback != null) {
                    mCallback.adapterViewClick(v);
                }
            }
        });

        // Restores the selection look on every rebind, since recycled views keep their old state.
        if (mSelectedImage.contains(item)) {
            mSelect.setVisibility(View.VISIBLE);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            mSelect.setVisibility(View.GONE);
        }
    }

    public ArrayList<VideoBean> getmSelectedImage() {
        return mSelectedImage;
    }

    public void setmSelectedImage(ArrayList<VideoBean> mSelectedImage) {
        this.mSelectedImage = mSelectedImage;
    }

    public int getmMaxSelectNum() {
        return mMaxSelectNum;
    }

    public void setmMaxSelectNum(int mMaxSelectNum) {
        this.mMaxSelectNum = mMaxSelectNum;
    }
}
