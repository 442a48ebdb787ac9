/*
 * Links a post to a subject by recording the subject id, its own subjectpostId, the post id,
 * title, photo and creation time. It is the element type of SubjectOld's post list.
 */
package com.sellavan.place.entity;

public class SubjectPost extends Entity {
	private String title;
	private String photo;
	private int subjectId;
	/**
	 * Typed as Object, so readers must check or cast its runtime type before using it.
	 */
	private Object userInfo;
	private int subjectpostId;
	private int postId;
	private String createTime;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setUserInfo(Object userInfo) {
		this.userInfo = userInfo;
	}

	public void setSubjectpostId(int subjectpostId) {
		this.subjectpostId = subjectpostId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		return photo;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public Object getUserInfo() {
		return userInfo;
	}

	public int getSubjectpostId() {
		return subjectpostId;
	}

	public int getPostId() {
		return postId;
	}

	public String getCreateTime() {
		return createTime;
	}

}
