/*
 * Turns a WeChat, QQ or Sina Weibo authorisation through ShareSDK into an app login. A button
 * click builds the platform and calls authorize, which either reuses a stored platform session or
 * asks the SDK for user info. SDK callbacks post messages that handleMessage turns into toasts,
 * and on completion it calls authLogin. authLogin sends the platform's user id, name, icon and
 * token to WebAPI.oauthLogin, stores the login, requests personal info and moves on through
 * goNext. isAuth ignores new clicks until a message arrives, and the buttons stay disabled during
 * the login request.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.WechatInfo;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.param.UserResult;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.apache.http.Header;

public class ThirdLoginLayout extends LinearLayout  implements Handler.Callback,View.OnClickListener ,PlatformActionListener{

	private ImageView img_wechat,img_qq,img_sinaWeibo;
	private Context context;
	/**
	 * Codes for messages posted through UIHandler and handled in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	/**
	 * Set by onComplete and read by handleMessage for MSG_AUTH_COMPLETE, which hands it to
	 * authLogin.
	 */
	Platform platform;
	/**
	 * True from a click until the next message reaches handleMessage; while true, clicks only show
	 * the request toast.
	 */
	private boolean isAuth = false;
	
	public ThirdLoginLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.field_the_third_login,
				this);
		init();
	}
	
	public ThirdLoginLayout(Context context) {
		this(context, null);
	}

	public ThirdLoginLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(){
		// ShareSDK is initialised before onClick creates any platform; goNext stops it again after
		// login.
		ShareSDK.initSDK(context);
		img_wechat = (ImageView) findViewById(R.id.img_wechat);
		img_qq= (ImageView) findViewById(R.id.img_qq);
		img_sinaWeibo = (ImageView) findViewById(R.id.img_sinaweibo);
		
		if(img_wechat != null){
			img_wechat.setOnClickListener(this);
		}
		if (img_qq != null) {
			img_qq.setOnClickListener(this);
		}
		if (img_sinaWeibo!= null) {
			img_sinaWeibo.setOnClickListener(this);
		}
		
		
	}
	
	public void setClickEnable(boolean status){
		if(img_wechat != null){
			img_wechat.setEnabled(status);
		}
		if (img_qq != null) {
			img_qq.setEnabled(status);
		}
		if (img_sinaWeibo!= null) {
			img_sinaWeibo.setEnabled(status);
		}
	}
	
	public void authLogin(Platform plat) {
		// Without a platform or its stored data there is nothing to send, so it returns and the
		// buttons keep their current state.
		if (plat  == null || plat.getDb() == null) {
			return;
		}
		setClickEnable(false);
		Debug.i("AuthLogin："+"platName:" + plat.getName() + ",userId:"
				+ plat.getDb().getUserId() + ",token:" + plat.getDb().getToken()
				+ ",username:" + plat.getDb().getUserName() + ",avatar:"
				+ plat.getDb().getUserIcon());
		// Type 1 is handled as WeChat: its unionid is read by parsing the platform's exported data
		// as WechatInfo, while other platforms send an empty string.
		final int platType  = CommonUtils.getPlatType(plat.getName());
		String unionid = "";
		if (platType == 1) {//微信
			WechatInfo info = CommonUtils.getGson().fromJson(plat.getDb().exportData(), WechatInfo.class);
			unionid = info.getUnionid();
		}
		
			// onFinish re-enables the buttons whatever the outcome, while goNext runs only on a
			// response processSimpleResult accepts.
			WebAPI.oauthLogin(plat.getDb().getUserName(), plat.getDb().getUserId(), unionid,  plat.getDb().getUserIcon(), platType, plat.getDb().getToken(), new PlaceAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					LoginItem dataEntity = JsonParser.getInstance()
							.fromJson(responseBody, LoginItem.class);
					if (processSimpleResult(dataEntity, context)) {
						LoginManager.getInstance().setLoginData(dataEntity);
						Keeper.keepAuthType(platType);
						// The personal-info request below is sent after goNext has started the
						// next screen; its handler only saves the user through LoginManager.
						goNext(dataEntity.getIsRegister());
						//登录获取
						WebAPI.getPersonalInfo(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler(false) {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								super.onSuccess(statusCode, headers, responseBody);
								UserResult dataEntity = JsonParser.getInstance()
										.fromJson(responseBody,UserResult.class);
								if (processSimpleResult(dataEntity, context)) {
									LoginManager.getInstance().saveUser(dataEntity.getData());
								}
							}
						});
					}
				}
				
				@Override
				public void onFinish() {
					setClickEnable(true);
				}
			});
		
	
	}

	@Override
	public void onClick(View v) {
		// The toast shows on every click, even one ignored because an authorisation is still
		// pending.
		CommonUtils.makeText(getContext().getString(R.string.auth_request));
		if (!isAuth) {
			isAuth = true;
		}else {
			return;
		}
		switch (v.getId()) {
		case R.id.img_wechat:
			authorize(new Wechat(context));
			break;
		case R.id.img_qq:
			authorize(new QQ(context));
			break;
		case R.id.img_sinaweibo:
			authorize(new SinaWeibo(context));
			break;
		default:
			break;
		}
	}

	
	/**
	 * 通过SSO授权的登陆方式
	 */
	private void authorize(Platform plat) {
	
		// A valid platform with a stored user id logs in at once; the MSG_USERID_FOUND message
		// shows a toast and clears isAuth.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (Detect.isValid(userId)) {
				// 已经授权过嘛，无需重新授权
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				authLogin(plat);
				return;
			}
		}
		// Otherwise this layout becomes the listener and showUser starts authorisation; results
		// arrive in onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权方式
		// false使用SSO授权方式
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
		
		
	}
	

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action posts a message; for other actions nothing is posted, so
		// isAuth stays set.
		if (action == Platform.ACTION_USER_INFOR) {// 获取用户资料
			this.platform = platform;
			// 登录操作 需要将token等信息提交到服务器端
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		Debug.i(res);
		Debug.i("------User Name ---------" + platform.getDb().getUserName());
		Debug.i("------User ID ---------" + platform.getDb().getUserId());

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();

	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Every message, whatever its code, clears isAuth once its case has run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			CommonUtils.makeText(context.getString(R.string.userid_found));
			}
			break;
		case MSG_LOGIN: {
			String text = context.getString(R.string.logining, msg.obj);
			CommonUtils.makeText(text);
		}
			break;
		case MSG_AUTH_CANCEL: {
			CommonUtils.makeText(context.getString(R.string.auth_cancel));
			Debug.i("-------MSG_AUTH_CANCEL--------");

		}
			break;
		case MSG_AUTH_ERROR: {
			CommonUtils.makeText(context.getString(R.string.auth_error));
			Debug.i("-------MSG_AUTH_ERROR--------");

		}
			break;
		case MSG_AUTH_COMPLETE: {
			CommonUtils.makeText(context.getString(R.string.auth_complete));
			authLogin(platform);
			Debug.i("--------MSG_AUTH_COMPLETE-------");
		}
			break;

		}
		
		isAuth = false;
		return false;
	}
	
	/**
	 * isRegister 1 starts the one-time recommend screen and any other value starts home;
	 * LocationApplication.finishAll is called after either.
	 */
	public void goNext(int isRegister) {	
		ShareSDK.stopSDK();
		if(isRegister == 1){
			IntentConst.startRecommendOnce(context);
		}else{
			IntentConst.startHome(context);
		}
		
		LocationApplication.finishAll();
		
	}

}
