/*
 * A serializable holder of a name and a description with getters only, so subclasses such as Tag
 * fill the protected fields themselves.
 */
package com.sellavan.place.entity;

import java.io.Serializable;

/**
 * Common base of the server's entities: a name and a description, which subclasses assign
 * directly.
 */
public class Entity implements Serializable {
	protected String name;
	protected String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
