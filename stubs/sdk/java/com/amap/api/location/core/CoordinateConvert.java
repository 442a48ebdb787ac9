// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.amap.api.location.core;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

/**
 * Stand-in for the old AMap location SDK's CoordinateConvert: converts a GPS (WGS-84) position to
 * AMap's coordinates with the served map2d SDK's CoordinateConverter.
 */
public class CoordinateConvert {

    public static GeoPoint fromGpsToAMap(double latitude, double longitude) {
        LatLng converted = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latitude, longitude))
                .convert();
        return new GeoPoint((int) Math.round(converted.latitude * 1E6), (int) Math.round(converted.longitude * 1E6));
    }
}
