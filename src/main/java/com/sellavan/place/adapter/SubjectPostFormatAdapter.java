/*
 * Binds SubjectPostFormat entries into list rows holding a title, an optional description, an
 * optional summary and a nested GridView of photo URLs. Each row's ViewHolder keeps its own
 * InnerAdapter, created on first bind and reused afterwards by swapping its public items list.
 * InnerAdapter sizes each thumbnail to the full screen width in both directions and loads it by
 * URL, using the outer adapter's context and display metrics. Optional parts whose value fails
 * Detect.isValid are set to GONE, so a recycled row never shows an earlier entry's text or photos.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.SubjectPostFormat;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;

import java.util.List;

public class SubjectPostFormatAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<SubjectPostFormat> items;
    private Context context;
    private static final String TAG = "SubjectPostFormatAdapter";

    public SubjectPostFormatAdapter(Context context, List<SubjectPostFormat> items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubjectPostFormat getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Field initializers run at construction, so this is ready before any getView call even though
     * it is declared here. InnerAdapter reads it for thumbnail size.
     */
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_subjectpostformat, null);
            viewHolder.subjectpost_title = (TextView) convertView.findViewById(R.id.subjectpost_title);
            viewHolder.subjectpost_desc = (TextView) convertView.findViewById(R.id.subjectpost_desc);
            viewHolder.grid_subject_photos = (GridView) convertView.findViewById(R.id.grid_subject_photos);
            viewHolder.subject_summary = (TextView) convertView.findViewById(R.id.subject_summary);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubjectPostFormat dataEntity = (SubjectPostFormat) getItem(position);
        // The title is always set, unlike the description and summary below, which are hidden when
        // invalid.
        viewHolder.subjectpost_title.setText(dataEntity.getTitle());

        if (Detect.isValid(dataEntity.getPhotoList())) {
            viewHolder.grid_subject_photos.setVisibility(View.VISIBLE);
            // On a recycled row only the list is replaced; the setAdapter and notifyDataSetChanged
            // that follow make the grid redraw with the new entry's photos.
            if (viewHolder.innerAdapter == null) {
                viewHolder.innerAdapter = new InnerAdapter(dataEntity.getPhotoList());
            } else {
                viewHolder.innerAdapter.items = dataEntity.getPhotoList();
            }
            viewHolder.grid_subject_photos.setAdapter(viewHolder.innerAdapter);
            viewHolder.innerAdapter.notifyDataSetChanged();
        } else {
            // The old inner adapter stays on the holder and is refilled when a later entry has
            // photos.
            viewHolder.grid_subject_photos.setVisibility(View.GONE);
        }
        if (Detect.isValid(dataEntity.getDescription())) {
            viewHolder.subjectpost_desc.setVisibility(View.VISIBLE);
            viewHolder.subjectpost_desc.setText(dataEntity.getDescription());
        } else {
            viewHolder.subjectpost_desc.setVisibility(View.GONE);
        }
        if (Detect.isValid(dataEntity.getSummary())) {
            viewHolder.subject_summary.setVisibility(View.VISIBLE);
            viewHolder.subject_summary.setText(dataEntity.getSummary());
        } else {
            viewHolder.subject_summary.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView subjectpost_title;
        TextView subjectpost_desc;
        GridView grid_subject_photos;
        InnerAdapter innerAdapter;
        TextView subject_summary;
    }

    public class InnerAdapter extends BaseAdapter {
        /**
         * Public so the outer getView can replace it directly. getCount reads it on every call, so
         * a swap takes effect at the next notifyDataSetChanged.
         */
        public List<String> items;

        public InnerAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inside InnerAdapter, ViewHolder resolves to the nested InnerAdapter.ViewHolder,
            // which shadows the outer row holder of the same name.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, so the thumbnail's size comes only from the layout
                // params set below.
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_thumbnail, null);
                LinearLayout.LayoutParams layoutParams;
                // The thumbnail is square at full screen width: on a 1080 px screen it is 1080 x
                // 1080, regardless of the grid's column count.
                layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
                RecyclerImageView recyclerImageView = (RecyclerImageView) convertView.findViewById(R.id.thumbnailView);
                recyclerImageView.setLayoutParams(layoutParams);
                viewHolder = new ViewHolder();
                viewHolder.recyclerImageView = recyclerImageView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Runs on every bind, recycled or not, so a reused image view is pointed at the new
            // URL.
            ImageUtils.loadImg(items.get(position),viewHolder.recyclerImageView);
            return convertView;
        }

        public class ViewHolder {
            RecyclerImageView recyclerImageView;
        }
    }
}
