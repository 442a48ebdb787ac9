/*
 * Named area with a default image, a numeric type and lists of photo posts and places; the name
 * field lives in the Entity base.
 */
package com.sellavan.place.entity;

import java.util.List;

public class Area extends Entity{
    private String defaultImage;
    private int type;
    private List<SimplePost> photoList;
    private List<Poi> poiList;

    public void setName(String name) {
        this.name=name;
    }
    public void setDefaultImage(String defaultImage) {
        this.defaultImage=defaultImage;
    }
    public void setType(int type) {
        this.type=type;
    }

    public String getName() {
        return name;
    }
    public String getDefaultImage() {
        return defaultImage;
    }
    public int getType() {
        return type;
    }
    public List<SimplePost> getPhotoList() {
        return photoList;
    }
    public void setPhotoList(List<SimplePost> photoList) {
        this.photoList = photoList;
    }
    public List<Poi> getPoiList() {
        return poiList;
    }
    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when types match and names are equal. An argument with a null name is never
        // equal, even when it is this same object.
        if(o==null||!(o instanceof Area)) {
            return false;
        }
        if(((Area)o).getName()==null){
            return false;
        }
        return ((Area)o).getType()==this.type && ((Area)o).getName().equals(this.getName());
    }
}
