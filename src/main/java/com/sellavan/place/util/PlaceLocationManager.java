/*
 * Holds one shared wrapper around the system LocationManager, taken from the application context
 * on the first getInstance call, together with a stored Location that callers set and read.
 * getLastKnownLocation asks for the last fix from GPS if that provider is enabled, otherwise from
 * network. Before it asks, it clears the stored location.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sellavan.place.LocationApplication;

import java.util.List;

public class PlaceLocationManager {
	private static PlaceLocationManager instance;

	private Location location;// 位置坐标
	private LocationManager locationManager;// 位置管理器
	public static final String TAG = "PlaceLocationManager";

	public static PlaceLocationManager getInstance() {
		if (instance == null) {
			instance = new PlaceLocationManager();
			instance.setLocationManager((LocationManager) LocationApplication.getContext()
					.getSystemService(Context.LOCATION_SERVICE));
		}
		return instance;
	}

	/***
	 * 获取上次已知的手机的定位位置，优先GPS，其次网络
	 */
	public Location getLastKnownLocation() {
		Location lastLocation = null;

		// getProviders(true) lists only enabled providers. With neither GPS nor network enabled,
		// the method returns null and the stored location is left unchanged.
		List<String> providerLst = getLocationManager().getProviders(true);
		String provider = null;
		if (providerLst.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (providerLst.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			return lastLocation;
		}

		// 先清除上次保存的位置
		setLocation(null);
		// Returns the system's cached fix without requesting an update, so the result may be null
		// or old. The result is not written back to location.
		lastLocation = getLocationManager().getLastKnownLocation(provider);
		return lastLocation;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

}
