/*
 * Request parameters that start with client_type set to android for every instance built by this
 * constructor.
 */
package com.sellavan.place.http;

import com.loopj.android.http.RequestParams;

public class WebParamVendor extends RequestParams {
    public WebParamVendor() {
        put("client_type", "android");
    }
}
