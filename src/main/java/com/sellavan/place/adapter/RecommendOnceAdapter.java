/*
 * Backs a list where each row shows one User through a UserFollowLayout and, below it, a grid of
 * that user's simple posts fed by a nested SimplePostAdapter. getView inflates a row once and
 * caches its views in a ViewHolder on the row's tag. Later binds reuse that holder and swap the
 * inner adapter's list instead of building a new adapter. The post grid is hidden whenever the
 * user's post list fails Detect.isValid.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sellavan.place.R;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserFollowLayout;
import com.sellavan.place.util.Detect;

import java.util.List;

public class RecommendOnceAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<User> items;
    private Context context;
    private static final String TAG = "HotPoiAdapter";

    public RecommendOnceAdapter(Context context, List<User> items) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public User getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout_ attributes on the XML root are not applied to
            // the row.
            convertView = layoutInflater.inflate(R.layout.list_item_recommend_once, null);
            viewHolder.layout_user_follow = (UserFollowLayout) convertView.findViewById(R.id.layout_user_follow);
            viewHolder.grid_post = (GridView) convertView.findViewById(R.id.grid_post);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final User dataEntity = (User) getItem(position);
        viewHolder.layout_user_follow.init(dataEntity);

        if (Detect.isValid(dataEntity.getSimplepost_list())) {
            viewHolder.grid_post.setVisibility(View.VISIBLE);
            // The inner adapter is created on the first bind of a row and kept on the holder. A
            // recycled row only has its items replaced, and the setAdapter plus
            // notifyDataSetChanged below make the grid redraw with the new user's posts.
            if (viewHolder.simplePostAdapter == null) {
                viewHolder.simplePostAdapter = new SimplePostAdapter(context, dataEntity.getSimplepost_list());
            } else {
                viewHolder.simplePostAdapter.items = dataEntity.getSimplepost_list();
            }
            viewHolder.grid_post.setAdapter(viewHolder.simplePostAdapter);
            viewHolder.simplePostAdapter.notifyDataSetChanged();
        } else {
            // GONE rather than INVISIBLE, so a user without posts takes no grid space. Any inner
            // adapter stays on the holder and is refilled on a later bind.
            viewHolder.grid_post.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        UserFollowLayout layout_user_follow;
        GridView grid_post;
        SimplePostAdapter simplePostAdapter;
    }
}
