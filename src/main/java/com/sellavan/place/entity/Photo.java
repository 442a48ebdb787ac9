/*
 * A serializable record of one post image whose fields, tag list included, can all be replaced
 * through setters.
 */
package com.sellavan.place.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One image of a post: its URL (or, when posting, the uploaded file name), width/height ratio
 * (0 or less when unknown) and the tags placed on it.
 */
public class Photo implements Serializable {
	private String image;
	private float ratio;
	private List<TagItem> imageTagList;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public List<TagItem> getImageTagList() {
		return imageTagList;
	}

	/**
	 * The list is stored by reference, so the caller and the Photo share it.
	 */
	public void setImageTagList(List<TagItem> imageTagList) {
		this.imageTagList = imageTagList;
	}
}
