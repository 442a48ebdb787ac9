/*
 * Sends a broadcast asking for the app icon's unread badge to be cleared. The broadcast names the
 * launch activity by package and class, both read from the app's launch intent.
 */
package com.sellavan.place.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge (unread count), set through the launchers' BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtil {
	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * Clears the badge: sends a count of 0 for the app's launcher activity.
	 */
	public static void resetBadgeCount(Context context) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// With no launch activity there is no component to name, so nothing is sent.
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;
		}
		ComponentName launcher = launchIntent.getComponent();
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		// The count and the launch activity's package and class names travel as extras of the
		// broadcast.
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
	}
}
