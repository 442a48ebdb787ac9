/*
 * Builds a fresh .mp4 path under the folder CommonUtils.getVideoPath returns for the application
 * context.
 */
package com.sellavan.place.util;

import com.sellavan.place.LocationApplication;

import java.io.File;

/**
 * Paths of the videos the app records.
 */
public class VideoFileUtils {

	/**
	 * A new file path in the app's video folder, named by the current time, e.g.
	 * ".../Place_Video/VID_1700000000000.mp4".
	 */
	public static String newOutgoingFilePath() {
		// Only builds the string and creates no file; two calls in the same millisecond return the
		// same path.
		return CommonUtils.getVideoPath(LocationApplication.getContext()) + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
	}
}
