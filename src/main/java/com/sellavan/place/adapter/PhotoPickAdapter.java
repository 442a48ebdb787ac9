/*
 * Grid adapter for picking photos from one folder: each cell shows an image, a selection mark and
 * a VR badge, and a tap toggles that image in mSelectedImage. Selection state lives in the
 * adapter, so convert redraws the mark from mSelectedImage on every bind. The click handler keeps
 * picks under mMaxSelectNum minus intentPickNum and refuses to mix VR and ordinary photos. In
 * single-slot or VR mode it replaces the previous pick, using the lastPath, lastSelect and
 * lastImageView fields. The AdapterCallback is told after each accepted toggle.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.ImageFile;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickAdapter extends CommonAdapter<ImageFile> {
    /**
     * The most recent pick, its mark and its image view, kept so that pick can be undone when a
     * new one must replace it.
     */
    private ImageFile lastPath;
    private ImageView lastSelect;

    /**
     * 用户选择的图片，存储为图片的完整路径
     */
    public ArrayList<ImageFile> mSelectedImage = new ArrayList<ImageFile>();
    /**
     * 文件夹路径
     */
    protected String mDirPath;
    protected int mMaxSelectNum;
    /**
     * Photos already picked before this screen; they count against mMaxSelectNum.
     */
    protected int intentPickNum;
    protected AdapterCallback mCallback;

    private ImageView lastImageView;

    public PhotoPickAdapter(Context context, List<ImageFile> mDatas, int itemLayoutId,
                            String dirPath, int maxSelectNum, int intentPickNum, AdapterCallback callback) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.mMaxSelectNum = maxSelectNum;
        mCallback = callback;
        this.intentPickNum = intentPickNum;
    }

    /**
     * Swaps in another folder's images. mSelectedImage is kept, and since its entries hold full
     * paths, picks from the previous folder stay selected but match no row here.
     */
    public void notifyDataSetChanged(List<ImageFile> datas,String dirPath){
        this.mDatas = datas;
        this.mDirPath = dirPath;
        super.notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, final ImageFile item) {
        //重置为未选中图标
        helper.setImageResource(R.id.id_item_select,R.drawable.select);
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(
                R.id.id_item_select);
        final ImageView mVrView = helper.getView(R.id.img_vr);
        if(item.isVr()){
            mVrView.setVisibility(View.VISIBLE);

        }else {
            mVrView.setVisibility(View.GONE);
        }
        ImageUtils.loadImg(mImageView,mDirPath + "/" + item.getName(),
                CommonUtils.getDisplayMetrics().widthPixels / 3);
        // Clears any dimming left on a recycled view; the end of convert reapplies it if this file
        // is selected.
        mImageView.setColorFilter(null);
        // Selection is tested with ImageFile equality on this full-path copy, not on the row item.
        final ImageFile file = new ImageFile(item.isVr(),mDirPath + "/" + item.getName());

        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之，则反之
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(file)) {
                    mSelectedImage.remove(file);
                    mSelect.setImageResource(R.drawable.select);
                    mImageView.setColorFilter(null);
                } else if (mSelectedImage.size()+intentPickNum >= mMaxSelectNum && mMaxSelectNum-intentPickNum>1) {
                    return;
                } else {
                    // A VR photo is refused if earlier picks exist or if the first current pick is
                    // not VR, which keeps VR and ordinary photos apart.
                    if(item.isVr() && (intentPickNum>0 || (mSelectedImage.size() > 0 && !mSelectedImage.get(0).isVr()))){
                        CommonUtils.makeText(mContext.getString(R.string.WARN_VR_CONFLICT));
                        return;
                    }
                    mSelectedImage.add(file);
                    mSelect.setImageResource(R.drawable.select_s);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                    // In single-slot mode, or when the previous pick was VR, the previous pick is
                    // dropped. Its mark is reset only when it sits in another view, because a
                    // shared view was just updated.
                    if(lastImageView!=null && !lastPath.equals(file) && (mMaxSelectNum - intentPickNum == 1||lastPath.isVr())){
                        mSelectedImage.remove(lastPath);
                        if(lastImageView!=mImageView){
                            lastSelect.setImageResource(R.drawable.select);
                            lastImageView.setColorFilter(null);
                        }
                    }
                    lastImageView = mImageView;
                    lastPath = file;
                    lastSelect = mSelect;
                    // A VR pick lowers the cap to one; any other pick restores the max_pick_num
                    // resource value, so getmMaxSelectNum reflects the last accepted pick.
                    if(item.isVr()){
                        mMaxSelectNum = 1;
                    }else {
                        mMaxSelectNum = mContext.getResources().getInteger(R.integer.max_pick_num);
                    }

                }
                if(mCallback!=null){
                    mCallback.adapterViewClick(v);
                }
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(file)) {
            mSelect.setImageResource(R.drawable.select_s);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    public ArrayList<ImageFile> getmSelectedImage() {
        return mSelectedImage;
    }

    public int getmMaxSelectNum() {
        return mMaxSelectNum;
    }
}
