/*
 * Synchronous HTTP client whose shared instance carries fixed platform and version headers plus
 * userId and token headers read from LoginManager. getInstance builds the instance once and adds
 * all four headers, while refreshHeader reads the login values again and adds them to that same
 * instance. The post and get overrides only delegate to SyncHttpClient.
 */
package com.sellavan.place.http;

import android.content.Context;

import com.sellavan.place.util.LoginManager;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class PlaceSyncHttpClient extends SyncHttpClient {
    private static final String TAG = "PlaceAsyncHttpClient";
    private static final String clinetType = "android";
    private static PlaceSyncHttpClient instance = null;


    @Override
    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return super.post(context, url, params, responseHandler);
    }

    @Override
    public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
        return super.get(url, responseHandler);
    }

    public static PlaceSyncHttpClient getInstance() {
        if (instance == null) {
            instance = new PlaceSyncHttpClient();
            instance.addHeader("platform", clinetType);
            instance.addHeader("version", "1.0.9");
            // By now instance is non-null, so the getInstance calls inside refreshHeader return it
            // instead of recursing back into this block.
            refreshHeader();
        }
        return instance;
    }

    public static void refreshHeader() {
        getInstance().addHeader("userId",LoginManager.getInstance().getUserId()+"");
        getInstance().addHeader("token", LoginManager.getInstance().getToken());
    }
}
