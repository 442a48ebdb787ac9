/*
 * Data holder for a notice about another user's action. It carries ids of the notice, operator,
 * post and place, a numeric type, the operator's nick and avatar, content, photo, place name,
 * location and creation time. Each field has a plain getter and setter with no checks or
 * conversion. Unlike in Poi, setting location here derives no coordinate.
 */
package com.sellavan.place.entity;

public class Notice extends Entity {
    /**
     * Ids are longs and read as 0 until set.
     */
    private long noticeId;
    private long operatorId;
    /**
     * A raw int; no constants for its values are defined here.
     */
    private int noticeType;
    private String operatorNick;
    private String operatorAvatar;
    private String content;
    private String photo;
    private String poiName;
    private String location;
    private long postId;
    private String createTime;
    private long poiId;

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setOperatorNick(String operatorNick) {
        this.operatorNick = operatorNick;
    }

    public void setOperatorAvatar(String operatorAvatar) {
        this.operatorAvatar = operatorAvatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getOperatorNick() {
        return operatorNick;
    }

    public String getOperatorAvatar() {
        return operatorAvatar;
    }

    public String getContent() {
        return content;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPoiName() {
        return poiName;
    }

    public long getPostId() {
        return postId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getPoiId() {
        return poiId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
