/*
 * Log wrapper around android.util.Log. Every call checks one shared flag, so a single
 * enable(false) silences all info and error output that goes through this class.
 */
package com.sellavan.place.util;

import android.util.Log;

/**
 * Log wrapper. LocationApplication switches it off with enable(false); while off nothing is
 * logged. One-argument calls log any value with String.valueOf under the default tag.
 */
public class Debug {
	private static final String TAG = "Place";

	/**
	 * On until enable(false) is called; it is static, so the whole process shares it.
	 */
	private static boolean enable = true;

	public static void enable(boolean enable) {
		Debug.enable = enable;
	}

	public static void i(Object msg) {
		i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (enable) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (enable) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
