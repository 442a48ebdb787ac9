/*
 * Gets one location fix and hands it to the subclass's onLocationComplete exactly once, always on
 * the main looper. The constructor picks a provider, GPS when it is enabled and otherwise network.
 * It then either posts a cached fix, or registers the listener and arms the timeout. Every path
 * ends in complete, which uses the completed flag so that only the first outcome counts. Complete
 * also cancels the timeout, removes the listener and wraps the Location in an AMapLocation.
 * Results are always posted or delivered through the main looper, so they arrive only after the
 * constructor, and any subclass constructor, has returned.
 */
package com.sellavan.place.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.util.Debug;

/**
 * One location fix, asked for when the handle is created. The device's last known location (GPS
 * first, then network) is used when there is one; otherwise the first update of an enabled
 * provider. onLocationComplete gets it on the main thread as an AMapLocation, or null when no
 * provider is enabled, permission is missing or no fix came within TIMEOUT_MS.
 */
public abstract class MapLocationHandle {
	private static final String TAG = "MapLocationHandle";
	private static final long TIMEOUT_MS = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LocationManager locationManager;
	/**
	 * This flag is only read and written inside complete, which runs only on the main looper. It
	 * lets the first of a listener update, the timeout or a posted result win, and later calls do
	 * nothing.
	 */
	private boolean completed = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Debug.i(TAG, "no location within " + TIMEOUT_MS + " ms");
			complete(null);
		}
	};

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			complete(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public MapLocationHandle() {
		locationManager = (LocationManager) LocationApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Provider stays null when there is no LocationManager or when neither GPS nor network is
		// enabled; both cases are then reported as null.
		String provider = null;
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
		}
		if (provider == null) {
			post(null);
			return;
		}
		try {
			Location last = locationManager.getLastKnownLocation(provider);
			// The network cache is tried only when GPS was chosen. For example, GPS is enabled but
			// has no cached fix while network has one: the network fix is used at once instead of
			// waiting up to 15 s.
			if (last == null && LocationManager.GPS_PROVIDER.equals(provider) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				post(last);
			} else {
				// A minimum time and distance of 0 ask for updates as often as possible; only the
				// first is used, because complete removes the listener.
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				// The timeout is armed only on this waiting path; complete cancels it whenever an
				// earlier result wins.
				handler.postDelayed(timeout, TIMEOUT_MS);
			}
		} catch (SecurityException e) {
			Debug.e(TAG, "no location permission");
			post(null);
		}
	}

	/**
	 * The fix, or null when none could be had.
	 */
	public abstract void onLocationComplete(AMapLocation location);

	/**
	 * Delivers on the main looper after the constructor has returned, as an asynchronous client
	 * would.
	 */
	private void post(final Location location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				complete(location);
			}
		});
	}

	private void complete(Location location) {
		if (completed) {
			return;
		}
		completed = true;
		// Removing the timeout and the updates here keeps a late callback from calling
		// onLocationComplete a second time.
		handler.removeCallbacks(timeout);
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		// A null Location stays null, so the subclass sees one null for every failure kind.
		onLocationComplete(location == null ? null : new AMapLocation(location));
	}

}
