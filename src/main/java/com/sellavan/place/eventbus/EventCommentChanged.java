/*
 * Event carrying a post's id, its comment count, a list of comments and the more_comments context
 * string. The fields are set only in the constructor and read through getters, since the class has
 * no setters.
 */
package com.sellavan.place.eventbus;

import com.sellavan.place.entity.Comment;

import java.util.List;

/**
 * 评论列表变化
 * */
public class EventCommentChanged {
    private List<Comment> commentList;
    private int commentNum;
    private long postId;
    private String more_comments;//后台返回的上下文数据，用于加载更多

    /**
     * The arguments come in a different order from the fields: postId first, then the count, the
     * list and the context.
     */
    public EventCommentChanged(long postId, int commentNum, List<Comment> commentList, String more_comments) {
        this.commentList = commentList;
        this.commentNum = commentNum;
        this.postId = postId;
        this.more_comments = more_comments;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public  String getMore_comments(){
        return more_comments;
    }

    public long getPostId() {
        return postId;
    }

    public int getCommentNum() {
        return commentNum;
    }

}
