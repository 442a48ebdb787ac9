/*
 * A read-only serializable record: its four strings have getters only, so their values come from
 * whatever fills the fields.
 */
package com.sellavan.place.entity;

import java.io.Serializable;

/**
 * A subject: a web page with a title, summary and cover photo, opened in a WebView and shared.
 */
public class Subject implements Serializable {
	private String title;
	private String url;
	private String summary;
	private String photo;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}

	public String getPhoto() {
		return photo;
	}
}
