/*
 * Links three pieces: createFilterForType builds a new GPUImage filter for a type, Filter records
 * an editor entry's parameter range and its position as a percentage, and FilterAdjuster turns a
 * percentage back into a parameter value on a live filter. An entry's min, max and current
 * percentage are what drive adjust on the filter built for its type. Each call builds new filter
 * objects, and the only state kept between calls is each Filter's current percentage.
 */
package com.sellavan.place.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.sellavan.place.gpuimage.filter.IFBrannanFilter;
import com.sellavan.place.gpuimage.filter.IFEarlybirdFilter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The photo editor's filters: each FilterType's GPUImage filter, the Filter entries the editor
 * lists, and FilterAdjuster, which moves an adjustable filter's parameter by a percentage.
 * <p>
 * The adjustable types start neutral (no change to the photo). I_BRANNAN and I_EARLYBIRD are the
 * app's own shader filters; the other I_* looks are built from GPUImage's colour filters.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, EXPOSURE, CONTRAST, SHARPEN, SATURATION, VIGNETTE, HUE, BRIGHTNESS, SEPIA, GAUSSIANBLUR,
		HIGHLIGHT_SHADOW, TONE_CURVE, LOOKUP_AMATORKA, I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE,
		I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER,
		I_VALENCIA, I_WALDEN, I_XPROII
	}

	/**
	 * An entry with no icon and an empty range, so its default and current percentages are both 0.
	 */
	public static Filter getNormalFilter() {
		return new Filter("NORMAL", FilterType.NORMAL);
	}

	/**
	 * Returns new objects on every call; only the I_BRANNAN and I_EARLYBIRD cases use the context.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
			case EXPOSURE:
				return new GPUImageExposureFilter(0.0f);
			case CONTRAST:
				return new GPUImageContrastFilter(1.0f);
			case SHARPEN:
				return new GPUImageSharpenFilter(0.0f);
			case SATURATION:
				return new GPUImageSaturationFilter(1.0f);
			case VIGNETTE:
				// Starts from the library's default vignette, whose end distance FilterAdjuster
				// can later move through setVignetteEnd.
				return new GPUImageVignetteFilter();
			case HUE:
				return new GPUImageHueFilter(0.0f);
			case BRIGHTNESS:
				return new GPUImageBrightnessFilter(0.0f);
			case SEPIA:
				return new GPUImageSepiaFilter(0.0f);
			case GAUSSIANBLUR:
				return new GPUImageGaussianBlurFilter(0.0f);
			case HIGHLIGHT_SHADOW:
				// FilterAdjuster later moves only the first argument, the shadows; the highlights
				// stay at 1.
				return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
			case TONE_CURVE:
				// a gentle S curve: darker shadows, brighter highlights
				GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
				// The ends stay at (0,0) and (1,1) and the middle at (0.5,0.5), so black, white
				// and mid grey are unchanged, while an input of 0.25 comes out at 0.19 and 0.75 at
				// 0.81.
				toneCurve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.25f, 0.19f),
						new PointF(0.5f, 0.5f), new PointF(0.75f, 0.81f), new PointF(1.0f, 1.0f)});
				return toneCurve;
			case LOOKUP_AMATORKA:
				// The table is generated in code on every call, which means a new 512 x 512 ARGB
				// bitmap of 1,048,576 bytes each time.
				GPUImageLookupFilter lookup = new GPUImageLookupFilter();
				lookup.setBitmap(createWarmLookup());
				return lookup;
			case I_BRANNAN:
				return new IFBrannanFilter(context);
			case I_EARLYBIRD:
				return new IFEarlybirdFilter(context);
			case I_1977:
				// Each look chains simple filters; GPUImageFilterGroup renders them in list order,
				// each taking the previous one's output. A group is not in ADJUSTABLE, so only
				// FilterAdjuster's group constructor can reach a filter inside one.
				return group(new GPUImageRGBFilter(1.1f, 0.95f, 1.0f), new GPUImageBrightnessFilter(0.05f), new GPUImageSaturationFilter(0.9f));
			case I_AMARO:
				return group(new GPUImageBrightnessFilter(0.05f), new GPUImageSaturationFilter(1.2f), new GPUImageVignetteFilter());
			case I_HEFE:
				return group(new GPUImageContrastFilter(1.2f), new GPUImageSaturationFilter(1.3f), new GPUImageVignetteFilter());
			case I_HUDSON:
				return group(new GPUImageRGBFilter(0.9f, 1.0f, 1.1f), new GPUImageContrastFilter(1.1f), new GPUImageBrightnessFilter(0.03f));
			case I_INKWELL:
				// Grayscale runs first, so the contrast boost acts on the grey image.
				return group(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.1f));
			case I_LOMO:
				return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.3f), new GPUImageVignetteFilter());
			case I_LORDKELVIN:
				return group(new GPUImageRGBFilter(1.2f, 1.0f, 0.8f), new GPUImageSaturationFilter(1.1f));
			case I_NASHVILLE:
				return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.9f), new GPUImageBrightnessFilter(0.05f), new GPUImageContrastFilter(0.9f));
			case I_RISE:
				return group(new GPUImageRGBFilter(1.05f, 1.0f, 0.9f), new GPUImageBrightnessFilter(0.06f));
			case I_SIERRA:
				return group(new GPUImageSaturationFilter(0.8f), new GPUImageContrastFilter(0.9f), new GPUImageVignetteFilter());
			case I_SUTRO:
				return group(new GPUImageSaturationFilter(0.7f), new GPUImageContrastFilter(1.1f), new GPUImageVignetteFilter());
			case I_TOASTER:
				return group(new GPUImageRGBFilter(1.2f, 1.0f, 0.8f), new GPUImageVignetteFilter());
			case I_VALENCIA:
				return group(new GPUImageSepiaFilter(0.3f), new GPUImageContrastFilter(1.08f));
			case I_WALDEN:
				return group(new GPUImageRGBFilter(1.1f, 1.1f, 0.85f), new GPUImageBrightnessFilter(0.05f));
			case I_XPROII:
				return group(new GPUImageContrastFilter(1.3f), new GPUImageRGBFilter(1.05f, 1.0f, 0.85f), new GPUImageVignetteFilter());
			// NORMAL and any type without its own case get a pass-through filter, so a newly added
			// enum constant leaves the photo unchanged until it gets a case.
			case NORMAL:
			default:
				return new GPUImageFilter();
		}
	}

	/**
	 * The filters keep the order they were passed in; Arrays.asList views the array without
	 * copying it.
	 */
	private static GPUImageFilter group(GPUImageFilter... filters) {
		return new GPUImageFilterGroup(Arrays.asList(filters));
	}

	/**
	 * A 512 x 512 lookup table for GPUImageLookupFilter (8 x 8 tiles of 64 x 64; blue picks the
	 * tile, red and green the cell): a warm, softly faded look with lifted blacks.
	 */
	private static Bitmap createWarmLookup() {
		// One ARGB int per pixel of the table, stored row by row.
		int[] pixels = new int[512 * 512];
		for (int y = 0; y < 512; y++) {
			for (int x = 0; x < 512; x++) {
				// Worked example: pixel x=70, y=130 lies in tile column 1 and tile row 2, so the
				// blue index is 2*8+1 = 17 and b = 17/63. Inside that tile it sits at (6, 2), so r
				// = 6/63 and g = 2/63.
				float r = (x % 64) / 63f;
				float g = (y % 64) / 63f;
				float b = ((y / 64) * 8 + x / 64) / 63f;
				// Each channel is squeezed into a narrower range above a small floor. Red 0
				// becomes round(0.06*255) = 15 and red 1 becomes 255; green runs from 10 to 240
				// and blue from 8 to 217.
				int outR = Math.round((0.06f + 0.94f * r) * 255);
				int outG = Math.round((0.04f + 0.9f * g) * 255);
				int outB = Math.round((0.03f + 0.82f * b) * 255);
				// Each channel stays within 0 to 255, so the shifts never spill into a
				// neighbouring byte; the alpha byte is always opaque.
				pixels[y * 512 + x] = 0xff000000 | (outR << 16) | (outG << 8) | outB;
			}
		}
		return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
	}

	/**
	 * An entry of the editor's filter lists. An adjustable filter carries its parameter's range
	 * (min to max, which may run downwards) and its position in it as a percentage, 0 at min and
	 * 100 at max. Two entries are equal when they have the same type and percentage.
	 */
	public static class Filter implements Serializable, Cloneable {
		private final String name;
		private final FilterType filterType;
		private final int resourceId;
		private final float minValue;
		private final float maxValue;
		/**
		 * Where the neutral value falls in the range; it is fixed at construction.
		 */
		private final int defaultPercentage;
		/**
		 * The only mutable field. equals and hashCode read it, so changing it while the entry is
		 * in a HashSet or is a HashMap key makes it unfindable there.
		 */
		private int currentPercentage;

		public Filter(String name, FilterType filterType) {
			// Min and max are both 0, so the constructor takes its equal-range branch and the
			// percentage is 0, with no division by zero.
			this(name, filterType, 0, 0.0f, 0.0f, 0.0f);
		}

		/**
		 * @param resourceId   icon
		 * @param defaultValue the parameter's neutral value, giving the default percentage
		 */
		public Filter(String name, FilterType filterType, int resourceId, float minValue, float maxValue, float defaultValue) {
			this.name = name;
			this.filterType = filterType;
			this.resourceId = resourceId;
			this.minValue = minValue;
			this.maxValue = maxValue;
			// Worked example: min 0, max 4 and a neutral value of 1 give round(1*100/4) = 25. A
			// downward range, min 2 and max 0.8 with neutral 2, gives round(0*100/-1.2) = 0. A
			// neutral value outside the range gives a percentage outside 0 to 100.
			this.defaultPercentage = maxValue == minValue ? 0 : Math.round((defaultValue - minValue) * 100 / (maxValue - minValue));
			this.currentPercentage = defaultPercentage;
		}

		public String getName() {
			return name;
		}

		public FilterType getFilterType() {
			return filterType;
		}

		public int getResourceId() {
			return resourceId;
		}

		public float getMinValue() {
			return minValue;
		}

		public float getMaxValue() {
			return maxValue;
		}

		public int getDefaultPercentage() {
			return defaultPercentage;
		}

		public int getCurrentPercentage() {
			return currentPercentage;
		}

		public void setCurrentPercentage(int currentPercentage) {
			this.currentPercentage = currentPercentage;
		}

		@Override
		public Filter clone() {
			try {
				// Object.clone makes a shallow copy. Every field is a primitive, an enum or an
				// immutable String, so the copy's percentage can change without touching the
				// original.
				return (Filter) super.clone();
			} catch (CloneNotSupportedException e) {
				// This cannot be thrown while Filter implements Cloneable.
				throw new AssertionError(e);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Filter)) {
				return false;
			}
			Filter other = (Filter) o;
			// The name, icon and range are ignored, so two entries of one type at the same
			// percentage are equal even if they were built with different ranges.
			return filterType == other.filterType && currentPercentage == other.currentPercentage;
		}

		@Override
		public int hashCode() {
			return filterType.hashCode() * 31 + currentPercentage;
		}
	}

	/**
	 * Moves one filter's parameter: adjust(percentage) sets it to min + (max - min) * percentage /
	 * 100. Built on a group, it moves the group's last filter of the given filter's class.
	 */
	public static class FilterAdjuster {
		/**
		 * The constructor matches the exact class with getClass(), so a subclass of one of these
		 * classes, or a group, is not accepted.
		 */
		private static final List<Class<? extends GPUImageFilter>> ADJUSTABLE = Arrays.asList(
				GPUImageExposureFilter.class, GPUImageContrastFilter.class, GPUImageSharpenFilter.class,
				GPUImageSaturationFilter.class, GPUImageVignetteFilter.class, GPUImageHueFilter.class,
				GPUImageBrightnessFilter.class, GPUImageSepiaFilter.class, GPUImageGaussianBlurFilter.class,
				GPUImageHighlightShadowFilter.class);

		private final GPUImageFilter adjuster;
		private final float minValue;
		private final float maxValue;

		public FilterAdjuster(GPUImageFilter filter, float minValue, float maxValue) {
			// A null or unlisted filter leaves adjuster null; adjust then matches no branch and
			// changes nothing.
			this.adjuster = filter != null && ADJUSTABLE.contains(filter.getClass()) ? filter : null;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		public FilterAdjuster(GPUImageFilterGroup group, GPUImageFilter filter, float minValue, float maxValue) {
			this(findInGroup(group, filter), minValue, maxValue);
		}

		/**
		 * The filter argument must not be null, since its class is read. The search runs from the
		 * end, so the last filter of exactly the same class wins: in a group of contrast, RGB,
		 * contrast it returns the second contrast. No match gives null.
		 */
		private static GPUImageFilter findInGroup(GPUImageFilterGroup group, GPUImageFilter filter) {
			List<GPUImageFilter> filters = group.getFilters();
			for (int i = filters.size() - 1; i >= 0; i--) {
				if (filters.get(i).getClass() == filter.getClass()) {
					return filters.get(i);
				}
			}
			return null;
		}

		/**
		 * The filter whose parameter adjust moves, or null when the filter has none.
		 */
		public GPUImageFilter getAdjuster() {
			return adjuster;
		}

		public void adjust(int percentage) {
			// Linear mapping with a float divisor: min 0, max 2 and percentage 75 give 0 +
			// 2*75/100 = 1.5. Percentages outside 0 to 100 are not clamped and go past the range.
			float value = minValue + (maxValue - minValue) * percentage / 100f;
			if (adjuster instanceof GPUImageExposureFilter) {
				((GPUImageExposureFilter) adjuster).setExposure(value);
			} else if (adjuster instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) adjuster).setContrast(value);
			} else if (adjuster instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) adjuster).setSharpness(value);
			} else if (adjuster instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) adjuster).setSaturation(value);
			} else if (adjuster instanceof GPUImageVignetteFilter) {
				// the fade ends at this distance from the centre: 2.0 barely darkens, 0.8 darkens
				// the corners
				((GPUImageVignetteFilter) adjuster).setVignetteEnd(value);
			} else if (adjuster instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) adjuster).setHue(value);
			} else if (adjuster instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) adjuster).setBrightness(value);
			} else if (adjuster instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) adjuster).setIntensity(value);
			} else if (adjuster instanceof GPUImageGaussianBlurFilter) {
				((GPUImageGaussianBlurFilter) adjuster).setBlurSize(value);
			} else if (adjuster instanceof GPUImageHighlightShadowFilter) {
				((GPUImageHighlightShadowFilter) adjuster).setShadows(value);
			}
		}
	}
}
