/*
 * Place entry extended with record fields: creation time, uid, district, stamp, provider and
 * classify strings, all plain getters and setters. Both constructors pass straight to Poi.
 */
package com.sellavan.place.entity;

public class HistoryPoi extends Poi {
    private String create_time;
    private String uid;
    private String district;
    private String stamp;
    private String provider;
    private String classify;

    public HistoryPoi(long poi_id, String name) {
        super(poi_id, name);
    }

    /**
     * Goes through Poi's three-argument constructor, which parses the location string into a
     * LatLng at once; the two-argument form leaves it unset.
     */
    public HistoryPoi(long poi_id, String name, String location) {
        super(poi_id, name,location);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getUid() {
        return uid;
    }

    public String getDistrict() {
        return district;
    }

    public String getStamp() {
        return stamp;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getProvider() {
        return provider;
    }

    public String getClassify() {
        return classify;
    }

}
