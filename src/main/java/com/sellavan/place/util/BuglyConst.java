/*
 * Two groups of constants: Tag gives an integer id to each app screen or feature, such as home,
 * login, photo and video steps, or chat. Key holds string names for device and session facts such
 * as vendor, model and running activity count.
 */
package com.sellavan.place.util;

public class BuglyConst {

	/**
	 * Ids are neither contiguous nor sorted, for example DISCOVER 6312 is listed before HOME 6311.
	 * Each value should stay unique, since the source order carries no meaning.
	 */
	public static class Tag {
		public final static int DISCOVER = 6312;
		public final static int HOME = 6311;
		public final static int LOGIN = 6310;
		public final static int NOTICE = 6313;
		public final static int USERCENTER = 6314;
		public final static int DASHBOARD = 6315; // 主界面
		public final static int PHOTO_PICK = 6316; // 微博图库选择
		public final static int PHOTO_HANDLE = 6317; // 图片处理
		public final static int PHOTO_POST = 6318; // 发微博
		public final static int MARK_POI = 6319; // 标注POI
		public final static int PHOTO_CROP = 6320;// 裁剪图片
		public final static int SHARE = 6322;
		public static final int PHOTO_VIEW = 6329; // 图片查看器
		public static final int POST_VIEW = 6330; // 图片查看
		
		public final static int SUBJECT = 10512;
		public final static int TOPIC = 8826;
		public final static int COMMENT = 6398;
		public final static int CHAT = 6399;
		
		public final static int VIDEO_RECORD = 13916; // 微博视频录制
		public final static int VIDEO_PICK = 13918; // 微博视频选择
		public final static int VIDEO_HANDLE = 13917; // 视频处理
	}
	
	/**
	 * Each value is the camelCase form of the field name, and these exact strings are what gets
	 * stored.
	 */
	public static class Key {
		public final static String CHANNELID = "channelId"; 	// bpush的渠道ID
		public final static String ACTIVITY_NUM = "activityNum"; // 当前运行的Activity数量
		public final static String VENDOR = "vendor"; 	// 设备所属的生产商
		public final static String MODEL = "model"; 	// 设备型号
	}
}
