/*
 * Binds SimplePost items to grid cells. Each cell loads the post's photo at a size derived from
 * the screen width and the GridView's column count, and toggles a photo-count badge, a private
 * marker and a video marker. Each cell caches its widgets and the computed size in a ViewHolder on
 * the view's tag. Subclasses can swap the cell layout through getResourceId and style the image
 * through setImgBackGround; the two markers are null-checked so such a layout may leave them out.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;

import java.util.List;

public class SimplePostAdapter extends BaseAdapter {
    protected LayoutInflater layoutInflater;
    protected List<SimplePost> items;
    /**
     * Read once per adapter instance; only its widthPixels is used, for cell sizing.
     */
    protected DisplayMetrics dm = CommonUtils.getDisplayMetrics();
    protected Context context;
    public static final String TAG = "SimplePostAdapter";

    public SimplePostAdapter(Context context, List<SimplePost> items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Only replaces the list reference; the grid refreshes only after a separate
     * notifyDataSetChanged call.
     */
    public void setData(List<SimplePost> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A recycled view without a tag is treated like a missing one and replaced by a fresh
        // inflation with its own holder.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(getResourceId(), null);
            viewHolder.imageView = (RecyclerImageView) convertView.findViewById(R.id.img_simplepost);
            viewHolder.photoNum = (TextView) convertView.findViewById(R.id.text_postnum);
            viewHolder.img_private = (RecyclerImageView) convertView.findViewById(R.id.img_private);
            viewHolder.img_video_recorder = (RecyclerImageView) convertView.findViewById(R.id.img_video_recorder);
            // Computed once per inflated cell and reused on rebinds. The parent is cast to
            // GridView, so using this adapter in any other container throws ClassCastException
            // here.
            viewHolder.height = getItemHeight(parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SimplePost dataEntity = (SimplePost) getItem(position);

        ImageUtils.loadUrl(dataEntity.getPhoto(), viewHolder.height, TAG).into(viewHolder.imageView);
        setImgBackGround(viewHolder.imageView);

        // The badge shows only for two or more photos: a list of 3 shows "3", while a single photo
        // hides it.
        if (Detect.isValid(dataEntity.getPhotoList()) && dataEntity.getPhotoList().size() > 1) {
            viewHolder.photoNum.setVisibility(View.VISIBLE);
            viewHolder.photoNum.setText(dataEntity.getPhotoList().size() + "");
        } else {
            viewHolder.photoNum.setVisibility(View.GONE);
        }
        if (viewHolder.img_private != null) {
            // Only isPrivate == 1 shows the private marker; every other value hides it, so
            // recycled cells are reset.
            if (dataEntity.getIsPrivate() == 1) {
                viewHolder.img_private.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_private.setVisibility(View.GONE);
            }
        }
        if (viewHolder.img_video_recorder != null) {
            // Only postClassify == 2 shows the video marker; all other values hide it.
            if (dataEntity.getPostClassify() == 2) {
                viewHolder.img_video_recorder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_video_recorder.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Extension point for styling the loaded image; does nothing in this class.
     */
    public void setImgBackGround(ImageView imageView) {
    }

    // Cell size: screen width minus the column spacing, shared across the grid's columns
    public int getItemHeight(ViewGroup parent) {
        // Example: a 1080 px screen with 3 columns and 10 px spacing gives (1080 - 2*10) / 3 =
        // 353.33. Adding 0.5 gives 353.83, which rounds to 354. Because Math.round already rounds,
        // the extra 0.5 pushes every result up by half a pixel before rounding.
        return Math.round(((float) (dm.widthPixels - ((((GridView) parent).getNumColumns() - 1) * context.getResources().getDimensionPixelSize(R.dimen.grid_post_spacing))) / ((GridView) parent).getNumColumns()) + 0.5f);
    }

    public class ViewHolder {
        RecyclerImageView imageView;
        TextView photoNum;
        RecyclerImageView img_private;
        RecyclerImageView img_video_recorder;
        /**
         * Pixel size from getItemHeight, passed to ImageUtils.loadUrl for every bind of this cell.
         */
        int height;

    }

    /**
     * Overridable cell layout; any replacement must still contain img_simplepost and text_postnum,
     * which are used without null checks.
     */
    public int getResourceId() {
        return R.layout.layout_simple_post;
    }
}
