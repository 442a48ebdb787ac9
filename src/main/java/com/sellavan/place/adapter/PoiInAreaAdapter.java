/*
 * Fills a GridView with one square image and a name per Poi in an area. Cell width is computed
 * once per inflated row from the screen width, the column count and the spacing. It is stored in
 * the ViewHolder and reused for the image size, the label width and the image load size. The
 * adapter holds items by reference and adds no click handling.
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
import com.sellavan.place.entity.Poi;
import com.sellavan.place.ui.customerview.RectImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;

import java.util.List;

public class PoiInAreaAdapter extends BaseAdapter {
    private static final String TAG = "PoiInAreaAdapter";
    private Context context;
    private List<Poi> items;
    private LayoutInflater layoutInflater;
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();

    public PoiInAreaAdapter(Context context, List<Poi> items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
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
            view = this.layoutInflater.inflate(R.layout.grid_item_poi_in_area, null);
            viewHolder.rectimg_poi = (RectImageView) view.findViewById(R.id.rectimg_poi);
            viewHolder.text_rect_poi_name = (TextView) view.findViewById(R.id.text_rect_poi_name);
            // Screen width minus one more spacing than the column count, split among the columns.
            // For example, width 1080, 3 columns and spacing 8 give (1080 - 32) / 3 = 349 with
            // integer division. parent must be a GridView.
            viewHolder.itemWidth = (this.dm.widthPixels - ((((GridView) parent).getNumColumns() + 1) * this
                    .context.getResources().getDimensionPixelSize(R.dimen.spacing_default)))
                    / ((GridView) parent).getNumColumns();
            viewHolder.rectimg_poi.getLayoutParams().width = viewHolder.itemWidth;
            viewHolder.rectimg_poi.getLayoutParams().height = viewHolder.itemWidth;
            // The label width matches the image, so long names stay within the cell width.
            viewHolder.text_rect_poi_name.getLayoutParams().width = viewHolder.itemWidth;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Poi dataEntity = getItem(position);
        // Recycled rows keep their itemWidth, so the image is requested at the same size the view
        // was laid out with.
        ImageUtils.loadImg(dataEntity.getDefaultImage(), viewHolder.rectimg_poi, viewHolder.itemWidth);
        viewHolder.text_rect_poi_name.setText(dataEntity.getName());
        return view;
    }

    public class ViewHolder {
        RectImageView rectimg_poi;
        TextView text_rect_poi_name;
        int itemWidth;
    }
}
