/*
 * Holds one asynchronous and one synchronous HTTP client, both given a timeout of 5000 in the
 * constructor, and exposes them through getters; getInstance creates a shared PlaceHttp on its
 * first call and returns that same object afterwards.
 */
package com.sellavan.place.http;

public class PlaceHttp {
    private static PlaceHttp sPlaceHttpClient;
    private final PlaceAsyncHttpClient placeAsyncHttpClient = new PlaceAsyncHttpClient();
    private final PlaceSyncHttpClient mSyncClient = new PlaceSyncHttpClient();
    private static final int TIMEOUT = 5000;

    public static PlaceHttp getInstance() {
        if (sPlaceHttpClient == null) {
            sPlaceHttpClient = new PlaceHttp();
        }
        return sPlaceHttpClient;
    }

    public PlaceHttp() {
        placeAsyncHttpClient.setTimeout(TIMEOUT);
        mSyncClient.setTimeout(TIMEOUT);
    }

    public PlaceAsyncHttpClient getAsyncClient() {
        return placeAsyncHttpClient;
    }

    public PlaceSyncHttpClient getSyncClient() {
        return mSyncClient;
    }
}
