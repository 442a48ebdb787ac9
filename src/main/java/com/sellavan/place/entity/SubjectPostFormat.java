/*
 * A mutable holder of one titled group's texts and photo list, filled field by field through
 * setters.
 */
package com.sellavan.place.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of a subject grouped under one title, built on the client from SubjectPost items.
 */
public class SubjectPostFormat {
	private String title;
	private String description;
	private String summary;
	private List<String> photoList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	/**
	 * The setter takes an ArrayList although the getter returns a List. It stores the caller's
	 * list itself, so later changes to that list show through getPhotoList.
	 */
	public void setPhotoList(ArrayList<String> photoList) {
		this.photoList = photoList;
	}
}
