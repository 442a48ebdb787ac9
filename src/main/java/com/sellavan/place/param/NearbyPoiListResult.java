/*
 * Response whose data payload wraps a list of places under poiList, reached through
 * getData().getPoiList(); no setters exist.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Poi;

import java.util.List;

public class NearbyPoiListResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }


    public class DataEntity {
        private List<Poi> poiList;

        public List<Poi> getPoiList() {
            return poiList;
        }
    }
}
