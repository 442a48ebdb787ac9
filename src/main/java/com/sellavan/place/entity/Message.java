/*
 * Carries one message's sender and receiver ids, text and two times, and inherits a send status
 * from SendEntity so a message still being sent can show its state.
 */
package com.sellavan.place.entity;

/**
 * One private message between two users. timeStamp is the paging cursor of a chat; createTime is
 * the string shown.
 */
public class Message extends SendEntity {
	private long fromId;
	private long toId;
	private String content;
	private String createTime;
	private long timeStamp;

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * timeStamp has no setter, so it stays 0 unless something fills the private field directly,
	 * such as deserialization.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}
}
