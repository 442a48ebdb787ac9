/*
 * A mutable description of one gallery folder, filled through setters. Its identity is the
 * directory alone: two folders with the same dir are equal even when their names, counts or first
 * items differ. That gives a set of folders one entry per directory.
 */
package com.sellavan.place.entity;

/**
 * A gallery folder: its bucket id, name, directory, first image (or video) and item count.
 * LATEST names the pseudo-folder of the latest items. Folders are equal by directory.
 */
public class ImageFloder {
	public static final String LATEST = "latest";

	private String id;
	private String name;
	private String dir;
	private String firstImagePath;
	private VideoBean firstVideoBean;
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public VideoBean getFirstVideoBean() {
		return firstVideoBean;
	}

	public void setFirstVideoBean(VideoBean firstVideoBean) {
		this.firstVideoBean = firstVideoBean;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageFloder)) {
			return false;
		}
		ImageFloder other = (ImageFloder) o;
		// A null dir equals only another null dir, which matches hashCode returning 0 for null.
		return dir == null ? other.dir == null : dir.equals(other.dir);
	}

	@Override
	public int hashCode() {
		return dir == null ? 0 : dir.hashCode();
	}
}
