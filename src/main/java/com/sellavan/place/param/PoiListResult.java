/*
 * Response whose data is a list of Poi entries, set and read through plain accessors.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Poi;

import java.util.List;

/**
 * 获取地点列表
 */

public class PoiListResult extends SimpleResult {

    private List<Poi> data;

    public void setData(List<Poi> data) {
        this.data = data;
    }

    public List<Poi> getData() {
        return data;
    }
}
