// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's PlatformDb: the account a platform is signed in with (user id, nick
 * name, icon URL, token and, for WeChat, the union id). An unsigned platform has an empty one.
 * exportData() gives the account as JSON ("userID", "nickname", "icon", "token", "unionid").
 */
public class PlatformDb {

    private final String mUserId;
    private final String mUserName;
    private final String mUserIcon;
    private final String mToken;
    private final String mUnionid;

    PlatformDb(String userId, String userName, String userIcon, String token, String unionid) {
        mUserId = userId;
        mUserName = userName;
        mUserIcon = userIcon;
        mToken = token;
        mUnionid = unionid;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getToken() {
        return mToken;
    }

    public String exportData() {
        // JSONObject.put drops a key whose value is null, so an account with no fields set exports
        // as {}.
        JSONObject json = new JSONObject();
        try {
            json.put("userID", mUserId);
            json.put("nickname", mUserName);
            json.put("icon", mUserIcon);
            json.put("token", mToken);
            json.put("unionid", mUnionid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The account as the user-info map handed to PlatformActionListener.onComplete. */
    HashMap<String, Object> toUserInfo() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("id", mUserId);
        info.put("nickname", mUserName);
        info.put("icon", mUserIcon);
        if (mUnionid != null) {
            info.put("unionid", mUnionid);
        }
        return info;
    }
}
