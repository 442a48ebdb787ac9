/*
 * Response whose data is a single Post, read through getData.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Post;

/**
 * 获取地点结果
 */
public class PostResult extends SimpleResult {
    private Post data;

    public Post getData() {
        return data;
    }
}
