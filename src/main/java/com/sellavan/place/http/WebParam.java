/*
 * Request parameters where put swaps any string that Detect.isValid rejects for "" before storing
 * it. generatePostParam fills the fields for a post from an optional map POI, the text, a take
 * time, a flag and photos. Each POI field that is absent is written as an empty string.
 */
package com.sellavan.place.http;

import com.amap.api.services.core.PoiItem;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.RegexUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

public class WebParam extends RequestParams {

    @Override
    public void put(String key, String value) {
        // Rejected values are stored as "", so the key is still sent with an empty value.
        value = !Detect.isValid(value) ? "" : value;
        super.put(key, value);
    }

    public void generatePostParam(PoiItem poiItem, String content, String taketime, int isOpen, List<Photo> photos) {
        put("haspoi", poiItem != null ? "true" : "false");
        put("name", poiItem != null ? poiItem.getTitle() : "");
        String provider = CommonUtils.getProvider(poiItem);
        // A provider of "-1" is sent as an empty provider, with the POI id also put in poiid; any
        // other provider goes out unchanged and no poiid key is added.
        if ("-1".equals(provider)) {
            put("poiid", poiItem != null && poiItem.getPoiId() != null ? poiItem.getPoiId() : "");
            provider = "";
        }
        put("provider", provider);
        put("uid", poiItem != null && poiItem.getPoiId() != null ? poiItem.getPoiId() : "");
        put("classify", poiItem != null && poiItem.getTypeDes() != null ? poiItem.getTypeDes() : "");
        put("location", poiItem != null && poiItem.getLatLonPoint() != null ? poiItem.getLatLonPoint().toString() : "");
        put("address", poiItem != null && poiItem.getSnippet() != null ? poiItem.getSnippet() : "");
        put("province", poiItem != null && poiItem.getProvinceName() != null ? poiItem.getProvinceName() : "");
        put("city", poiItem != null && poiItem.getCityName() != null ? poiItem.getCityName() : "");
        put("district", poiItem != null && poiItem.getAdName() != null ? poiItem.getAdName() : "");
        put("stamp", "");
        put("thought", content);
        // tag and photov2 are added only when there is content or photos, so otherwise those keys
        // are absent from the request.
        if (Detect.isValid(content)) {
            put("tag", RegexUtil.matchTag(content));
        }
        if (Detect.isValid(photos)) {
            put("photov2", new Gson().toJson(photos));
        }
        // A missing take time defaults to the current time from CommonUtils.getTimeSecond.
        put("taketime", !Detect.isValid(taketime) ? CommonUtils.getTimeSecond(new Date()) : taketime);
        // This int overload is RequestParams' own and is not overridden, so it skips the
        // empty-string substitution above.
        put("private", isOpen);
    }
}
