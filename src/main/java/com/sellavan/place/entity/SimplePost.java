/*
 * Base post record with the fields shared by every post view: photo, creation time, id, privacy
 * flag, photo list, aspect ratio, classification, video and a flag. Post extends it with full
 * details, and User holds a list of these lighter records.
 */
package com.sellavan.place.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimplePost extends Entity {

	protected String photo;
	protected String create_time;
	protected long post_id;
	/**
	 * Gson maps the JSON key "private", a reserved word in Java, onto this field.
	 */
	@SerializedName("private")
	protected int isPrivate;
	protected List<String> photoList;
	private int gridViewType;
	/**
	 * Protected so that Post's getRatio override can read it directly.
	 */
	protected float ratio;
	private int postClassify;
	private String video;
	private int flag;


	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public long getPost_id() {
		return post_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPhoto() {
		return photo;
	}
    public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
    
    public int getIsPrivate(){
    	return isPrivate;
    }

	public int getPostClassify() {
		return postClassify;
	}

	public void setPostClassify(int postClassify) {
		this.postClassify = postClassify;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
