/*
 * Starts asynchronous AMap POI searches and hands their results to a PoiSearchHandle; one search
 * works near a point, the other by keyword. Both build a query limited to the SEARCH_KEYWORDS
 * categories, with the given page size and page number. Nothing happens for a null point or an
 * invalid keyword, and then the handle is never called.
 */
package com.sellavan.place.map;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;

/**
 * 使用高德进行POI检索
 */
public class MapAPI {
    private static final String TAG = "MapAPI";

    /**
     * Category filter passed as the query type, with categories separated by |.
     */
    public static final String SEARCH_KEYWORDS = "商场|娱乐|风景|餐饮|住宅|科教|机场|车站";

    public static final int ACCURACY = 500;
    /**
     * Radius of the nearby search around the point, in metres as AMap's SearchBound takes it.
     */
    public static final int SEARCH_DISTANCE = 3000;

    /**
     * 获取附近地点
     */
    public static void searchNearbyPoi(LatLng latlng, final int page, final int pageSize, final PoiSearchHandle handle) {

        if (latlng != null) {

            // An empty keyword combined with the category filter matches any POI of those types
            // inside the bound.
            PoiSearch.Query query = new PoiSearch.Query("", SEARCH_KEYWORDS);
            //pageSize代表一页models的结果数
            query.setPageSize(pageSize);
            //pageNum代表页数
            query.setPageNum(page);
            PoiSearch poiSearch = new PoiSearch(LocationApplication.getContext(), query);

            LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                    latLonPoint, SEARCH_DISTANCE, true);
            poiSearch.setBound(searchBound);
            // The listener is set before searchPOIAsyn, so the result callback is not missed.
            poiSearch.setOnPoiSearchListener(handle);
            poiSearch.searchPOIAsyn();
            Debug.i("searchNearbyPoi:" + "{PageSize:" + pageSize + ",PageNum:" + page + ",LatLonPoint:" + latLonPoint + "}");
        }
    }

    /**
     * 关键词检索
     */
    public static void searchKeyword(String keyword, final int page, final int pageSize, PoiSearchHandle handle) {

        if (Detect.isValid(keyword)) {

            PoiSearch.Query query = new PoiSearch.Query(keyword, SEARCH_KEYWORDS);

            //pageSize代表一页models的结果数
            query.setPageSize(pageSize);
            //pageNum代表页数
            query.setPageNum(page);
            // No bound is set, so keyword results are not limited to the area around a point.
            PoiSearch poiSearch = new PoiSearch(LocationApplication.getContext(), query);

            poiSearch.setOnPoiSearchListener(handle);
            poiSearch.searchPOIAsyn();
            Debug.i("searchKeyword:" + "{PageSize:" + pageSize + ",PageNum:" + page + ",keyword:" + keyword + "}");
        }
    }
}
