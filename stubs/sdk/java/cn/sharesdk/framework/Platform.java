// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: one third-party platform (WeChat, QQ, Sina Weibo ...).
 * Nothing here talks to a platform. showUser signs in with the account a test has set through
 * ShareSDK.setSignedInAccount for this platform's name: it answers onComplete(ACTION_USER_INFOR)
 * and the platform stays signed in (isValid, getDb) until removeAccount; with no account set it
 * answers onCancel. share() sends nothing anywhere and answers onComplete(ACTION_SHARE). Answers
 * are posted to the main thread.
 */
public abstract class Platform {

    private static final String TAG = "Platform";

    public static final int ACTION_USER_INFOR = 1;
    public static final int ACTION_SHARE = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener mListener;

    /**
     * The context is ignored.
     */
    public Platform(Context context) {
    }

    public abstract String getName();

    public PlatformDb getDb() {
        PlatformDb db = ShareSDK.getSignedIn(getName());
        // A platform with no signed-in account gets an account whose fields are all null.
        return db != null ? db : new PlatformDb(null, null, null, null, null);
    }

    public boolean isValid() {
        return ShareSDK.getSignedIn(getName()) != null;
    }

    public void removeAccount(boolean removeCookie) {
        ShareSDK.signOut(getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Only logs; single sign-on is not switched on or off.
     */
    public void SSOSetting(boolean disable) {
        Log.i(TAG, getName() + " SSO " + (disable ? "off" : "on"));
    }

    /**
     * The account argument is ignored; who signs in depends only on what the test set for
     * getName().
     */
    public void showUser(String account) {
        final PlatformDb db = ShareSDK.signIn(getName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (db == null) {
                    mListener.onCancel(Platform.this, ACTION_USER_INFOR);
                } else {
                    mListener.onComplete(Platform.this, ACTION_USER_INFOR, db.toUserInfo());
                }
            }
        });
    }

    public void share(ShareParams params) {
        Log.i(TAG, "share to " + getName() + " (not sent anywhere): title=" + params.getTitle()
                + ", text=" + params.getText() + ", url=" + params.getUrl() + ", image=" + params.getImageUrl());
        // Always completes, with an empty result map; onError is never called anywhere in this
        // stub.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {

        private String mTitle;
        private String mTitleUrl;
        private String mText;
        private String mImageUrl;
        private String mImagePath;
        private String mUrl;
        private String mMusicUrl;
        private String mSite;
        private String mSiteUrl;
        private int mShareType;

        public ShareParams() {
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setSite(String site) {
            mSite = site;
        }

        public void setSiteUrl(String siteUrl) {
            mSiteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public String getImagePath() {
            return mImagePath;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getMusicUrl() {
            return mMusicUrl;
        }

        String getTitle() {
            return mTitle;
        }

        String getText() {
            return mText;
        }
    }
}
