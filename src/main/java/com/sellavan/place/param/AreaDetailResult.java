/*
 * Reply whose data object carries one Area as areaDetail; both getters only return the stored
 * fields, which may be null.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Area;

/**
 * An area (country, province or city) with its places and posts.
 */
public class AreaDetailResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private Area areaDetail;

        public Area getAreaDetail() {
            return areaDetail;
        }
    }
}
