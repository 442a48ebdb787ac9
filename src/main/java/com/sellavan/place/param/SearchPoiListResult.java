/*
 * Response holder for a search that returns areas and points of interest together, with the
 * success, code and message fields inherited from SimpleResult.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;

import java.util.List;

public class SearchPoiListResult extends SimpleResult{
    
    private  DataEntity  data;
    
    public DataEntity getData() {
    
        return data;
    }

    /**
     * Non-static inner payload, so each instance belongs to an enclosing result; either list stays
     * null if nothing ever writes it.
     */
    public class DataEntity {
    
        private List<Area>  areaList;
        
        private List<Poi> poiList;
        
        public List<Poi> getPoiList() {
        
            return poiList;
        }
        
        public List<Area> getAreaList() {
        
            return areaList;
        }
        
    
    }

}
