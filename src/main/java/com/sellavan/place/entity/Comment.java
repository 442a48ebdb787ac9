/*
 * Data holder for a comment on a post. It carries ids of the comment, post, author and replied-to
 * user, plus nicknames, avatars, text, creation time and an at string, each behind a plain getter
 * and setter with no checks. It extends SendEntity, so anything about sending it comes from that
 * base. Underscored names such as post_id keep that spelling in their accessors.
 */
package com.sellavan.place.entity;

public class Comment extends SendEntity {
    private long comment_id;
    private long post_id;
    private long user_id;
    /**
     * The reply fields (id, nick and avatar) are separate from user_id, nick and avatar, so the
     * two users are never mixed up.
     */
    private long replyUserId;
    private String nick;
    private String replyUserNick;
    private String comment;
    private String avatar;
    private String replyUserAvatar;
    private String create_time;
    private String at;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReplyUserNick() {
        return replyUserNick;
    }

    public void setReplyUserNick(String replyUserNick) {
        this.replyUserNick = replyUserNick;
    }

    public String getReplyUserAvatar() {
        return replyUserAvatar;
    }

    public void setReplyUserAvatar(String replyUserAvatar) {
        this.replyUserAvatar = replyUserAvatar;
    }

    public String getComment() {
        return comment;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }
}
