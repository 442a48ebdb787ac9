/*
 * A RecyclerView adapter over a list of image file paths. onCreateViewHolder makes a bare
 * ImageView that is the whole item view, and onBindViewHolder decodes the file at the bound
 * position into it.
 */
package com.sellavan.place.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellavan.place.R;

import java.util.ArrayList;

/**
 * The strip of frame thumbnails on the video cut screen, one image file per item, each
 * cut_video wide.
 */
public class VideoNewCutAdapter extends RecyclerView.Adapter<VideoNewCutAdapter.ViewHolder> {
    private ArrayList<String> paths;

    public VideoNewCutAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The width comes from the cut_video dimension resource each time a holder is made, and
        // the height fills the strip.
        int width = parent.getResources().getDimensionPixelSize(R.dimen.cut_video);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every bind decodes the whole file again on the calling thread. A file that cannot be
        // decoded gives a null bitmap, which leaves the cell empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    @Override
    public int getItemCount() {
        // The caller's list is held, not copied, so a change to it shows only after the owner
        // notifies the adapter.
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
