/*
 * Lays a full-width view, as tall as the platform's status bar, over the top of the activity's
 * decor view and colours it. The view starts hidden, so setStatusBarTintEnabled(true) must come
 * first. The resource and alpha setters do nothing while the tint is disabled. SystemBarConfig
 * supplies the height from the framework's dimension resource, or 0 when the platform has none.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of an activity whose window draws under it: a view the height of the
 * status bar is laid over the top of the decor view and given the colour.
 */
public class SystemBarTintManager {
	private final View mStatusBarTintView;
	private boolean mStatusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		SystemBarConfig config = new SystemBarConfig(activity, true, false);
		mStatusBarTintView = new View(activity);
		// With a height of 0 (no status_bar_height resource) the strip takes no space and nothing
		// shows even when enabled.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		// Added as the decor's last child, so it is drawn above the content the decor already
		// holds.
		decorViewGroup.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param res a colour or drawable resource
	 */
	public void setStatusBarTintResource(int res) {
		// A call made before enabling is dropped, not remembered; enabling later shows an
		// uncoloured strip until the resource is set again.
		if (mStatusBarTintEnabled) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}

	public void setStatusBarAlpha(float alpha) {
		// Like the resource, alpha set while disabled is lost.
		if (mStatusBarTintEnabled) {
			mStatusBarTintView.setAlpha(alpha);
		}
	}

	/**
	 * Sizes of the system bars of an activity's window.
	 */
	public static class SystemBarConfig {
		private final int mStatusBarHeight;

		public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
			mStatusBarHeight = getInternalDimensionSize(activity.getResources(), "status_bar_height");
		}

		private static int getInternalDimensionSize(Resources res, String key) {
			// Looks the name up among the framework's own dimensions ("android" package);
			// getIdentifier gives 0 when no such resource exists, which becomes a height of 0.
			int resourceId = res.getIdentifier(key, "dimen", "android");
			return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
		}

		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}
	}
}
