/*
 * Response whose data is a single recommended User, read through getData.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

/**
 * 推荐用户
 */
public class RecommendUserResult extends SimpleResult{
    private User data;

    public User getData() {
        return data;
    }
}
