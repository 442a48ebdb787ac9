/*
 * Keeps the signed-in account in memory as a LoginItem, loaded from Keeper storage when the shared
 * instance is first built, and writes each change back through Keeper so memory and storage stay
 * in step. setLoginData installs a new login and stores its id and token, and the save methods
 * update single profile fields in both places. exitLogin clears the stored token, id, avatar and
 * description, keeps the nick, and removes any third-party account recorded by auth type. Both
 * login and logout end by calling PlaceAsyncHttpClient.refreshHeader.
 */
package com.sellavan.place.util;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.entity.User;
import com.sellavan.place.http.PlaceAsyncHttpClient;
import com.sellavan.place.param.LoginItem;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginManager {
	private static LoginManager instance;
	private LoginItem loginItem = new LoginItem();
	public static final String TAG = "LoginManager";
	/**
	 * The instance is built on first use, which is when the stored login is read from Keeper;
	 * later calls return the same object.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}
	public LoginManager(){
		// If reading a stored value throws ClassCastException, the fields after the failing read
		// keep LoginItem's defaults.
		try {
			loginItem.setToken(Keeper.readToken());
			loginItem.setUser_id(Keeper.getUserId());
			loginItem.setNick(Keeper.readNick());
			loginItem.setAvatar(Keeper.readAvatar());
			loginItem.setDescription(Keeper.readDescription());
			Debug.i(TAG,loginItem.toString());
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	public boolean isLogin(){
		// Being logged in means only that a non-empty token is held, so null and "" both count as
		// logged out.
		return !TextUtils.isEmpty(getToken());
	}
	/**
	 * The null checks fall back to -1 for the id and null for strings, because setLoginData stores
	 * its argument as it is.
	 */
	public long getUserId() { return loginItem!=null?loginItem.getUser_id(): -1;}
	public String getToken() { return loginItem!=null?loginItem.getToken():null;}
	public String getNick() { return loginItem!=null?loginItem.getNick():null;}
	public String getAvatar() { return loginItem!=null?loginItem.getAvatar():null;}
	public String getDescription() {
		return loginItem!=null?loginItem.getDescription():null;
	}

	public User getUser(){
		return loginItem!=null?loginItem.getUser():null;
	}
	/**
	 * The nick is copied into the new LoginItem after the other fields are reset, so it survives
	 * logout; email is not cleared.
	 */
	public void exitLogin() {
		Keeper.keepToken("");
		Keeper.keepUserId(-1);
		Keeper.keepAvatar("");
		Keeper.keepDescription("");
		loginItem = new LoginItem();
		loginItem.setNick(Keeper.readNick());
		// An auth type above zero marks a third-party login. ShareSDK is started and stopped
		// around the account removal, and the type is reset to 0 so this runs only once; values
		// other than 1 to 3 leave plat null and only the reset happens.
		if(Keeper.readAuthType() > 0){
			ShareSDK.initSDK(LocationApplication.getContext());
			Platform plat = null;
			// 1: 微信, 2: QQ, 3: 新浪微博
			switch (Keeper.readAuthType()) {
				case 1:
					plat = new Wechat(LocationApplication.getContext());
					break;
				case 2:
					plat = new QQ(LocationApplication.getContext());
					break;
				case 3:
					plat = new SinaWeibo(LocationApplication.getContext());
					break;
			}
			if (plat != null) {
				plat.removeAccount(true);
			}
			ShareSDK.stopSDK();
			Keeper.keepAuthType(0);
		}
		PlaceAsyncHttpClient.refreshHeader();
	}

	/**
	 * Only the id and token are stored here. Auth type is set to 0, so exitLogin removes a
	 * third-party account only if its type is stored after this call.
	 */
	public void setLoginData(LoginItem data){
		loginItem = data;
		Keeper.keepUserId(data.getUser_id());
		Keeper.keepToken(data.getToken());
		Keeper.keepAuthType(0);
		PlaceAsyncHttpClient.refreshHeader();
		LocationApplication.startPushService();
	}

	/**
	 * Each field goes through its save method, so memory and Keeper are updated together.
	 */
	public void saveUser(User user){
		saveNick(user.getNick());
		saveDescription(user.getDescription());
		saveAvatar(user.getAvatar());
		saveEmail(user.getEmail());
	}

	public void saveNick(String nick){
		loginItem.setNick(nick);
		Keeper.keepNick(nick);
		// Crash reports are tagged as "id|nick", for example "42|abc".
		CrashReport.setUserId(LoginManager.getInstance().getUserId()+"|"+nick);
	}

	public void saveDescription(String description){
		loginItem.setDescription(description);
	    Keeper.keepDescription(description);
	}

	public void saveAvatar(String avatar){
		loginItem.setAvatar(avatar);
		Keeper.keepAvatar(avatar);
	}

	public void saveEmail(String email){ //邮箱
		loginItem.setEmail(email);
		Keeper.keepEmail(email);
	}

	/**
	 * With no login the id is -1, so only -1 matches.
	 */
	public boolean isCurrentUser(long userId) {
		return getUserId() == userId;
	}


}
