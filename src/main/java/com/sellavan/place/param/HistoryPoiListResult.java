/*
 * Response whose data is a list of HistoryPoi entries, set and read through a plain setter and
 * getter.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.HistoryPoi;

import java.util.List;

public class HistoryPoiListResult extends SimpleResult {
    private List<HistoryPoi> data;

    public void setData(List<HistoryPoi> data) {
        this.data = data;
    }

    public List<HistoryPoi> getData() {
        return data;
    }
}
