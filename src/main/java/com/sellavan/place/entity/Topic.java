/*
 * Holds a topic with its id, title, text, sponsor, start and end times, banner and creation time,
 * plus the Post objects shown under it. Fields are read and written only through plain accessors.
 */
package com.sellavan.place.entity;

import java.util.List;

public class Topic extends Entity {

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public List<Post> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Post> photoList) {
		this.photoList = photoList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	private int topicId;
	/**
	 * Holds full Post objects, not photo strings as Post.getPhotoList does.
	 */
	private List<Post> photoList;

	private String title;
	private String topic;
	private String sponsor;
	private String startTime;
	private String endTime;
	private String banner;
	private String createTime;
	/**
	 * Starts at -1 and has no setter in this class, so it reads -1 unless something outside the
	 * class assigns it.
	 */
	private int isFinish = -1;

	public int getTopicId() {
		return topicId;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic() {
		return topic;
	}

	public String getSponsor() {
		return sponsor;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getBanner() {
		return banner;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getIsFinish() {
		return isFinish;
	}
}
