/*
 * Subclass of the AMap search PoiItem, built either from a Parcel or by copying an item's id,
 * coordinate, title and snippet. The copy constructor keeps only those four values.
 */
package com.sellavan.place.entity;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class MyPoiItem extends PoiItem {
    private String provider = "1";
    protected MyPoiItem(Parcel parcel) {
        super(parcel);
    }

    public MyPoiItem(PoiItem poiItem){
        super(poiItem.getPoiId(),poiItem.getLatLonPoint(),poiItem.getTitle(),poiItem.getSnippet());
    }

    public MyPoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        super(poiId, latLonPoint, title, snippet);
    }
}
