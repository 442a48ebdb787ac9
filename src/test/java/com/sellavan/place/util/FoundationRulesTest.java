/*
 * Pins low-level behaviour the app's jobs rest on, split by the Enclosed runner into two groups.
 * PlainRules has no runner of its own and runs under plain JUnit. AndroidRules runs under
 * Robolectric because it needs Android classes. PlainRules covers the password transform,
 * Detect.isValid and DateUtil. AndroidRules covers JsonParser, the filter adjuster, whose private
 * values it reads through floatField, and the path from a LocationManager fix to a
 * MapLocationHandle callback.
 */
package com.sellavan.place.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.sellavan.place.gpuimage.GPUImageFilterTools;
import com.sellavan.place.map.MapLocationHandle;
import com.sellavan.place.param.SimpleResult;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the jobs rest on: the password transform sent to the server, the validity checks, the
 * date formats, parsing of response bodies, the filter adjuster and the device location.
 */
@RunWith(Enclosed.class)
public class FoundationRulesTest {

	/** Plain Java rules. */
	public static class PlainRules {

		@Test
		public void passwordIsSentAsMd5Hex() {
			// Exact lower-case hex digests are pinned, so the transform must stay deterministic;
			// any change alters every pwd value the app sends.
			assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.eccrypt("123456"));
			assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtil.eccrypt(""));
		}

		@Test
		public void detectRejectsNullEmptyAndBlank() {
			// The casts choose the String and List overloads of isValid.
			assertFalse(Detect.isValid((String) null));
			assertFalse(Detect.isValid(""));
			// A string of spaces counts as invalid, just like an empty one.
			assertFalse(Detect.isValid("  "));
			assertTrue(Detect.isValid("a"));
			assertFalse(Detect.isValid((java.util.List<String>) null));
			assertFalse(Detect.isValid(new ArrayList<String>()));
			assertTrue(Detect.isValid(Collections.singletonList("a")));
		}

		@Test
		public void datesShowAsYmdAndParseBothServerAndLabelForms() {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the milliseconds that getInstance would keep from the current time,
			// so the parsed Date can compare equal.
			calendar.clear();
			calendar.set(2016, Calendar.MAY, 1, 12, 30, 5);
			assertEquals("2016-05-01", DateUtil.getDateYMD(calendar.getTime()));

			assertEquals(calendar.getTime(), DateUtil.parseDate("2016-05-01 12:30:05"));
			// The date-only form parses too and gives back the same day.
			Date day = DateUtil.parseDate("2016-05-01");
			assertEquals("2016-05-01", DateUtil.getDateYMD(day));
			// Text that matches neither form, and null, both give null rather than throwing, so
			// callers must check for null.
			assertNull(DateUtil.parseDate("yesterday"));
			assertNull(DateUtil.parseDate(null));
		}
	}

	/** Rules that need Android classes. */
	@RunWith(RobolectricTestRunner.class)
	public static class AndroidRules {

		@Test
		public void jsonParserReadsEnvelopeAndGivesNullForMalformedBody() {
			SimpleResult ok = JsonParser.getInstance().fromJson(
					"{\"success\":\"true\",\"code\":0,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8), SimpleResult.class);
			// isOk follows the success field, which arrives as the string "true".
			assertTrue(ok.isOk());
			SimpleResult denied = JsonParser.getInstance().fromJson(
					"{\"success\":\"false\",\"code\":110,\"msg\":\"login\"}".getBytes(StandardCharsets.UTF_8), SimpleResult.class);
			assertFalse(denied.isOk());
			// 110 is the code the profile call gives back once a token is ended.
			assertEquals(110, denied.getCode());

			// Non-JSON bodies, empty bytes and null all give null, so callers must check for null
			// before use.
			assertNull(JsonParser.getInstance().fromJson("<html>502</html>".getBytes(StandardCharsets.UTF_8), SimpleResult.class));
			assertNull(JsonParser.getInstance().fromJson(new byte[0], SimpleResult.class));
			assertNull(JsonParser.getInstance().fromJson(null, SimpleResult.class));
		}

		@Test
		public void filterAdjusterMovesParameterAcrossRange() throws Exception {
			GPUImageFilterTools.Filter exposure = new GPUImageFilterTools.Filter("exposure",
					GPUImageFilterTools.FilterType.EXPOSURE, 0, -2.0f, 3.0f, 0.0f);
			assertEquals(40, exposure.getDefaultPercentage());

			GPUImageExposureFilter filter = (GPUImageExposureFilter) GPUImageFilterTools.createFilterForType(
					RuntimeEnvironment.getApplication(), exposure.getFilterType());
			GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter,
					exposure.getMinValue(), exposure.getMaxValue());
			// 100 percent maps to the maximum, 3.0.
			adjuster.adjust(100);
			assertEquals(3.0f, floatField(filter, "mExposure"), 1e-6f);
			// 40 percent maps back to -2 + 5 * 0.40 = 0.
			adjuster.adjust(exposure.getDefaultPercentage());
			assertEquals(0.0f, floatField(filter, "mExposure"), 1e-6f);

			// in a group the adjuster moves the group's filter of the same kind
			GPUImageContrastFilter contrast = new GPUImageContrastFilter(1.0f);
			GPUImageFilterGroup group = new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageFilter(), contrast));
			// The second filter only picks which of the group's filters to move by its kind; at
			// 100 percent the contrast moves to the top of 0.8 to 1.2.
			new GPUImageFilterTools.FilterAdjuster(group, new GPUImageContrastFilter(), 0.8f, 1.2f).adjust(100);
			assertEquals(1.2f, floatField(contrast, "mContrast"), 1e-6f);

			// A plain GPUImageFilter has no parameter to move, so no adjuster is made.
			assertNull(new GPUImageFilterTools.FilterAdjuster(new GPUImageFilter(), 0f, 1f).getAdjuster());
		}

		@Test
		public void locationFedToLocationManagerReachesHandle() {
			Application app = RuntimeEnvironment.getApplication();
			// Both location permissions and an enabled GPS provider are set up before the fix is
			// fed in.
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

			// A one-element array lets the anonymous callback store the location it receives.
			final AMapLocation[] received = new AMapLocation[1];
			// The instance is not kept: the test expects construction alone to subscribe it for
			// updates.
			new MapLocationHandle() {
				@Override
				public void onLocationComplete(AMapLocation location) {
					received[0] = location;
				}
			};
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(31.2304);
			location.setLongitude(121.4737);
			location.setAccuracy(5f);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(location);
			// Running the main looper delivers the callback before the assertions read it.
			shadowOf(Looper.getMainLooper()).idle();

			assertNotNull(received[0]);
			assertEquals(31.2304, received[0].getLatitude(), 1e-9);
			assertEquals(121.4737, received[0].getLongitude(), 1e-9);
		}

		private static float floatField(Object target, String name) throws Exception {
			// getDeclaredField looks only at the concrete class, so the field must be declared on
			// the filter's own class.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.getFloat(target);
		}
	}
}
