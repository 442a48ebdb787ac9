package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserFollowLayout;

import java.util.List;

/**
 * Rows of users (followings, followers, likers, user search): avatar, nick and a follow button
 * that follows or unfollows at once.
 */
public class UserFollowAdapter extends BaseAdapter {
    private Context context;
    private List<User> items;

    public UserFollowAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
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
        UserFollowLayout layout = (UserFollowLayout) convertView;
        if (layout == null) {
            layout = new UserFollowLayout(context);
        }
        layout.init(getItem(position));
        return layout;
    }
}
