/*
 * Hooks creation of ShareSDK's authorization page to hide the ShareSDK logo.
 */
package com.sellavan.place.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        hideShareSDKLogo();
    }
}
