/*
 * Groups enumerated codes as inner classes, each naming the values one field or request parameter
 * can take. They cover report targets, auth platforms, post upload states, notice kinds, follow
 * relations, view and tag modes, and more. Three size limits and the AllType array close the
 * class.
 */
package com.sellavan.place.util;

public class DictionaryConst {
	
	/**
	 * The inner classes are not static, but their fields are compile-time constants, so they are
	 * used as DictionaryConst.X.Y with no instance. Before Java 16, adding a non-constant static
	 * member here would not compile. The values below are readable tag names with spaces and
	 * capitals, and lookups must match these exact strings.
	 */
	public class ExifConst{
		//相机信息
		public final static String TAG_MAKE = "Make"; //厂商
		public final static String TAG_MODEL = "Model";
		//参数
		public final static String TAG_EXPOSURE_TIME = "Exposure Time";//曝光时间
		public final static String TAG_Aperture = "Aperture Value";//光圈
		public final static String TAG_F_Number = "F-Number"; //f值
		public final static String TAG_EXPOSURE_BIAS_VALUE = "Exposure Bias Value"; //曝光补偿
		public final static String TAG_FOCAL_LENGTH = "Focal Length"; //焦距
		public final static String TAG_ISO = "ISO Speed Ratings";
		public final static String TAG_LENS_MODEL = "Lens Model"; //镜头型号（可能不存在）
	}
	
	public class ReportType{
		public final static int POST = 1;
		public final static int COMMENT = 2;
	}
	
	public class BannerType {
		public static final int TOPIC = 1;
		public static final int SUBJECT = 2;
	}
	
	public class PhotoType {
		public static final int GRID = 1;
		public static final int LIST = 2;
	}
	
	public class Private {
		public static final int NO = 0;
		public static final int YES = 1;
	}
	
	public class Langevn {
		public static final String EN = "en";
		public static final String CHS = "chs";
		public static final String CHT = "cht";
	}
	
	/**
	 * AvatarType and Switch use the strings "1" and "0", not ints, so comparisons must be on
	 * strings.
	 */
	public class AvatarType {
		public static final String OUTER = "1";
		public static final String INNER = "0";
	}
	
	public class Switch {
		public static final String TRUE = "1";
		public static final String FALSE = "0";
	}
	
	/**
	 * The int codes 0 to 3 and the Plat_ platform names are separate sets; nothing here maps one
	 * to the other.
	 */
	public class AuthType {
		public static final int DEFAULT = 0;
		public static final int Wechat = 1;
		public static final int QQ = 2;
		public static final int SinaWeibo= 3;
		public static final String Plat_Wechat = "Wechat";
		public static final String Plat_WechatMoments = "WechatMoments";
		public static final String Plat_QQ = "QQ";
		public static final String Plat_QZone = "QZone";
		public static final String Plat_SinaWeibo = "SinaWeibo";
	}
	
	public class MarkerType {
		public static final int IMAGE = 1;
		public static final int POI = 2;
	}
	
	public class CheckUpdateType {
		public static final int AUTO = 1;
		public static final int MANUAL = 2;
	}
	
	public class FileFrom {
		public static final int FILE = 1;
		public static final int URL = 2;
	}
	
	/**
	 * Positive values are progress steps, 99 is success, and -1 to -6 are failures at different
	 * stages. They are shorts, so they fit short fields directly.
	 */
	public class PostStatus {
		public static final short POSTING = 1;
		public static final short UPLOAD_COMPLETE = 2;
		public static final short SUCCESS = 99;
		public static final short ERROR_POST = -1;
		public static final short ERROR_UPLOAD_PHOTO = -2;
		public static final short ERROR_TEMP_FILE = -3;
		public static final short ERROR_ORIGIN_FILE = -4;
		public static final short ERROR_GET_TOKEN = -5;
		public static final short ERROR_UPLOAD_VIDEO = -6;
	}
	
	public class Provider {
		public static final String GAODE = "1";
		public static final String GOOGLE = "2";
		public static final String EXISTS_POI = "-1";
	}
	
	/**
	 * 7 is not defined. AllType at the end of the class lists exactly these values, so a new
	 * notice type must be added in both places.
	 */
	public class NoticeType {
		public static final int LIKE = 1;
		public static final int COMMENT = 2;
		public static final int FOLLOW = 3;
		public static final int REPLY = 4;
		public static final int PRIVATELETTER = 5;
		public static final int PLACERECOMMEND = 6;
		public static final int AT_COMMET = 8;
		public static final int AT_POST = 9;
		public static final int TAG_MARK = 10;
	}
	
	public class From {
		public static final String BANNER = "banner";
	}
	
	public class NearbyType {
		public static final String POI = "poi";
	}
	
	public class IsRecommend {
		public static final int YES = 1;
		public static final int NO = 0;
	}
	
	public class RegionType {
		public static final int COUNTRY = 1;
		public static final int PROVINCE = 2;
		public static final int CITY = 3;
	}
	
	/**
	 * Short codes like PostStatus, but here 1 means success rather than an in-progress state.
	 */
	public class SendStatus {
		public static final short SUCCESS = 1;
		public static final short SENDING = 2;
		public static final short FAIL = 3;
	}
	
	public class MoreComment {
		public static final String TRUE = "true";
		public static final String FALSE = "fasle";
	}
	
	/**
	 * The values 1, 2 and 4 are distinct bits; 3 is not defined.
	 */
	public class TokenAuthType {
		public static final int PHOTO = 1;
		public static final int AVATAR = 2;
		public static final int VIDEO = 4;
	}
	
	public class IsLike {
		public static final int YES = 1;
		public static final int NO = 0;
	}
	
	/**
	 * FOLLOWEACH (3) is the mutual-follow case, separate from FOLLOWED.
	 */
	public class FollowType {
		public static final int UNFOLLOW = 1;
		public static final int FOLLOWED = 2;
		public static final int FOLLOWEACH = 3;
	}
	
	public class UserCenterGridType {
		public static final int post = 1;
		public static final int poi = 2;
		public static final int like = 3;
	}
	
	public class PostGridViewType {
		public static final int recommend = 1;
		public static final int latest = 2;
	}
	
	public class UserCenterOrderType {
			public static final int POST_TIME = 1; 
			public static final int TAKE_TIME = 2; 
	}
	
	public class ViewType {
		public static final int SELF = 1; 
		public static final int OTHER = 0; 
	}
	
	/**
	 * These match the literal 1 and 2 that UserListActivity compares followlistType against.
	 */
	public class FollowListType {
		public static final int followed = 1;
		public static final int follower = 2;
	}
	
	public class PostType {
		public static final int PHOTO = 1;
		public static final int VIDEO = 2;
	}
	
	public class TagType {   //tag type
		public static final int TAG = 1;
		public static final int USER = 2;
	}
	
	public class PhotoHandleMenuItem {
		public static final int CROP = 0;
		public static final int FILTER = 1;
		public static final int ADJUSTER = 2;
		public static final int TAG = 3;
	}
	
	public class TagDirect {
		public static final int RIGHT = 0; // click to left;
		public static final int LEFT = 1;
	}
	
	public class VideoStatus {
		public static final int RESET = 0;
		public static final int PLAY = 1;
		public static final int PAUSE = 2;
	}
	
	public class Pano {
		public static final int NORML = 0; // 平面视图
		public static final int VR = 1; // 全景视图
	}
	
	public class TagViewStatus {
		public static final int READ = 1;
		public static final int EDIT = 2;
	}
	
	/**
	 * Upper limits for popup lines, tags and mentions.
	 */
	public static final int MAX_POP_LINE = 3;
	public static final int MAX_TAG = 50;
	public static final int MAX_AT = 20;
	
	/**
	 * Public and not final, so any caller can change its elements or replace the array.
	 */
	public static int[] AllType = {1,2,3,4,5,6,8,9,10};
}
