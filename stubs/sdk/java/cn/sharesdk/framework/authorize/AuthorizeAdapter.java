// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK's AuthorizeAdapter, the hook into its authorisation page. This build has
 * no authorisation page, so nothing calls onCreate and there is no logo to hide.
 */
public class AuthorizeAdapter {

    public void onCreate() {
    }

    protected void hideShareSDKLogo() {
    }
}
