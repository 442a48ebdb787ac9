/*
 * Fills a GridView with square cells, one per Poi, each showing the first post's photo, a
 * photo-count badge and the place header from PoiLayout. The cell size is computed once when a row
 * is inflated, from the screen width, the column count and dimension resources, and is kept in the
 * ViewHolder. A tap on the photo reaches the AdapterCallback with the adapter position as the
 * view's tag.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.customerview.layout.PoiLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;

import java.util.List;

public class PoiAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = "PoiAdapter";
    private Context context;
    private List<Poi> items;
    private LayoutInflater layoutInflater;
    /**
     * Screen metrics are read once per adapter; only widthPixels is used, for the cell size.
     */
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();
    private AdapterCallback mCallback;

    public PoiAdapter(Context context, List<Poi> items, AdapterCallback callback) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        mCallback = callback;
    }

    public int getCount() {
        return this.items.size();
    }

    public Poi getItem(int pos) {
        return this.items.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = this.layoutInflater.inflate(R.layout.grid_item_simple_poi, null);
            viewHolder.img_poipostphoto = (RecyclerImageView) view.findViewById(R.id.img_poipostphoto);
            viewHolder.text_poipostnum = (TextView) view.findViewById(R.id.text_poipostnum);
            viewHolder.layout_poi = (PoiLayout) view.findViewById(R.id.layout_poi);
            // Screen width minus two spacings per column and four divider heights, split evenly.
            // For example, width 1080, 3 columns, spacing 8 and divider 1 give (1080 - 48 - 4) / 3
            // = 342 with integer division. parent must be a GridView, or the cast fails.
            viewHolder.itemWidth = (this.dm.widthPixels - ((((GridView) parent).getNumColumns() * 2) * this
                    .context.getResources().getDimensionPixelSize(R.dimen.spacing_default)) - (this.context
                    .getResources().getDimensionPixelSize(R.dimen.height_divider_default) * 4)) /
                    ((GridView) parent).getNumColumns();
            viewHolder.img_poipostphoto.getLayoutParams().width = viewHolder.itemWidth;
            viewHolder.img_poipostphoto.getLayoutParams().height = viewHolder.itemWidth;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Poi dataEntity = getItem(position);
        // Expects each Poi to hold at least one post; the first post's photo is loaded at the cell
        // width.
        ImageUtils.loadImg(((SimplePost)dataEntity.getPostList().get(0)).getPhoto(), viewHolder.img_poipostphoto, viewHolder
                .img_poipostphoto.getLayoutParams().width);
        // The position as tag lets the callback map the tapped view back to items.
        viewHolder.img_poipostphoto.setTag(position);
        viewHolder.img_poipostphoto.setOnClickListener(this);
        // More than one photo switches to a stacked background and shows the count. Above 999 the
        // badge wraps its content (-2 is WRAP_CONTENT); otherwise it is made square by copying its
        // height, so a count of 12 fits a square badge.
        if (dataEntity.getPhotoNum() > 1) {
            viewHolder.img_poipostphoto.setBackgroundResource(R.drawable.bg_img_rotate_big);
            if (dataEntity.getPhotoNum() > 999) {
                viewHolder.text_poipostnum.getLayoutParams().width = -2;
            } else {
                viewHolder.text_poipostnum.getLayoutParams().width = viewHolder.text_poipostnum
                        .getLayoutParams().height;
            }
            viewHolder.text_poipostnum.setVisibility(View.VISIBLE);
            viewHolder.text_poipostnum.setText("" + dataEntity.getPhotoNum());
        } else {
            // A single photo restores the plain stroke background and hides the badge, undoing
            // what a recycled multi-photo cell may have set.
            viewHolder.img_poipostphoto.setBackgroundResource(R.drawable.bg_img_stoke);
            viewHolder.text_poipostnum.setVisibility(View.GONE);
        }
        viewHolder.layout_poi.init(dataEntity, this.context);
        return view;
    }

    public class ViewHolder {
        RecyclerImageView img_poipostphoto;
        TextView text_poipostnum;
        PoiLayout layout_poi;
        int itemWidth;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped photo, whose tag holds its position, to the callback; no null check
        // is made here.
        mCallback.adapterViewClick(v);
    }
}
