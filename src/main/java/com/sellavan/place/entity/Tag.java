/*
 * A tag known by its tag name and, optionally, an id; setName fills the separate name inherited
 * from Entity.
 */
package com.sellavan.place.entity;

/**
 * A #tag of posts.
 */
public class Tag extends Entity {
	private long tagId;
	private String tagName;

	/**
	 * tagId stays 0 when only the tag name is known.
	 */
	public Tag(String tagName) {
		this.tagName = tagName;
	}

	public Tag(String tagName, long tagId) {
		this.tagName = tagName;
		this.tagId = tagId;
	}

	public long getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
