/*
 * Provides one lazily created, process-wide HTTP client on the loopj async library that adds
 * platform, version, language and login headers to every request. It also logs GET and POST calls
 * before handing them to the base class. getInstance builds the instance and sets the fixed
 * headers once. refreshHeader rewrites the userId and token headers from LoginManager, so a
 * changed login is only sent after it runs again. Each sent request runs in a fresh context
 * layered over the shared one.
 */
package com.sellavan.place.http;

import android.content.Context;

import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PlaceAsyncHttpClient extends AsyncHttpClient {
    private static final String TAG = "PlaceAsyncHttpClient";

    /**
     * Null until the first getInstance call creates the client and its headers.
     */
    private static PlaceAsyncHttpClient instance;
    private final static String clinetType = "android";

    /**
     * 获取该实例
     *
     * @return 当前实例
     */
    public static PlaceAsyncHttpClient getInstance() {
        if (instance == null) {
            instance = new PlaceAsyncHttpClient();
            instance.addHeader("platform", clinetType);
            instance.addHeader("version", "1.2.5");
            instance.addHeader("langenv", CommonUtils.getLanguageEnv());
            // refreshHeader calls getInstance again; instance is already assigned above, so it
            // gets this same client instead of building a second one.
            refreshHeader();
        }
        return instance;
    }


    /**
     * 刷新自定义header, 用户ID和Token
     */
    public static void refreshHeader() {
        // The user ID is turned into text by concatenation; loopj keeps client headers in a map
        // keyed by name, so each call replaces the previous userId and token values.
        getInstance().addHeader("userId", LoginManager.getInstance().getUserId() + "");
        getInstance().addHeader("token", LoginManager.getInstance().getToken());
    }

    /**
     * Each request gets its own context over the shared one (cookies still read through), since
     * concurrent requests would otherwise read each other's connection from it.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }

    public void post(String url, RequestParams params,
                     AsyncHttpResponseHandler httpResponseHandler) {
        // Logs the request in curl form with the params' text as the -d body.
        Debug.i("POST: curl \"" + url + "\" -d \"" + params.toString() + "\"");
        super.post(url, params, httpResponseHandler);
    }

    public void get(String url, AsyncHttpResponseHandler httpResponseHandler) {
        Debug.i("GET: " + url);
        super.get(url, httpResponseHandler);
    }

    public void get(String url, RequestParams params,
                    AsyncHttpResponseHandler httpResponseHandler) {
        Debug.i("GET: " + url + "?" + params.toString());
        super.get(url, params, httpResponseHandler);
    }
}
