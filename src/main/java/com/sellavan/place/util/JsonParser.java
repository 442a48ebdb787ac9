/*
 * Turns raw response bytes into result objects with one shared Gson. It returns null instead of
 * throwing when the body is missing, cannot be decoded or does not parse, so callers only ever
 * check for a single null case.
 */
package com.sellavan.place.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Parses the server's response bodies (UTF-8 JSON) into the Result classes.
 */
public class JsonParser {
	private static final String TAG = "JsonParser";

	private static JsonParser instance;

	private final Gson gson = new Gson();

	/**
	 * Synchronized so two threads arriving first at the same time cannot each build an instance;
	 * every later call returns the same one.
	 */
	public static synchronized JsonParser getInstance() {
		if (instance == null) {
			instance = new JsonParser();
		}
		return instance;
	}

	/**
	 * Returns null for a null or empty body and for a body that is not JSON of that shape; callers
	 * treat null as a failed request (processSimpleResult).
	 */
	public <T> T fromJson(byte[] responseBody, Class<T> classOfT) {
		if (responseBody == null || responseBody.length == 0) {
			return null;
		}
		try {
			// The bytes are decoded as UTF-8 before Gson sees them; a body that is the JSON
			// literal null also comes back as null here.
			return gson.fromJson(new String(responseBody, "utf-8"), classOfT);
		} catch (JsonParseException e) {
			Debug.e(TAG, "malformed body: " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Debug.e(TAG, e.getMessage());
		}
		// Reached only after one of the two catches has logged, so any failure ends in the same
		// null as an empty body.
		return null;
	}
}
