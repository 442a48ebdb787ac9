/*
 * Reads one string from the application's manifest meta-data. Every failure gives null: null
 * arguments, no meta-data bundle, a missing key, or a package that cannot be found.
 */
package com.sellavan.place.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads settings from the application's manifest meta-data.
 */
public class Utils {

	/**
	 * The value of the application's &lt;meta-data android:name="key"&gt;, or null when there is
	 * none.
	 */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.getString gives null when the key is absent and also when it holds a
			// non-String value, such as a number-only meta-data value.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
