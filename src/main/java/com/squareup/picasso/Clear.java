/*
 * Empties Picasso's in-memory image cache, for a given instance or for the shared one obtained
 * from the application context, reaching the cache field directly from Picasso's package.
 */
package com.squareup.picasso;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.util.Debug;

/**
 * 
 * @description 清除图片缓存
 */
public class Clear {
	/**
	 * 根据给定的Picasso清除图片缓存
	 */
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}

	/**
	 * 使用应用上下文的Picasso实例清除图片缓存
	 */
	public static void clearCache() {
		Debug.i("clearCache");
		// Picasso.with returns the shared singleton, so this clears the cache seen by every load
		// made through it.
		final Picasso picasso = Picasso.with(LocationApplication.getContext());
		picasso.cache.clear();
	}
}
