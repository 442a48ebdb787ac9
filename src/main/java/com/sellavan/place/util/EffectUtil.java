/*
 * Adds and removes LabelView tags on photos. The editable variants keep two places in step, the
 * label view inside the GPUImageView frame and the overlay's label list, so adding and removing
 * should both go through these paired methods.
 */
package com.sellavan.place.util;

import android.widget.FrameLayout;

import com.sellavan.place.ui.customerview.LabelView;
import com.sellavan.place.ui.customerview.MyImageViewDrawableOverlay;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Puts tag labels on photos: shown over a photo, or editable over the photo being tagged.
 */
public class EffectUtil {

	/**
	 * Shows a label over a photo with its tagged point at (x, y) of the overlay.
	 */
	public static void addLabel(FrameLayout overlay, LabelView label, int x, int y) {
		label.addTo(overlay, x, y);
	}

	/**
	 * Adds an editable label to the GPUImageView frame at (x, y) and hands it to the overlay, which
	 * then moves it and reports taps on it.
	 */
	public static void addLabelEditable(MyImageViewDrawableOverlay overlay, GPUImageView container, LabelView label, int x, int y) {
		label.addTo(container, x, y);
		// Added to the list after the view is placed, so the list holds only labels that have been
		// added to the frame.
		overlay.getLabels().add(label);
	}

	public static void removeLabelEditable(MyImageViewDrawableOverlay overlay, GPUImageView container, LabelView label) {
		container.removeView(label);
		// Removed from both the frame and the overlay's list, mirroring addLabelEditable.
		overlay.getLabels().remove(label);
	}
}
