/*
 * Builds and sends the app's server requests. Each static method turns an endpoint path into a URL
 * through ConstantUtils.getUrl and collects named values in a new WebParam. It then passes the
 * URL, the parameters and the caller's handler to the shared PlaceAsyncHttpClient instance, using
 * get or post. The class keeps no state of its own. Many methods read the logged-in user id from
 * LoginManager at the moment of the call and put it into the path or a parameter, so what they
 * send depends on the login state at that moment. A few methods choose between two keys or drop a
 * key when a location is null or an id is not positive. Nothing is returned, and responses are
 * left to the handler.
 */
package com.sellavan.place.http;

import android.location.Location;
import android.os.Build;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ConstantUtils;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;

import java.util.List;

public class WebAPI {

	/**
	 * 注册
	 * 
	 * @param nick
	 * @param password
	 * @param mail
	 * @param httpResponseHandler
	 */
	public static void register(String nick, String password, String mail,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The keys sent differ from the Java parameter names: password goes out as "pwd" and mail
		// as "email". Renaming a key here changes what the request carries.
		String url = ConstantUtils.getUrl("register");
		WebParam webParam = new WebParam();
		webParam.put("nick", nick);
		webParam.put("pwd", password);
		webParam.put("email", mail);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 * @param password
	 */
	public static void login(String userName, String password,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("login");
		WebParam webParam = new WebParam();
		// type starts empty, but both branches overwrite it, so it is always "email" or "nick"
		// when sent.
		String type = "";
		if (userName.contains("@")) {
			type = "email";
		} else {
			type = "nick";
		}
		webParam.put("type", type);
		// The same '@' test is repeated to pick the key, so type and key always match the same
		// case. In the non-email case the key is "username" while type is "nick".
		webParam.put(userName.contains("@") ? "email" : "username", userName);
		webParam.put("pwd", password);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 第三方登录
	 * 
	 * @param nick
	 * @param openid
	 * @param unionid
	 * @param iconurl
	 * @param type
	 * @param token
	 */
	public static void oauthLogin(String nick, String openid, String unionid,
			String iconurl, int type, String token,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("oauthLogin");
		WebParam webParam = new WebParam();
		// Here type is an int, unlike the string type built in login. iconurl is sent under the
		// key "avatar".
		webParam.put("type", type);
		webParam.put("nick", nick);
		webParam.put("openid", openid);
		webParam.put("unionid", unionid);
		webParam.put("avatar", iconurl);
		webParam.put("token", token);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 登出
	 * 
	 * @param userid
	 * @param httpResponseHandler
	 */
	public static void logout(long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("logout");
		WebParam webParam = new WebParam();
		// The id comes from the caller rather than from LoginManager. The key is camel-case
		// "userId", unlike the lower-case "userid" used by uploadAuth and others.
		webParam.put("userId", userid);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 上传认证信息
	 * 
	 * @param userid
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void uploadAuth(long userid, int type,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("uploadauth");
		WebParam webParam = new WebParam();
		// Both values come from the caller, and the request is issued with get, not post.
		webParam.put("userid", userid);
		webParam.put("type", type);

		PlaceAsyncHttpClient.getInstance().get(url, webParam, httpResponseHandler);
	}

	/**
	 * 上传头像
	 * 
	 */
	public static void uploadAvatar(String imgName,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The path carries the id of whoever is logged in when this runs. The avatar method below
		// uses get on the same "avatar/" + id path for any user id.
		String url = ConstantUtils.getUrl("avatar/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		webParam.put("avatar", imgName);

		PlaceAsyncHttpClient.getInstance()
				.post(url, webParam, httpResponseHandler);
	}

	/**
	 * 更新用户基本信息
	 * 
	 * @param description
	 * @param oldNick
	 * @param newNick
	 * @param httpResponseHandler
	 */
	public static void updateUser(String description, String oldNick,
			String newNick, PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("updateuser");
		WebParam webParam = new WebParam();
		// Both the old and the new nick are sent, together with the logged-in user id and the
		// description.
		webParam.put("oldNick", oldNick);
		webParam.put("newNick", newNick);
		webParam.put("description", description);
		webParam.put("userId", LoginManager.getInstance().getUserId());

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 获取个人信息
	 * 
	 * @param userid
	 * @param httpResponseHandler
	 */
	public static void getPersonalInfo(long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The user id is part of the path and no parameters are added, so the get overload without
		// a WebParam is used.
		String url = ConstantUtils.getUrl("personalinfo/" + userid);
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 发现
	 * 
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void recommendUpdate(int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("recommendupdate");
		WebParam webParam = new WebParam();
		// page is the only parameter; neither the path nor the query holds a user id.
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 最新
	 * 
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void newUpdate(int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// Unlike recommendUpdate, the path carries the logged-in user id, so the request changes
		// with who is signed in at call time.
		String url = ConstantUtils.getUrl("newupdate/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 推荐用户
	 * 
	 * @param httpResponseHandler
	 */
	public static void recommendUser(PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// This takes no parameters, so the get overload without a WebParam is used.
		// recouserfornew, chosenphotos, bannerlist and newversion have the same shape.
		String url = ConstantUtils.getUrl("recommenduser");

		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 关注用户
	 * 
	 * @param followed_id
	 * @param httpResponseHandler
	 */
	public static void follow(long followed_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The follower is the logged-in user, placed in the path; the user being followed goes in
		// followed_id.
		String url = ConstantUtils.getUrl("follow/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		webParam.put("followed_id", followed_id);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 取消关注用户
	 * 
	 * @param unfollowed_id
	 * @param httpResponseHandler
	 */
	public static void unfollow(long unfollowed_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("unfollow/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		// This uses the same key, "followed_id", as follow. Only the path prefix ("unfollow/"
		// versus "follow/") tells the two requests apart.
		webParam.put("followed_id", unfollowed_id);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 帖子点赞
	 * 
	 * @param postId
	 * @param httpResponseHandler
	 */
	public static void like(long postId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// like and getLikeUsers share the path "like/" + postId. This one posts the current user
		// id, while getLikeUsers uses get with a page number.
		String url = ConstantUtils.getUrl("like/" + postId);
		WebParam webParam = new WebParam();
		webParam.put("user_id", LoginManager.getInstance().getUserId());

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 点赞用户列表
	 * 
	 * @param page
	 * @param postId
	 * @param httpResponseHandler
	 */
	public static void getLikeUsers(int page, long postId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("like/" + postId);
		WebParam webParam = new WebParam();
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 去掉帖子赞
	 * 
	 * @param postId
	 * @param httpResponseHandler
	 */
	public static void unlike(long postId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// This mirrors like, with the "unlike/" prefix and the same user_id parameter.
		String url = ConstantUtils.getUrl("unlike/" + postId);
		WebParam webParam = new WebParam();
		webParam.put("user_id", LoginManager.getInstance().getUserId());

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param page
	 * @param postId
	 * @param httpResponseHandler
	 */
	public static void getComments(int page, long postId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("comment/" + postId);
		WebParam webParam = new WebParam();
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 提交评论
	 * 
	 * @param postId
	 * @param comment
	 * @param httpResponseHandler
	 */
	public static void putComment(long postId, long replyUserId,
			String comment, String at,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("putcomment");
		WebParam webParam = new WebParam();
		// The commenter is always the logged-in user from LoginManager, not a caller-supplied id.
		webParam.put("user_id", LoginManager.getInstance().getUserId());
		webParam.put("post_id", postId);
		webParam.put("comment", comment);
		// replyUserId is added only when it is positive. For example, replyUserId 42 adds
		// replyUserId=42, while 0 or a negative value leaves the key out entirely.
		if (replyUserId > 0) {
			webParam.put("replyUserId", replyUserId);
		}
		// at is put whatever its value, unlike replyUserId, which is conditional.
		webParam.put("at", at);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 * @param httpResponseHandler
	 */
	public static void deleteComment(long commentId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("deletecomment");
		WebParam webParam = new WebParam();
		// Only the comment id is sent; no user id is added here.
		webParam.put("comment_id", commentId);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 用户信息
	 * 
	 * @param user_id
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void userInfo(long user_id, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// This looks a user up by id only, with the id in the path. userInfoNew can look up by
		// nick instead.
		String url = ConstantUtils.getUrl("user/" + user_id);
		WebParam webParam = new WebParam();
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 用户信息（userid大于0时按userid查询，否则按nick）
	 * 
	 * @param userid
	 * @param nick
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void userInfoNew(long userid, String nick, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("userinfo");
		WebParam webParam = new WebParam();
		webParam.put("page", page);
		// Exactly one of userid or nick is sent, and a positive userid wins. For example, (0,
		// "amy") sends nick=amy, while (7, "amy") sends userid=7 and drops the nick.
		if (userid > 0) {
			webParam.put("userid", userid);
		} else {
			webParam.put("nick", nick);
		}
		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 个人、他人帖子
	 * 
	 * @param userid
	 *            大于0时按userid查询，否则按nick
	 * @param nick
	 * @param order
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void userPosts(long userid, String nick, int order, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("userposts");
		WebParam webParam = new WebParam();
		webParam.put("page", page);
		webParam.put("order", order);
		// This makes the same userid-or-nick choice as userInfoNew; page and order are sent in
		// both cases.
		if (userid > 0) {
			webParam.put("userid", userid);
		} else {
			webParam.put("nick", nick);
		}
		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 帖子详情
	 * 
	 * @param post_id
	 * @param httpResponseHandler
	 */
	public static void postDetail(long post_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// Here the id is appended to the string that getUrl("post/") returns, rather than passed
		// inside the argument as the other path-style calls do.
		String url = ConstantUtils.getUrl("post/") + post_id;

		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 关注的用户
	 * 
	 * @param page
	 * @param user_id
	 * @param httpResponseHandler
	 */
	public static void followedUser(int page, long user_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// Two ids are involved: user_id in the path picks whose list is read, and currentUserId
		// carries the logged-in user.
		String url = ConstantUtils.getUrl("guanzhule/" + user_id);
		WebParam webParam = new WebParam();
		webParam.put("currentUserId", LoginManager.getInstance().getUserId());
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 关注者
	 * 
	 * @param page
	 * @param user_id
	 * @param httpResponseHandler
	 */
	public static void followerUser(int page, long user_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// This has the same layout as followedUser and differs only in the path prefix.
		String url = ConstantUtils.getUrl("guanzhuzhe/" + user_id);
		WebParam webParam = new WebParam();
		webParam.put("currentUserId", LoginManager.getInstance().getUserId());
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 获取用户喜欢的相片
	 * 
	 * @param userid
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void likedphotos(long userid, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("likedphotos");
		WebParam webParam = new WebParam();
		// userid comes from the caller, so this call itself does not limit the request to the
		// logged-in user.
		webParam.put("userid", userid);
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 用户地点
	 * 
	 * @param userid
	 * @param nick
	 * @param httpResponseHandler
	 */
	public static void userPois(long userid, String nick,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("userpois");
		WebParam webParam = new WebParam();
		// This makes the same userid-or-nick choice as userPosts, but sends no page or order.
		if (userid > 0) {
			webParam.put("userid", userid);
		} else {
			webParam.put("nick", nick);
		}
		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 用户地点历史
	 * 
	 * @param userid
	 * @param httpResponseHandler
	 */
	public static void userpoihistory(long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("userpoihistory");
		WebParam webParam = new WebParam();
		// Only a caller-supplied userid is sent; unlike userPois, there is no nick fallback.
		webParam.put("userid", userid);
		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 某个地点的所有出现的图片
	 * 
	 * @param poiid
	 * @param httpResponseHandler
	 */
	public static void poiPhotos(long poiid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("poiphotosv2");
		WebParam webParam = new WebParam();
		// Only poiid is sent, so the request is not narrowed to a user; userPoiDetail adds userid
		// for that.
		webParam.put("poiid", poiid);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 某用户在某个地点下的图片
	 * 
	 * @param poiid
	 * @param userid
	 * @param httpResponseHandler
	 */
	public static void userPoiDetail(long poiid, long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("userpoidetail");
		WebParam webParam = new WebParam();
		webParam.put("poiid", poiid);
		webParam.put("userid", userid);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 更改密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 * @param httpResponseHandler
	 */
	public static void updatepwd(String oldPwd, String newPwd,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("updatepwd");
		WebParam webParam = new WebParam();
		// Along with the logged-in id, this sends whatever Keeper.readAuthType returns at call
		// time, together with both passwords.
		webParam.put("userId", LoginManager.getInstance().getUserId());
		webParam.put("type", Keeper.readAuthType());
		webParam.put("oldPwd", oldPwd);
		webParam.put("newPwd", newPwd);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 更改邮箱
	 * 
	 * @param email
	 * @param httpResponseHandler
	 */
	public static void updateEmail(String email,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("updateemail");
		WebParam webParam = new WebParam();
		// Only email is sent; neither the path nor the parameters include a user id.
		webParam.put("email", email);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @param contact
	 * @param httpResponseHandler
	 */
	public static void feedback(String content, String contact,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("feedback");
		WebParam webParam = new WebParam();
		// content and contact are passed as given, next to the logged-in user id.
		webParam.put("userId", LoginManager.getInstance().getUserId());
		webParam.put("content", content);
		webParam.put("contact", contact);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 首页的城市列表
	 * 
	 * @param location
	 *            为空时不带经纬度请求
	 * @param httpResponseHandler
	 */
	public static void homeplacesv3(Location location,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("homeplacesv3");
		WebParam webParam = new WebParam();
		// A non-null location is sent as one "lat,lng" string in Java's default double formatting,
		// so 31.23 and 121.47 give "31.23,121.47". With a null location the request carries no
		// WebParam at all.
		if (location != null) {
			webParam.put("location", location.getLatitude() + ","
					+ location.getLongitude());
			PlaceAsyncHttpClient.getInstance().get(url, webParam,
					httpResponseHandler);
		} else {
			PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
		}
	}

	/**
	 * 推荐用户（新）
	 * 
	 * @param httpResponseHandler
	 */
	public static void recouserfornew(PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("recouserfornew");

		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 精彩照片
	 * 
	 * @param httpResponseHandler
	 */
	public static void chosenphotos( 
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("chosenphotos");
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 发现热门相片
	 * 
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void explorephotov3(int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("explorephotov3");
		WebParam webParam = new WebParam();
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 发现附近相片
	 * 
	 * @param page
	 * @param location
	 * @param httpResponseHandler
	 */
	public static void nearbypost(int page, Location location,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("nearbypost");
		WebParam webParam = new WebParam();
		webParam.put("page", page);
		// Here latitude and longitude go out as separate lat and lng values, not the joined string
		// that homeplacesv3 and nearbypoi use. With a null location both keys are left out, but
		// page is still sent.
		if (location != null) {
			webParam.put("lat", location.getLatitude());
			webParam.put("lng", location.getLongitude());
		}

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 发现附近地点
	 * 
	 * @param location
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void nearby(Location location, String type,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("nearby");
		WebParam webParam = new WebParam();
		if (location != null) {
			webParam.put("lat", location.getLatitude());
			webParam.put("lng", location.getLongitude());
		}
		// type is sent whether or not a location was given.
		webParam.put("type", type);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 专题列表
	 * 
	 * @param from
	 * @param httpResponseHandler
	 */
	public static void subjectlist(String from,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("subjectlist");

		WebParam webParam = new WebParam();
		// from is passed through as given; it is the only parameter.
		webParam.put("from", from);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 轮播图
	 * 
	 * @param httpResponseHandler
	 */
	public static void bannerlist(PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("bannerlist");
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 搜索结果
	 * 
	 * @param page
	 * @param keyword
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void searchv2(int page, String keyword, String type,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("searchv2");

		WebParam webParam = new WebParam();
		// keyword, type and page are sent as given with no null checks, unlike gpoisearch, which
		// substitutes empty strings.
		webParam.put("keyword", keyword);
		webParam.put("type", type);
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * @他的时候的搜索
	 * 
	 * @param keyword
	 * @param httpResponseHandler
	 */
	public static void searchat(String keyword,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("searchat");
		WebParam webParam = new WebParam();
		// Only the keyword is sent; there is no page parameter.
		webParam.put("keyword", keyword);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 标签搜索
	 * 
	 * @param keyword
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void searchtag(String keyword, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("searchtag");
		WebParam webParam = new WebParam();
		// This is paged like searchv2 but has no type parameter.
		webParam.put("keyword", keyword);
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 专题详情
	 * 
	 * @param subjectid
	 * @param httpResponseHandler
	 */
	public static void subjectdetail(int subjectid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("subjectdetail");

		WebParam webParam = new WebParam();
		// subjectid is an int, as is topicid in topicdetail.
		webParam.put("subjectid", subjectid);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 专题详情：显示的名字信息等。
	 * 
	 * @param name
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void areadetail(String name, int type,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("areadetail");

		WebParam webParam = new WebParam();
		// Both type and name are sent, and nothing identifies the user.
		webParam.put("type", type);
		webParam.put("name", name);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 通知列表
	 * 
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void notice(int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The logged-in id goes in the path and CommonUtils.getAllNoticeType() goes in noticetype.
		// noticeunreadnum sends the same noticetype value, so the list and the unread count are
		// requested with the same type set.
		String url = ConstantUtils.getUrl("notice/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		webParam.put("page", page);
		webParam.put("noticetype", CommonUtils.getAllNoticeType());

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 系统通知
	 * 
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void sysnotice(int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("sysnotice");
		WebParam webParam = new WebParam();
		// Unlike notice, the user id travels as a userid parameter rather than in the path, and no
		// noticetype is sent.
		webParam.put("userid", LoginManager.getInstance().getUserId());
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 未读通知数量
	 * 
	 * @param httpResponseHandler
	 */
	public static void noticeunreadnum(
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("noticeunreadnum/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		webParam.put("noticetype", CommonUtils.getAllNoticeType());

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 私信对象列表
	 * 
	 * @param httpResponseHandler
	 */
	public static void msgpersons(
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("msgpersons");
		WebParam webParam = new WebParam();
		// The only parameter is the logged-in user id.
		webParam.put("userid", LoginManager.getInstance().getUserId());

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 聊天列表
	 * 
	 * @param otherid
	 * @param timestamp
	 * @param httpResponseHandler
	 */
	public static void msglist(long otherid, long timestamp,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("msglist");
		WebParam webParam = new WebParam();
		// meid is the logged-in user and otherid is the other participant.
		webParam.put("meid", LoginManager.getInstance().getUserId());
		webParam.put("otherid", otherid);
		// timestamp is sent only when it is positive. For example, msglist(5, 0) sends just meid
		// and otherid.
		if (timestamp > 0) {
			webParam.put("timestamp", timestamp);
		}

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 发送私信
	 * 
	 * @param toid
	 * @param content
	 * @param httpResponseHandler
	 */
	public static void sendMsg(long toid, String content,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("sendmsg");
		WebParam webParam = new WebParam();
		// fromid always comes from LoginManager, so this call sends as the current user only.
		webParam.put("fromid", LoginManager.getInstance().getUserId());
		webParam.put("toid", toid);
		webParam.put("content", content);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 删除消息
	 * 
	 * @param otherid
	 * @param httpResponseHandler
	 */
	public static void deletemsgs(long otherid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("deletemsgs");
		WebParam webParam = new WebParam();
		// This uses the same meid/otherid pair as msglist, but with post.
		webParam.put("meid", LoginManager.getInstance().getUserId());
		webParam.put("otherid", otherid);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 删除帖子
	 * 
	 * @param post_id
	 * @param httpResponseHandler
	 */
	public static void deletepost(long post_id,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("deletepost");

		WebParam webParam = new WebParam();
		// Both user_id from LoginManager and the caller's post_id are sent.
		webParam.put("user_id", LoginManager.getInstance().getUserId());
		webParam.put("post_id", post_id);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 用户的数据概览
	 * 
	 * @param userid
	 * @param httpResponseHandler
	 */
	public static void dashboard(long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("dashboard");
		WebParam webParam = new WebParam();
		// userid comes from the caller rather than from LoginManager.
		webParam.put("userid", userid);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 发帖
	 * 
	 * @param poi
	 * @param photoid
	 * @param content
	 * @param at
	 * @param httpResponseHandler
	 */
	public static void post(PoiItem poi, String photoid, String content,
			String taketime, int checkin, float ratio, String at,
			String videoid, List<Photo> photos, int pano, int ispoi,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The author's id is in the path here, whereas updatepost uses a fixed path and names the
		// post through postid.
		String url = ConstantUtils.getUrl("post/"
				+ LoginManager.getInstance().getUserId());
		WebParam webParam = new WebParam();
		
		// generatePostParam fills the fields that post and updatepost share (poi, content,
		// taketime, checkin, photos) before the extra keys are added. ispoi goes out under the key
		// "flag".
		webParam.generatePostParam(poi, content, taketime, checkin, photos);
		webParam.put("photo", photoid);
		webParam.put("ratio", ratio);
		webParam.put("at", at);
		// video and pano are sent only by post; updatepost takes no such arguments.
		webParam.put("video", videoid);
		webParam.put("pano", pano);
		webParam.put("flag", ispoi);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 修改帖子
	 * 
	 * @param postid
	 * @param photoid
	 * @param poi
	 * @param content
	 * @param checkin
	 * @param ratio
	 * @param at
	 * @param photos
	 * @param ispoi
	 * @param httpResponseHandler
	 */
	public static void updatepost(long postid, String photoid, PoiItem poi,
			String content, String taketime, int checkin, float ratio,
			String at, List<Photo> photos, int ispoi,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("updatepost");
		WebParam webParam = new WebParam();

		webParam.generatePostParam(poi, content, taketime, checkin, photos);
		// Apart from postid and the missing video and pano, the keys match those built in post.
		webParam.put("postid", postid);
		webParam.put("photo", photoid);
		webParam.put("ratio", ratio);
		webParam.put("at", at);
		webParam.put("flag", ispoi);

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 获取附近地点
	 * 
	 * @param location
	 * @param token
	 * @param httpResponseHandler
	 */
	public static void nearbypoi(LatLng location, String token,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("nearbypoi");

		WebParam webParam = new WebParam();
		// radius is the fixed string "3000", and callers cannot change it.
		webParam.put("radius", "3000");
		// A null location or token still produces its key with an empty string, rather than
		// dropping the key as nearbypost does.
		webParam.put("location", location == null ? "" : (location.latitude
				+ "," + location.longitude));
		webParam.put("pagetoken", token == null ? "" : token);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 搜索地点
	 * 
	 * @param word
	 *            搜索关键词
	 * @param token
	 *            翻页用
	 * @param httpResponseHandler
	 */
	public static void gpoisearch(String word, String token,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("gpoisearch");
		WebParam webParam = new WebParam();
		// Null token and word are both replaced with empty strings, so pagetoken and keyword are
		// always present.
		webParam.put("pagetoken", token == null ? "" : token);
		webParam.put("keyword", word == null ? "" : word);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 注册推送id
	 * 
	 * @param pushUserId
	 * @param channleId
	 * @param httpResponseHandler
	 */
	public static void registerpush(String pushUserId, String channleId,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("registerpush");
		WebParam webParam = new WebParam();
		// Null push ids become empty strings, so bpUserId and bpChannelId are always present.
		webParam.put("bpUserId", pushUserId == null ? "" : pushUserId);
		webParam.put("bpChannelId", channleId == null ? "" : channleId);
		// appVersion is a fixed literal rather than read at run time. The system version, vendor
		// and model come from android.os.Build.
		webParam.put("appVersion", "1.2.5");
		webParam.put("sysVersion", Build.VERSION.SDK_INT);
		webParam.put("vendor", Build.MANUFACTURER);
		webParam.put("model", Build.MODEL);
		// deviceToken is always sent as an empty string.
		webParam.put("deviceToken", "");

		PlaceAsyncHttpClient.getInstance().post(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 检测新版本
	 * 
	 * @param httpResponseHandler
	 */
	public static void newversion(
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("newversion");
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 发现、关注...的式样
	 */
	public static void switchRule(
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// The path is "switch", which differs from the method name, and no parameters are sent.
		String url = ConstantUtils.getUrl("switch");
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 头像url
	 * 
	 * @param userid
	 */
	public static void avatar(long userid,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		// This uses get on the same "avatar/" + id path that uploadAvatar posts to, with the id
		// supplied by the caller.
		String url = ConstantUtils.getUrl("avatar/" + userid);
		PlaceAsyncHttpClient.getInstance().get(url, httpResponseHandler);
	}

	/**
	 * 获取标签下的照片
	 * 
	 * @param tagid
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void tagphotos(long tagid, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("tagphotos");
		WebParam webParam = new WebParam();
		// The tag is chosen by its numeric tagid, while searchtag finds tags by keyword; both are
		// paged.
		webParam.put("page", page);
		webParam.put("tagid", tagid);
		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);
	}

	/**
	 * 专题详情
	 * 
	 * @param topicid
	 * @param phototype
	 * @param page
	 * @param httpResponseHandler
	 */
	public static void topicdetail(int topicid, int phototype, int page,
			PlaceAsyncHttpResponseHandler httpResponseHandler) {
		String url = ConstantUtils.getUrl("topicdetail");
		WebParam webParam = new WebParam();
		// topicid, phototype and page are all passed as given.
		webParam.put("topicid", topicid);
		webParam.put("phototype", phototype);
		webParam.put("page", page);

		PlaceAsyncHttpClient.getInstance().get(url, webParam,
				httpResponseHandler);

	}

	/**
	 * 上报
	 * 
	 * @param reportedId
	 * @param httpResponseHandler
	 */
	public static void report(long reportedId, String content, int reportType,
	        PlaceAsyncHttpResponseHandler httpResponseHandler) {
	    String url = ConstantUtils.getUrl("report");
	    WebParam webParam = new WebParam();
	    // No user id is added; reportedId, content and reportType are sent as given, with post.
	    webParam.put("reportedId", reportedId);
	    webParam.put("content", content);
	    webParam.put("reportType", reportType);
	    
	    PlaceAsyncHttpClient.getInstance().post(url, webParam, httpResponseHandler);
	}
}
