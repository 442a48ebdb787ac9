/*
 * Base AMap POI search listener that logs each result and shows a network-error toast for return
 * code 27. It then always passes the result, possibly null, to onCompleted. Subclasses implement
 * only onCompleted, and single-item callbacks are ignored.
 */
package com.sellavan.place.map;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;

/**
 * POI检索
 */
public abstract class PoiSearchHandle implements PoiSearch.OnPoiSearchListener {

    private static final String TAG = "PoiSearchHandle";

    public abstract void onCompleted(PoiResult poiResult);

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int returnCode) {

        if (poiResult != null && poiResult.getPois() != null) {
            Debug.i("returnCode:" + returnCode + ",poiResult:" + poiResult.getPois().size());
        } else {
            Debug.i("returnCode:" + returnCode);
        }

        // 27: 网络连接错误
        if (returnCode == 27) {
            CommonUtils.makeText(LocationApplication.getContext().getString(R.string.ERROR_NETWORK));
        }

        // Called after errors too, so onCompleted must cope with a null result or a null POI list.
        onCompleted(poiResult);
    }
}
