// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare (which ships as source and was customised with
 * setTitleWechatMoments / setTextSinaWeibo): show() lists the platforms in a dialog and shares the
 * content set here to the one picked, through ShareSDK's Platform.share (WechatMoments gets its
 * own title, SinaWeibo its own text when set). There is no edit page, so it is always silent and
 * the comment is not used.
 */
public class OnekeyShare {

    /**
     * A fixed list of five names, shown in this order whatever the app configures, whereas the
     * library's panel lists the platforms configured for ShareSDK.
     */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};

    private boolean mDisableSSO;
    private String mTitle;
    private String mTitleUrl;
    private String mTitleWechatMoments;
    private String mText;
    private String mTextSinaWeibo;
    private String mImageUrl;
    private String mUrl;
    private String mSite;
    private String mSiteUrl;

    public OnekeyShare() {
    }

    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setTitleWechatMoments(String title) {
        mTitleWechatMoments = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextSinaWeibo(String text) {
        mTextSinaWeibo = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(PLATFORMS[which]);
                    }
                })
                .show();
    }

    private void share(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("WechatMoments".equals(platformName) && mTitleWechatMoments != null ? mTitleWechatMoments : mTitle);
        sp.setTitleUrl(mTitleUrl);
        sp.setText("SinaWeibo".equals(platformName) && mTextSinaWeibo != null ? mTextSinaWeibo : mText);
        sp.setImageUrl(mImageUrl);
        sp.setUrl(mUrl);
        sp.setSite(mSite);
        sp.setSiteUrl(mSiteUrl);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.SSOSetting(mDisableSSO);
        platform.share(sp);
    }
}
