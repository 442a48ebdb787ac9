/*
 * Reads the system build properties into a Properties object once, at construction, and answers
 * every lookup from that snapshot. newInstance throws IOException when the file cannot be opened
 * or read, so callers must handle that failure.
 */
package com.sellavan.place.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The system's build properties (/system/build.prop), read once per instance; used to tell the
 * MIUI version.
 */
public class BuildProperties {
	private final Properties properties = new Properties();

	private BuildProperties() throws IOException {
		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			// Closed in finally so the file is released even when load fails.
			in.close();
		}
	}

	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
