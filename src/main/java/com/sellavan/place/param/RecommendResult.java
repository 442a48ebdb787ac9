/*
 * Response for recommendation calls whose data is a list of posts, set and read through plain
 * accessors.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Post;

import java.util.List;

/**
 * 推荐相关接口返回结果
 */
public class RecommendResult extends SimpleResult {
    private List<Post> data;

    public void setData(List<Post> data) {
        this.data = data;
    }

    public List<Post> getData() {
        return data;
    }
}
