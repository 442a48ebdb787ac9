/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale and time zone on
 * every call. No formatter is shared between calls or threads.
 */
package com.sellavan.place.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them ("yyyy-MM-dd") and as the server sends them
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtil {
	private static final String FORMAT_YMD = "yyyy-MM-dd";
	private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

	public static String getDateYMD(Date date) {
		return new SimpleDateFormat(FORMAT_YMD, Locale.getDefault()).format(date);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; returns null for other text.
	 */
	public static Date parseDate(String str) {
		if (!Detect.isValid(str)) {
			return null;
		}
		try {
			// The full pattern is tried first because the short one would also accept a full
			// string and drop its time, since parse ignores trailing text; a date-only string
			// fails here and falls through to the short pattern.
			return new SimpleDateFormat(FORMAT_FULL, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(FORMAT_YMD, Locale.getDefault()).parse(str);
			} catch (ParseException e1) {
				return null;
			}
		}
	}
}
