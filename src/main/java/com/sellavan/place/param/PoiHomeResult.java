/*
 * Response for a places home screen whose data groups three lists: hot places as Poi, and hot
 * cities and countries, both as Area.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;

import java.util.List;

public class PoiHomeResult extends SimpleResult {
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without an outer instance; each list stays null until its
     * setter runs, so callers check before iterating.
     */
    public static class DataEntity {
        private List<Poi> hotPois;
        private List<Area> hotCities;
        private List<Area> hotCountries;

        public void setHotCities(List<Area> hotCities) {
            this.hotCities = hotCities;
        }

        public void setHotCountries(List<Area> hotCountries) {
            this.hotCountries = hotCountries;
        }

        public void setHotPois(List<Poi> hotPois) {
            this.hotPois = hotPois;
        }

        public List<Area> getHotCities() {
            return hotCities;
        }

        public List<Area> getHotCountries() {
            return hotCountries;
        }

        public List<Poi> getHotPois() {
            return hotPois;
        }
    }
}
