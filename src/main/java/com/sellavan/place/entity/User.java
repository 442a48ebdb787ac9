/*
 * Holds a user profile: id, nickname, avatar, description, follow state, contact fields, counters
 * and a list of the user's SimplePost records. Java code must use one of the two constructors,
 * because declaring them removes the default no-argument one. Every other field keeps its default
 * until its setter is called.
 */
package com.sellavan.place.entity;

import java.util.List;

public class User extends Entity {

	public User(long user_id, String nick, String avatar) {
		this.user_id = user_id;
		this.nick = nick;
		this.avatar = avatar;
	}

	/**
	 * Works like the three-argument form but also sets description, which is inherited from the
	 * superclass rather than declared here.
	 */
	public User(long user_id, String nick, String avatar, String description) {
		this.user_id = user_id;
		this.nick = nick;
		this.avatar = avatar;
		this.description = description;
	}

	@Override
	public String toString() {
		// Prints only id and nick, separated by a full-width comma, so no other field appears in
		// the output.
		return "{id:" + user_id + "，nick:" + nick + "}";
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	private long user_id;
	private int followType;
	private String nick;
	private String avatar;
	private String create_time;
	private String email;
	private int followed_num;
	private int follower_num;
	/**
	 * likeNum and poiNum use camel case while the other counters use underscores; under Gson's
	 * default naming, each field matches a JSON key spelled exactly like it.
	 */
	private int likeNum;
	private String mobile;
	private int poiNum;
	private int post_num;
	/**
	 * The user's posts in the lighter SimplePost form; null until set.
	 */
	private List<SimplePost> simplepost_list;
	private String avatarType;
	public long getUser_id() {
		return user_id;
	}

	public String getDescription() {
		return description;
	}

	public int getFollowType() {
		return followType;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getFollowed_num() {
		return followed_num;
	}

	public void setFollowed_num(int followed_num) {
		this.followed_num = followed_num;
	}

	public int getFollower_num() {
		return follower_num;
	}

	public void setFollower_num(int follower_num) {
		this.follower_num = follower_num;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getPoiNum() {
		return poiNum;
	}

	public void setPoiNum(int poiNum) {
		this.poiNum = poiNum;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public List<SimplePost> getSimplepost_list() {
		return simplepost_list;
	}

	public void setSimplepost_list(List<SimplePost> simplepost_list) {
		this.simplepost_list = simplepost_list;
	}

	public String getAvatarType() {
		return avatarType;
	}

	public void setAvatarType(String avatarType) {
		this.avatarType = avatarType;
	}
}
