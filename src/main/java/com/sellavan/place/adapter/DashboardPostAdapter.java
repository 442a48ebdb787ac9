/*
 * SimplePostAdapter for the dashboard that gives post images a stroked background and sets the
 * item height from the grid column width.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.entity.SimplePost;

import java.util.List;

public class DashboardPostAdapter extends SimplePostAdapter {
    private static final String TAG = "DashboardPostAdapter";

    public DashboardPostAdapter(Context context, List<SimplePost> items) {
        super(context, items);
    }

    @Override
    public void setImgBackGround(ImageView imgStaticView) {
        imgStaticView.setBackgroundResource(R.drawable.bg_img_stoke);
    }

    @Override
    public int getItemHeight(ViewGroup parent) {
        // Screen width minus both dialog margins and columns+1 spacings, split over the columns:
        // 1080 px, 30 px margins, 3 columns and 10 px spacing give (1080 − 60 − 40) / 3 = 326 with
        // integer division.
        return (dm.widthPixels - context.getResources().getDimensionPixelSize(
                R.dimen.dialog_margin_horizontal) * 2 - (context.getResources().getInteger(
                R.integer.num_grid_post) - 1 + 2) * context.getResources().getDimensionPixelSize(
                R.dimen.spacing_default)) / context.getResources().getInteger(
                R.integer.num_grid_post);
    }
}
