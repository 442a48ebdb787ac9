/*
 * Two overloads that return false for null and for values with nothing in them.
 */
package com.sellavan.place.util;

import java.util.Collection;

/**
 * Null and empty checks used before a value is shown, sent or iterated.
 */
public class Detect {

	/**
	 * True for a string that is not null and holds more than white space.
	 */
	public static boolean isValid(String str) {
		// For example, a string of only spaces trims to length 0 and is invalid.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * True for a collection that is not null and not empty.
	 */
	public static boolean isValid(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
