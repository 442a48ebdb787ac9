/*
 * Tells whether a longitude/latitude lies inside a fixed area made of axis-aligned rectangles, and
 * gives the distance between two Poi points. Each MapUtils object is one rectangle. The static
 * region array lists the rectangles that count as inside, and exclude lists rectangles cut out of
 * them. A point is inside when it lies in a region rectangle and in no exclude rectangle.
 */
package com.sellavan.place.util;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.entity.Poi;

/**
 * 判断经纬度是否位于中国境内（按矩形区域粗略判断），以及计算两点间距离
 */
public class MapUtils {

	public double North;
	public double West;
	public double South;
	public double East;
	
	public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
	public static final LatLng DEFAULT = new LatLng(38.76115,112.53193);
	
	/**
	 * A null point counts as outside. The overload takes longitude first and latitude second.
	 */
	public static boolean IsInsideChina(LatLng pt) {
		if(pt == null){
			return false;
		}
		return IsInsideChina(pt.longitude, pt.latitude);
	}
	
	/**
	 * Returns 0 when either point or its LatLng is missing, so 0 can mean the same spot or
	 * unknown. results[0] holds the distance in metres.
	 */
	public static float distanceBetween(Poi startPoi, Poi endPoi) {
		if (startPoi == null || endPoi == null || startPoi.getLatLng() == null || endPoi.getLatLng() == null) {
			return 0;
		}
		float[] results = new float[2];
		Location.distanceBetween(startPoi.getLatLng().latitude,
				startPoi.getLatLng().longitude, endPoi.getLatLng().latitude,
				endPoi.getLatLng().longitude, results);

		return results[0];
	}

	/**
	 * The corners are normalised, so argument order does not matter: (10, 5, 20, 1) gives North
	 * 20, South 10, West 1, East 5.
	 */
	public MapUtils(double north, double west, double south, double east) {
		West = Math.min(west, east);
		North = Math.max(north, south);
		East = Math.max(west, east);
		South = Math.min(north, south);
	}

	public static boolean IsInsideChina(double longitude, double latitude) {

		boolean inside = false;

		// The loop stops at the first region that contains the point. Exclusions are checked only
		// then, and one exclude hit makes the result false.
		for (int i = 0; i < region.length; i++) {
			if (InRectangle(region[i], longitude, latitude)) {
				inside = true;
				for (int j = 0; j < exclude.length; j++) {
					if (InRectangle(exclude[j], longitude, latitude)) {
						inside = false;
						break;
					}
				}
				break;
			}
		}

		return inside;
	}

	private static MapUtils[] region = new MapUtils[] {
			new MapUtils(49.2204, 79.4462, 42.8899, 96.33),// ÐÂ½®
			new MapUtils(54.1415, 109.6872, 39.3742, 135.0002), // ¶«±±
			new MapUtils(42.8899, 73.1246, 29.5297, 124.143255),// ÄÚÃÉ
			new MapUtils(29.5297, 82.9684, 26.7186, 97.0352),// ÎÚÄÏ
			new MapUtils(29.5297, 97.0253, 20.414096, 124.367395),// Ö÷Ì¨
			new MapUtils(20.414096, 107.975793, 17.871542, 111.744104) };

	private static MapUtils[] exclude = new MapUtils[] {
			new MapUtils(22.284, 101.8652, 20.0988, 106.665), // Ô½ÄÏ
			new MapUtils(21.5422, 106.4525, 20.4878, 108.051),// Ô½ÄÏ
			new MapUtils(55.8175, 109.0323, 50.3257, 119.127), // À×ÇÐ
			new MapUtils(55.8175, 127.4568, 49.5574, 137.0227),// Ë«³Ç
			new MapUtils(44.8922, 131.2662, 42.5692, 137.0227) };// Å©ÀÖ

	/**
	 * x is longitude and y is latitude. The edges are inclusive, so a point exactly on a border
	 * counts as inside the rectangle.
	 */
	private static boolean InRectangle(MapUtils r, double x, double y) {

		return r.West <= x && r.East >= x && r.North >= y && r.South <= y;
	}
}
