/*
 * Holds the tab titles and index constants shared by the main screen and its two inner tab bars.
 * The title arrays are read from string resources through the application context when the class
 * is first loaded, so that context must already exist then, and the titles follow the locale at
 * that moment.
 */
package com.sellavan.place.ui;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;

public class TabConst {

	/**
	 * Order matches FirstTab; index 2, the camera slot, has an empty title.
	 */
	public static final String[] mainTabNames = new String[] {LocationApplication.getContext().getString(R.string.home_home), LocationApplication.getContext().getString(R.string.home_discover), "",LocationApplication.getContext().getString(R.string.home_notice), LocationApplication.getContext().getString(R.string.home_my) };
	public static final String[] hometabNames = new String[] {LocationApplication.getContext().getString(R.string.home_recommend), LocationApplication.getContext().getString(R.string.home_follow),  LocationApplication.getContext().getString(R.string.grid_title_nearby)};
	public static final String[] noticetabNames = new String[] {LocationApplication.getContext().getString(R.string.notice_notice), LocationApplication.getContext().getString(R.string.notice_sysnotice), LocationApplication.getContext().getString(R.string.notice_chat) };
	public static final String INTENT_INT_POSITION = "INTENT_INT_POSITION";
	public static final String INTENT_STRING_TABNAME = "INTENT_STRING_TABNAME";

	/**
	 * Positions in mainTabNames and in the main pager.
	 */
	public static class FirstTab {

		public static final int HOME = 0;
		public static final int DISCOVER = 1;
		public static final int CAMERA = 2;
		public static final int NOTICE = 3;
		public static final int MYCENTER = 4;
	}

	public static class HomeSecondTab {
		public static final int RECOMMEND = 0;
		public static final int FOLLOWED = 1;
		public static final int NEARBY = 2;
	}

	public static class NoticeSecondTab {
		public static final int NOTICE = 0;
		public static final int SYSNOTICE = 1;
		 public static final int CHAT = 2;
	}

}
