/*
 * Describes one local video and the part of it to post. Everything except the id, name and
 * duration can change after construction. Equality ignores the range and the temp and thumb paths,
 * so a bean stays equal to itself while those are edited.
 */
package com.sellavan.place.entity;

import java.io.Serializable;

/**
 * A local video: MediaStore id, display name, path, duration in ms, and the part chosen to post
 * (begin and end in seconds; isOrinal when the whole file is posted as it is). tempPath is the cut
 * copy, thumbPath the cover image. Equal by id and path.
 */
public class VideoBean implements Serializable {
	private long id;
	private String name;
	private String path;
	private String tempPath;
	private String thumbPath;
	private int during;
	private double begin;
	private double end;
	private boolean isOrinal;

	public VideoBean(long id, String name, int during) {
		this.id = id;
		this.name = name;
		this.during = during;
	}

	public VideoBean(long id, String name, int during, String path) {
		// Delegates to the short constructor so both set the id, name and duration the same way;
		// only this one fills the path.
		this(id, name, during);
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getDuring() {
		return during;
	}

	public double getBegin() {
		return begin;
	}

	public void setBegin(double begin) {
		this.begin = begin;
	}

	public double getEnd() {
		return end;
	}

	public void setEnd(double end) {
		this.end = end;
	}

	public boolean isOrinal() {
		return isOrinal;
	}

	public void setIsOrinal(boolean isOrinal) {
		this.isOrinal = isOrinal;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoBean)) {
			return false;
		}
		VideoBean other = (VideoBean) o;
		return id == other.id && (path == null ? other.path == null : path.equals(other.path));
	}

	@Override
	public int hashCode() {
		// The long id is cut to an int before mixing. Equal beans still hash alike, since equals
		// compares the full id and the path.
		return (int) id * 31 + (path == null ? 0 : path.hashCode());
	}
}
