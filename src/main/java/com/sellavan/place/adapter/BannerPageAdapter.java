/*
 * Pages through banners, inflating one view per page whose image fills the screen width at half
 * that height, and type-2 banners also show their title. Tapping the image opens a topic detail
 * for type 1 or a subject for type 2, both keyed by the banner key. setData replaces the whole
 * list.
 */
package com.sellavan.place.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Banner;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;

import java.util.ArrayList;
import java.util.List;

public class BannerPageAdapter extends PagerAdapter {
    private List<Banner> items = new ArrayList<>();
    DisplayMetrics dm = CommonUtils.getDisplayMetrics();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned, because isViewFromObject relies on
        // that same object being the view.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_item_banner, null);
        RecyclerImageView imageView = (RecyclerImageView) view.findViewById(R.id.img_banner);
        imageView.getLayoutParams().width = dm.widthPixels;
        // Half the screen width, so a 1080-pixel-wide screen gives a 1080x540 image, and the load
        // request asks for the same size.
        imageView.getLayoutParams().height = dm.widthPixels / 2;
        ImageUtils.loadUrl(items.get(position).getBanner(), dm.widthPixels, dm.widthPixels/2, "").into(imageView);
        final TextView textView = (TextView) view.findViewById(R.id.text_banner_title);
        if (items.get(position).getBannerType() == 2) {
            textView.setText(items.get(position).getTitle());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        container.addView(view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the banner up at click time by the captured position.
                Banner banner = items.get(position);
                if (banner.getBannerType() == 1) {
                    IntentConst.startTopicDetail(v.getContext(), banner.getBannerKey());
                }
                if (banner.getBannerType() == 2) {
                    IntentConst.startSubject(v.getContext(), banner.getBannerKey(),
                            banner.getTitle());
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setData(List<Banner> adList) {
        items.clear();
        // Copies the given entries into the adapter's own list; null or empty input leaves zero
        // pages.
        if (adList != null && !adList.isEmpty()) {
            items.addAll(adList);
        }
        notifyDataSetChanged();
    }
}
