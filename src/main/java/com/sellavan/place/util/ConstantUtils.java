/*
 * Holds string constants used across the app: preference names and keys, request parameter names
 * and sheet-type markers. Also builds server URLs from a changeable base address. getApiUrl
 * appends "api/" to server_url, getUrl appends a path to that, and getPostDetailUrl appends the
 * post-detail query and id to the base directly. setServerUrl changes the base for every later
 * call.
 */
package com.sellavan.place.util;

public class ConstantUtils {
	/**
	 * 动态KEY 检验是否刷新过数据
	 */
	public static final String UPDATE_DATE_REF = "UPDATE_DATE_REF";

	/**
	 * Name of the login preferences. The KEEP_ entries below are plain key strings for saved
	 * values.
	 */
	public static final String LOGIN_PREF = "login_info";
	public static final String KEEP_FIRST_LOGIN = "KEEP_FIRST_LOGIN";
	public static final String KEEP_photoPath = "photoPath";
	public static final String KEEP_poiId = "poiId";
	public static final String KEEP_poiName = "poiName";
	public static final String KEEP_poiLoction = "poiLoction";
	public static final String KEEP_syncSina = "syncSina";
	public static final String KEEP_syncWechat = "syncWechat";
	public static final String KEEP_syncQzone = "syncQzone";
	public static final String KEEP_photoTag = "photoTag";
	

	/**
	 * Fixed constant: setServerUrl changes server_url but not this value.
	 */
	public static final String URL_HOME_PAGE = "http://app-home.example";
	/**
	 * Points into the app's bundled assets rather than to the server.
	 */
	public static final String USER_PROTOCAL = "file:///android_asset/userProtocal.txt";

	/**
	 * key_为request常量 ，并且大部分request参数和返回值有关联，下划线为其他常量，暂时集合在一起
	 */
	public static final long INVALID_ID = -1;

	/**
	 * Several keys differ only in spelling or case, for example KEY_post_id "post_id" against
	 * KEY_postid "postid", and KEY_userId, KEY_userid and KEY_user_id. Each is a separate string,
	 * so the constant must match what the receiving side expects.
	 */
	public static final String KEY_currentUserId = "currentUserId";
	public static final String KEY_bpUserId = "bpUserId";
	public static final String KEY_bpChannelId = "bpChannelId";
	public static final String KEY_post_id = "post_id";
	public static final String KEY_postid = "postid";
	public static final String KEY_comment = "comment";
	public static final String KEY_comment_id = "comment_id";
	public static final String KEY_tag = "tag";
	public static final String KEY_at = "at";
	public static final String KEY_reportType = "reportType";
	public static final String KEY_lat = "lat";
	public static final String KEY_lng = "lng";
	public static final String KEY_replyUserId = "replyUserId";
	public static final String KEY_radius = "radius";
	public static final String KEY_page = "page";
	public static final String KEY_keyword = "keyword";
	public static final String KEY_subjectid = "subjectid";
	public static final String KEY_photo = "photo";
	public static final String KEY_taketime = "taketime";
	public static final String KEY_location = "location";
	public static final String KEY_thought = "thought";
	public static final String KEY_name = "name";
	public static final String KEY_tagid = "tagid";
	public static final String KEY_history_tag = "history_tag";
	public static final String KEY_ratio = "ratio";
	public static final String KEY_private = "private";
	public static final String KEY_meid = "meid";
	public static final String KEY_topicId = "topicId";
	public static final String KEY_authType = "authType";
	public static final String KEY_token = "token";
	public static final String KEY_uid = "uid";
	public static final String KEY_fromid = "fromid";
	public static final String KEY_haspoi = "haspoi";
	public static final String KEY_order = "order";
	public static final String KEY_userId = "userId";
	public static final String KEY_pagetoken = "pagetoken";
	public static final String KEY_province = "province";
	public static final String KEY_city = "city";
	public static final String KEY_district = "district";
	public static final String KEY_nick = "nick";
	public static final String KEY_username = "username";
	public static final String KEY_oldPwd = "oldPwd";
	public static final String KEY_oldNick = "oldNick";
	public static final String KEY_newNick = "newNick";
	public static final String KEY_followed_id = "followed_id";
	public static final String KEY_pwd = "pwd";
	public static final String KEY_newPwd = "newPwd";
	public static final String KEY_email = "email";
	public static final String KEY_flag = "flag";
	public static final String KEY_contact = "contact";
	public static final String KEY_description = "description";
	public static final String KEY_avatar = "avatar";
	public static final String KEY_content = "content";
	public static final String KEY_timestamp = "timestamp";
	public static final String KEY_userid = "userid";
	public static final String KEY_placeid = "placeid";
	public static final String KEY_unionid = "unionid";
	public static final String KEY_type = "type";
	public static final String KEY_openid = "openid";
	public static final String KEY_otherid = "otherid";
	public static final String KEY_toid = "toid";
	public static final String KEY_from = "from";
	public static final String KEY_version = "version";
	public static final String KEY_reportedId = "reportedId";
	public static final String KEY_photov2 = "photov2";
	public static final String KEY_user_id = "user_id";
	public static final String KEY_video = "video";
	public static final String KEY_address = "address";
	public static final String KEY_classify = "classify";
	public static final String KEY_position = "position";
	public static final String KEY_poiid = "poiid";
	public static final String KEY_provider = "provider";
	public static final String KEY_phototype = "phototype";
	public static final String KEY_stamp = "stamp";
	public static final String KEY_saveTag = "saveTag";
	public static final String KEY_pano = "pano";
	public static final String KEY_appVersion = "appVersion";
	public static final String KEY_sysVersion = "sysVersion";
	public static final String KEY_ignoreVersion = "ignoreVersion";
	public static final String KEY_savePhoto = "savePhoto";
	public static final String KEY_model = "model";
	public static final String KEY_vendor = "vendor";
	public static final String KEY_platform = "platform";
	public static final String KEY_langenv = "langenv";
	public static final String KEY_noticetype = "noticetype";
	public static final String KEY_isLiked = "isLiked";
	public static final String KEY_topicid = "topicid";
	/**
	 * These two break the pattern: the field name is upper case while the value is snake case.
	 */
	public static final String KEY_WEBURL = "web_url";
	public static final String KEY_CLIENT_TYPE = "client_type";

	/**
	 * key for constant holder
	 */
	public static final String KEY_holder = "holder";

	/**
	 * The value is the same as the field name.
	 */
	public static final String KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID";

	/**
	 * These four are not final, so any code can reassign them at runtime.
	 */
	public static String KEY_SHEET_TYPE = "KEY_SHEET_TYPE";
	public static String TYPE_MORE_OTHER = "TYPE_MORE_OTHER";
	public static String TYPE_MORE_ME = "TYPE_MORE_ME";
	public static String TYPE_REPORT = "TYPE_REPORT";
	
	/**
	 * getApiUrl joins the parts with no separator. The default ends with "/" so that "api/"
	 * follows cleanly, and a base passed to setServerUrl must end with "/" as well.
	 */
	private static String server_url = "http://app-home.example/";
	private static String API = "api/";
	private static String POST_DETAIL = "post/detail?postid=";
	public static String share_url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sellavan.place";
	public static String icon_url = "http://cdn-host.example/web-app-icon-512.png";
	
	/**
	 * With the default base this gives server_url followed by "api/".
	 */
	public static String getApiUrl() {
		return server_url + API;
	}
	
	/**
	 * Example: getUrl("user/info") gives the base, then "api/user/info". The path should not start
	 * with "/", or the result has a double slash.
	 */
	public static String getUrl(String path) {
		return getApiUrl() + path;
	}

	/**
	 * Skips the "api/" segment. Example: id 42 gives server_url followed by
	 * "post/detail?postid=42".
	 */
	public static String getPostDetailUrl(long PostId) {
		return server_url + POST_DETAIL + PostId;
	}

	/**
	 * Replaces the default address with the server_url setting; an empty setting keeps it.
	 */
	public static void setServerUrl(String url) {
		if (Detect.isValid(url)) {
			server_url = url;
		}
	}
	
	
}
