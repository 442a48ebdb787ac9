/*
 * Binds a list of Poi entries to rows that show the place header through PoiLayout, an optional
 * description and a grid of the place's posts. getView reuses rows through a ViewHolder stored as
 * the view tag. Each holder owns one SimplePostAdapter, which gets new items on every bind. Clicks
 * on the description and the arrow go through onClick to the AdapterCallback, while taps in the
 * post grid open the post viewer directly.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.ui.customerview.layout.PoiLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;

import java.util.List;

public class HotPoiAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "HotPoiAdapter";
    private Context context;
    private List<Poi> items;
    private LayoutInflater layoutInflater;
    /**
     * May be null; onClick checks it before forwarding a click.
     */
    private AdapterCallback adapterCallback;

    public HotPoiAdapter(Context context, List<Poi> items, AdapterCallback adapterCallback) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.adapterCallback = adapterCallback;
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
        final ViewHolder viewHolder;
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // cached in the tag is reused, so every branch below must reset visibility and listeners
        // for the current item.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = this.layoutInflater.inflate(R.layout.list_item_hot_poi, null);
            viewHolder.layout_poi = (PoiLayout) view.findViewById(R.id.layout_poi);
            viewHolder.text_hotpoi_desc = (TextView) view.findViewById(R.id.text_hotpoi_desc);
            viewHolder.img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
            viewHolder.grid_hot_poi = (GridView) view.findViewById(R.id.grid_hot_poi_post);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final Poi dataEntity = getItem(position);
        viewHolder.layout_poi.init(dataEntity, this.context);
        if (Detect.isValid(dataEntity.getDescription())) {
            viewHolder.text_hotpoi_desc.setVisibility(View.VISIBLE);
            viewHolder.text_hotpoi_desc.setText(dataEntity.getDescription());
            // Both the description and the arrow carry the row's PoiLayout as their tag, so the
            // callback that receives the clicked view can reach the place it belongs to.
            viewHolder.text_hotpoi_desc.setTag(viewHolder.layout_poi);
            viewHolder.text_hotpoi_desc.setOnClickListener(this);
        }else {
            viewHolder.text_hotpoi_desc.setVisibility(View.GONE);
        }
        viewHolder.img_arrow.setTag(viewHolder.layout_poi);
        viewHolder.img_arrow.setOnClickListener(this);
        if (Detect.isValid(dataEntity.getPostList())) {
            viewHolder.grid_hot_poi.setVisibility(View.VISIBLE);
            // The nested adapter is created once per holder and afterwards only has its items
            // swapped, so a recycled row does not build a new adapter.
            if (viewHolder.simplePostAdapter == null) {
                viewHolder.simplePostAdapter = new SimplePostAdapter(this.context, dataEntity.getPostList());
            } else {
                viewHolder.simplePostAdapter.items = dataEntity.getPostList();
            }
            viewHolder.grid_hot_poi.setAdapter(viewHolder.simplePostAdapter);
            viewHolder.simplePostAdapter.notifyDataSetChanged();
            // The listener is replaced on each bind so that it captures this row's Poi; a tap at
            // grid position pos opens the post viewer on that post, among the post ids of all of
            // the place's posts.
            viewHolder.grid_hot_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
                    IntentConst.startPostView(context,"", CommonUtils.getPostIds(dataEntity.getPostList()),pos);
                }
            });
        }else{
            viewHolder.grid_hot_poi.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the description and the arrow, whose tags hold the row's PoiLayout.
        if(adapterCallback!=null) adapterCallback.adapterViewClick(v);
    }


    public class ViewHolder {
        PoiLayout layout_poi;
        TextView text_hotpoi_desc;
        ImageView img_arrow;
        GridView grid_hot_poi;
        SimplePostAdapter simplePostAdapter;
    }
}
