package com.sellavan.place.util;

/**
 * String util
 */
public class StringUtil {
	/**
	 * @param string
	 *            the string to check
	 * @return the string itself, or "" if it is null
	 */
	public static String null2String(String string) {
		// Null becomes "" and any other value is returned unchanged.
		return (string == null) ? "" : string;
	}
}
