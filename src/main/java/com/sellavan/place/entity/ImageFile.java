/*
 * Holds a gallery image's name or path plus a vr flag, with value equality so that two instances
 * built from the same data match in sets and lists.
 */
package com.sellavan.place.entity;

/**
 * One gallery image: either a file name inside a folder, or a full path. Equal by value, since
 * the picker matches selections against freshly built instances.
 */
public class ImageFile {
	private String name;
	private String path;
	private boolean vr;

	public ImageFile(String name, boolean vr) {
		this.name = name;
		this.vr = vr;
	}

	/**
	 * The argument order is the reverse of the name constructor, which is what lets both
	 * constructors take a String and a boolean.
	 */
	public ImageFile(boolean vr, String path) {
		this.vr = vr;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isVr() {
		return vr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageFile)) {
			return false;
		}
		ImageFile other = (ImageFile) o;
		return vr == other.vr && eq(name, other.name) && eq(path, other.path);
	}

	@Override
	public int hashCode() {
		// Mixes all three fields that equals compares, so equal files hash alike; a null field
		// counts as 0.
		return (name == null ? 0 : name.hashCode()) * 31 + (path == null ? 0 : path.hashCode()) + (vr ? 1 : 0);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
