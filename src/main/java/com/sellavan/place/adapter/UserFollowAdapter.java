/*
 * Binds each User into the list_item_user_follow row by handing it to the row's UserFollowLayout.
 */
package com.sellavan.place.adapter;

import android.content.Context;

import com.sellavan.place.R;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserFollowLayout;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

/**
 * Rows of users (followings, followers, likers, user search): avatar, nick and a follow button
 * that follows or unfollows at once.
 */
public class UserFollowAdapter extends CommonAdapter<User> {

    public UserFollowAdapter(Context context, List<User> items) {
        super(context, items, R.layout.list_item_user_follow);
    }

    /**
     * All binding and the follow button's behaviour live in UserFollowLayout.init; the adapter
     * only passes the row's user.
     */
    @Override
    public void convert(ViewHolder helper, User item) {
        ((UserFollowLayout) helper.getView(R.id.layout_user_follow)).init(item);
    }
}
