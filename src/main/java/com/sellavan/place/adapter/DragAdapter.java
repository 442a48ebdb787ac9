/*
 * Supplies a grid of square photo cells from a shared list of Photo entries and keeps the post's
 * photo tasks in step with that list. getView builds a new cell on every call and hands its image
 * to the subclass's setImage. It adds a delete button when delete mode is on, and it hides the
 * cell whose position the drag grid passed to setHideItem. reorderItems and the delete button both
 * change the photo list and the PostTaskParam together, so photo i and task i must always move or
 * go as a pair.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;

import java.util.List;

/**
 * The photo grid of the post screen. Cells can be dragged to another place (DragGridView calls
 * reorderItems), and in delete mode each cell shows a delete button. Photos and the post's tasks
 * stay in the same order. The host loads each image through setImage.
 */
public abstract class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
    private Context context;
    private List<Photo> items;
    private PostTaskParam postTaskParam;
    private int itemWidth;
    /**
     * -1 matches no position, so every cell stays visible until setHideItem names the one being
     * dragged.
     */
    private int hidePosition = -1;
    private boolean isShowDelete = false;

    public DragAdapter(Context context, List<Photo> items, PostTaskParam postTaskParam, int itemWidth) {
        this.context = context;
        this.items = items;
        this.postTaskParam = postTaskParam;
        this.itemWidth = itemWidth;
    }

    public abstract void setImage(ImageView mImageView, String item, int width);

    /**
     * Calls notifyDataSetChanged so every visible cell is rebuilt and gains or loses its delete
     * button at once.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Photo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh cell is built each time, so a recycled view can never
        // carry a delete button or hidden state over to another position.
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(itemWidth, itemWidth));
        setImage(imageView, getItem(position).getImage(), itemWidth);

        // Only a grid of two or more photos can lose one, so the last photo always stays.
        if (isShowDelete && items.size() > 1) {
            ImageView deleteView = new ImageView(context);
            deleteView.setImageResource(R.drawable.ico_right_close);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo list and the task list drop the same index, keeping them paired.
                    // For example, deleting position 1 of three photos moves the third photo and
                    // its task both to index 1.
                    items.remove(position);
                    postTaskParam.removePhotoTask(position);
                    notifyDataSetChanged();
                }
            });
            cell.addView(deleteView, new FrameLayout.LayoutParams(itemWidth / 3, itemWidth / 3));
        }
        cell.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Remove then insert moves one photo and shifts the ones in between. With A B C D, moving
        // 0 to 2 gives B C A D, and the tasks are moved the same way below.
        Photo photo = items.remove(oldPosition);
        items.add(newPosition, photo);
        List<PhotoTask> tasks = postTaskParam.getPhotoTaskList();
        // the editor's trailing "NEW" add slot is a task without a photo
        if (tasks != null && tasks.size() >= items.size()) {
            tasks.add(newPosition, tasks.remove(oldPosition));
        }
        // The post counts as edited even when only the order changed.
        postTaskParam.setIsChanged(true);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }
}
