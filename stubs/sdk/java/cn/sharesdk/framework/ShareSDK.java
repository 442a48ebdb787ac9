// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's ShareSDK: start/stop (logged only) and platforms by name. It also keeps,
 * per platform name, the account a sign-in on that platform would give (set by a test through
 * setSignedInAccount; none by default, so sign-ins are cancelled) and the accounts signed in so far.
 */
public class ShareSDK {

    private static final String TAG = "ShareSDK";

    private static Context sContext;
    private static final Map<String, PlatformDb> sAccounts = new HashMap<String, PlatformDb>();
    private static final Map<String, PlatformDb> sSignedIn = new HashMap<String, PlatformDb>();

    /**
     * Keeps only the application context for the platforms that getPlatform builds, and reads no
     * app key, unlike the SDK, which reads its app key and platform settings (from ShareSDK.xml or
     * the call) here.
     */
    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
        Log.i(TAG, "initSDK");
    }

    public static void stopSDK() {
        Log.i(TAG, "stopSDK");
    }

    public static Platform getPlatform(final String name) {
        if ("SinaWeibo".equals(name)) {
            return new SinaWeibo(sContext);
        } else if ("QQ".equals(name)) {
            return new QQ(sContext);
        } else if ("Wechat".equals(name)) {
            return new Wechat(sContext);
        }
        return new Platform(sContext) {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    /**
     * For tests: the account that signing in on the named platform gives from now on (userId null:
     * none, sign-ins are cancelled). Any earlier sign-in on that platform is forgotten.
     */
    public static void setSignedInAccount(String platformName, String userId, String userName, String userIcon,
                                          String token, String unionid) {
        sSignedIn.remove(platformName);
        if (userId == null) {
            sAccounts.remove(platformName);
        } else {
            sAccounts.put(platformName, new PlatformDb(userId, userName, userIcon, token, unionid));
        }
    }

    /** Signs in on the named platform: the account set for it, or null (cancelled) when none is. */
    static PlatformDb signIn(String platformName) {
        PlatformDb db = sSignedIn.get(platformName);
        if (db == null) {
            db = sAccounts.get(platformName);
            if (db != null) {
                sSignedIn.put(platformName, db);
            }
        }
        return db;
    }

    static PlatformDb getSignedIn(String platformName) {
        return sSignedIn.get(platformName);
    }

    static void signOut(String platformName) {
        sSignedIn.remove(platformName);
    }
}
