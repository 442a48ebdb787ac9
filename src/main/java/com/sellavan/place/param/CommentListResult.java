/*
 * Response whose data is a list of comments, exposed through getData only.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Comment;

import java.util.List;

/**
 * 获取评论列表
 */

public class CommentListResult extends SimpleResult {

    private List<Comment> data;

    public List<Comment> getData() {
        return data;
    }
}
