/*
 * Response whose data is a list of followed users, read through getData only.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

import java.util.List;

/**
 * 获取关注用户列表
 */

public class FollowUserListResult extends SimpleResult {

    private List<User> data;

    public List<User> getData() {
        return data;
    }
}
