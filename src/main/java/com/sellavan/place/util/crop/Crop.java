/*
 * A thin wrapper over the library's Crop builder. of creates it for a source and a destination,
 * and withMaxSize configures it. start launches the crop activity under this class's request code.
 * getOutput reads the destination back from the result Intent, so callers match that request code
 * in onActivityResult before calling it.
 */
package com.sellavan.place.util.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen (android-crop's CropImageActivity) for a source image and reads back
 * where it wrote the result. The result comes to onActivityResult with request code
 * REQUEST_CROP (6709).
 */
public class Crop {
	/**
	 * Taken from the library so the code start sends and the one the library's result returns
	 * always agree.
	 */
	private static final int REQUEST_CROP = com.soundcloud.android.crop.Crop.REQUEST_CROP;

	private final com.soundcloud.android.crop.Crop crop;

	private Crop(Uri source, Uri destination) {
		crop = com.soundcloud.android.crop.Crop.of(source, destination);
	}

	/**
	 * @param source      the image to crop
	 * @param destination the file Uri the cropped image is written to
	 */
	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/**
	 * The output is scaled down to fit width x height.
	 */
	public Crop withMaxSize(int width, int height) {
		crop.withMaxSize(width, height);
		// Returns this so calls chain as of(src, dst).withMaxSize(w, h).start(activity).
		return this;
	}

	public void start(Activity activity) {
		crop.start(activity, REQUEST_CROP);
	}

	/**
	 * The destination Uri from the result Intent.
	 */
	public static Uri getOutput(Intent result) {
		// Static because it reads only the result Intent and needs no builder.
		return com.soundcloud.android.crop.Crop.getOutput(result);
	}
}
