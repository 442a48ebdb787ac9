/*
 * Map place entity holding an id, a name and a location string from which a LatLng is derived via
 * CommonUtils. It also holds address parts, a photo count, a default image, posts, a clustering
 * flag and a marker flag. The coordinate is parsed by the three-argument constructor and
 * setLocation, and lazily by getLatLng while still null. Only id, name and location go through a
 * Parcel, and equality is by id alone.
 */
package com.sellavan.place.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;

import java.util.List;

public class Poi extends Entity implements android.os.Parcelable{
    private long poi_id;

    private String location;
    /**
     * Cached coordinate: null when location is unset, and set directly by setLatLng(LatLng).
     */
    private LatLng latLng;

    private int photoNum;

    private String address;
    private String province;
    private String city;
    private String country;
    private String defaultImage;

    private List<SimplePost> postList;

    /**
     * This form leaves location and latLng null until set.
     */
    public Poi(long poi_id, String name) {
        this.poi_id = poi_id;
        this.name = name;
    }

    public Poi(long poi_id, String name,String location) {
        this.poi_id = poi_id;
        this.name = name;
        this.location = location;
        setLatLng();
    }

    public void setLatLng() {
        this.latLng= CommonUtils.convertToLatlng(location);
    }

    private boolean isInCluster=false;//是否在聚合点内(聚合点隐藏对应地点)
    public boolean  isInCluster(){
        return isInCluster;
    }
    public void setIsInCluster(boolean isInCluster){
        this.isInCluster=isInCluster;
    }

    @Override
    public String toString() {
        return "{id:"+poi_id+"，name:"+getName()+",location:"+getLocation()+"}";
    }

    /**
     * Takes an int although the id is a long; the value widens without loss.
     */
    public void setPoi_id(int poi_id) {
        this.poi_id=poi_id;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum=photoNum;
    }

    public void setDescription(String description) {
        this.description=description;
    }

    /**
     * Re-parses the coordinate, replacing any LatLng set directly before.
     */
    public void setLocation(String location) {
        this.location=location;
        setLatLng();
    }

    public void setName(String name) {
        this.name=name;
    }

    public long getPoi_id() {
        return poi_id;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public void setPostList(List<SimplePost> postList) {
        this.postList = postList;
    }
    public List<SimplePost> getPostList() {
        return postList;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Shared separator constant: a middle dot with a space on each side.
     */
    public static final String DOT=" · ";

    public LatLng getLatLng() {
        // Parses only when nothing is cached and Detect.isValid accepts the location string.
        if(latLng==null&& Detect.isValid(location)){
            setLatLng();
        }
        return latLng;
    }
    public void setLatLng(LatLng latLng) {
        this.latLng=latLng;
    }



    /**
     * Reads long, string, string in the order writeToParcel writes them, so changing either side
     * breaks unparcelling. The three-argument constructor re-derives the coordinate. Address,
     * counts, lists and flags are not carried.
     */
    public static final Parcelable.Creator<Poi> CREATOR=new Parcelable.Creator(){
        public  Poi createFromParcel(Parcel source){
            Poi p=new Poi(source.readLong(),source.readString(),source.readString());
            return p;
        }
        public Poi[] newArray(int size){
            return new Poi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(poi_id);
        dest.writeString(name);
        dest.writeString(location);
    }

    /**
     * Matches on id alone, ignoring name and location, so a HistoryPoi and a Poi with the same id
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Poi&& ((Poi) o).getPoi_id()==getPoi_id();
    }

    /**
     * 主图标ID
     */
    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
