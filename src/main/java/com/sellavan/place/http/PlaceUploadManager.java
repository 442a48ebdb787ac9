/*
 * Wraps one shared Qiniu UploadManager whose configuration points uploads at the host and port of
 * the app's API URL. That URL is read only once, when getInstance first builds the instance, so a
 * later change to it does not reach the manager.
 */
package com.sellavan.place.http;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;
import com.sellavan.place.util.ConstantUtils;

import java.io.File;
import java.net.URI;

/**
 * Qiniu's UploadManager pointed at the app's server: its upload host and port are those of the
 * server URL setting, which answers Qiniu's form upload (multipart token, key, file).
 */
public class PlaceUploadManager {
	private static PlaceUploadManager instance;

	private final UploadManager uploadManager;

	private PlaceUploadManager() {
		URI server = URI.create(ConstantUtils.getApiUrl());
		String host = server.getHost();
		// URI.getPort returns -1 when the URL names no port, and 80 is used then; a URL ending in
		// host:8080 gives 8080.
		int port = server.getPort() == -1 ? 80 : server.getPort();
		// All three zone addresses are the same host.
		Configuration config = new Configuration.Builder()
				.zone(new Zone(host, host, host))
				.upPort(port)
				// every file goes as one form upload, never in resumable blocks
				.putThreshhold(Integer.MAX_VALUE)
				.build();
		uploadManager = new UploadManager(config);
	}

	/**
	 * Built on first use, after LocationApplication has set the server URL.
	 */
	public static synchronized PlaceUploadManager getInstance() {
		// The synchronized method keeps two threads from each building a manager on first use.
		if (instance == null) {
			instance = new PlaceUploadManager();
		}
		return instance;
	}

	/**
	 * Uploads file under key with the token the server handed out; complete is called on the
	 * main thread.
	 */
	public void put(File file, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		uploadManager.put(file, key, token, complete, options);
	}
}
