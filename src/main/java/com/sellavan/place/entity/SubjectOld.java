/*
 * Carries a subject's id, title, subtitle, summary, background and creation time, plus the
 * SubjectPost entries belonging to it. It has only plain setters and getters and no further logic.
 */
package com.sellavan.place.entity;

import java.util.List;

public class SubjectOld extends Entity {

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	private String subTitle;
	private String title;
	private int subjectId;
	private String summary;
	private String background;
	private String createTime;
		/**
		 * Stays null until setSubjectpostList is called or the field is filled some other way, so
		 * callers must check before iterating.
		 */
		private List<SubjectPost> subjectpostList;

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public String getSummary() {
		return summary;
	}

	public String getBackground() {
		return background;
	}

	public String getCreateTime() {
		return createTime;
	}

	public List<SubjectPost> getSubjectpostList() {
		return subjectpostList;
	}

	public void setSubjectpostList(List<SubjectPost> subjectpostList) {
		this.subjectpostList = subjectpostList;
	}

}
