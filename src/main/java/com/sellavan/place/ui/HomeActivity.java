/*
 * Hosts the main five-tab screen: a pager that cannot be swiped, driven by a fixed indicator, with
 * pages supplied by the inner adapter and the middle slot given to a camera button that opens a
 * photo action sheet. Events from tab clicks, new posts, pushes and notice refreshes switch the
 * page, record a crash-report scene tag, start or stop the discover banner and home video, and
 * reset status-bar padding and alpha through setStatusBar. The unread notice count is kept in
 * unreadNum. It is seeded from the launching intent, refreshed from the server, and redrawn by
 * invalidating the indicator adapter. A static isExitClickActive flag is cleared while the action
 * sheet is up, which blocks both the camera button and the double-press back exit.
 */
package com.sellavan.place.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventHomePageClick;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.eventbus.EventNewPush;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.eventbus.EventUserCenterStatusBar;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.UnreadNoticeResult;
import com.sellavan.place.ui.TabConst.FirstTab;
import com.sellavan.place.ui.camera.CameraFragment;
import com.sellavan.place.ui.discover.DiscoverFragment;
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.notice.NoticeHomeFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;
import com.sellavan.place.ui.shizhefei.view.viewpager.SViewPager;
import com.sellavan.place.ui.usercenter.UserCenterFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.MediaUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class HomeActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

	private static final String TAG = "HomeActivity";
	/**
	 * Set on the first back press and cleared by a timer 2000 ms later; a second press while it is
	 * true exits. Being static, it is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	/**
	 * Static gate, false while the photo action sheet is showing; during that time camera clicks
	 * are ignored and back presses go to the superclass.
	 */
	private static Boolean isExitClickActive = true;

	private static final int PHOTO_REQUEST_CAMERA = 1;// 从相机获取图片
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册获取图片—
	/**
	 * Badge count for the notice tab; getViewForTab reads it each time the indicator redraws.
	 */
	int unreadNum;//未读消息数量
	SViewPager viewPager;
	FixedIndicatorView indicator;
	private IndicatorViewPager indicatorViewPager;
	private HomeAdapter adapter;
	private HomeFragment homeFragment;
	private NoticeHomeFragment noticeHomeFragment;
	private DiscoverFragment discoverFragment;
	private UserCenterFragment userCenterFragment;
	private ImageView img_camera;
	/**
	 * noticeType extra from the launching intent, or -1 when absent; 0 or more opens the notice
	 * tab at startup and is forwarded to that fragment.
	 */
	private int pushNoticeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = CommonUtils.getDisplayMetrics();
		// A screen of exactly 1152 by 1920 pixels gets its own layout; every other size uses the
		// default one.
		if(dm.widthPixels == 1152 && dm.heightPixels == 1920){
			setContentView(R.layout.activity_tabmain_mx4);
		}else{
			setContentView(R.layout.activity_tabmain);
		}

		viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
		indicator = (FixedIndicatorView) findViewById(R.id.tabmain_indicator);
		indicator.setEnableSendEvent(true);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		adapter = new HomeAdapter(getSupportFragmentManager());
		indicatorViewPager.setAdapter(adapter);
		// Swiping is off. A limit of 4 with five pages keeps every page retained, whichever one is
		// current.
		viewPager.setCanScroll(false);
		viewPager.setOffscreenPageLimit(4);

		img_camera = (ImageView) findViewById(R.id.img_camera);
		img_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while the sheet is open, because showActionSheet clears this flag until
				// onOtherButtonClick or onDismiss sets it back.
				if (isExitClickActive) {
					setTheme(R.style.ActionSheetStyleiOS7);
					showActionSheet();
				}
			}
		});

        EventBus.getDefault().register(this);

		getWindow().setBackgroundDrawable(null);
		// getFragmentForPage returns these two fields as they are for the home and notice tabs, so
		// they must exist before the pager first asks for those pages.
		initHomeFragment();
		initNoticeHomeFragment();
		// Starting badge count from the launcher, 0 when absent; refreshNoticeNum replaces it once
		// the server request succeeds.
		unreadNum = getIntent().getIntExtra("unreadNotice", 0);
		refreshNoticeNum();
        UmengUpdateAgent.update(this);
		// On API 19 and later the pager is pushed down by the status bar height unless the
		// user-center tab is current, the same rule setStatusBar applies on tab changes.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(indicatorViewPager!=null&&indicatorViewPager.getCurrentItem()!=FirstTab.MYCENTER) {
				viewPager.setPadding(0,CommonUtils.getStatusBarHeight(),0,0);
			}
		}
	}

	/**
	 * The fragment and its position and name arguments are created only once, but event-bus
	 * registration and follow-fragment setup run on every call.
	 */
	public void initHomeFragment() {
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(TabConst.INTENT_INT_POSITION, FirstTab.HOME);
			bundle.putString(TabConst.INTENT_STRING_TABNAME, TabConst.mainTabNames[FirstTab.HOME]);
			homeFragment.setArguments(bundle);
		}
		homeFragment.registerEventBus();
		homeFragment.initFollowFragment();
	}

	/**
	 * Builds the notice fragment once. With a noticeType of 0 or more, e.g. 2, the bundle gets
	 * noticeType=2 and the pager jumps to tab 3. Event-bus registration runs on every call.
	 */
	public void initNoticeHomeFragment() {
		if (noticeHomeFragment == null) {
			noticeHomeFragment = new NoticeHomeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(TabConst.INTENT_INT_POSITION, FirstTab.NOTICE);
			bundle.putString(TabConst.INTENT_STRING_TABNAME, TabConst.mainTabNames[FirstTab.NOTICE]);
			pushNoticeType = getIntent().getIntExtra("noticeType", -1);
			if (pushNoticeType >= 0) {
				bundle.putInt("noticeType", pushNoticeType);
				indicatorViewPager.setCurrentItem(FirstTab.NOTICE, true);
                // Same scene tag that a notice-tab click records.
                CrashReport.setUserSceneTag(this,6313);
			}
			noticeHomeFragment.setArguments(bundle);
		}
		noticeHomeFragment.registerEventBus();
	}

	/**
	 * notifyDataSetChanged makes the indicator call getViewForTab again, which redraws the badge
	 * from the new count.
	 */
	public void setNoticeNum(int totalNum) {
		unreadNum = totalNum;
		adapter.getIndicatorAdapter().notifyDataSetChanged();
	}
	/**
	 * On success the parsed result is posted as an EventRefreshNotice; this activity's own handler
	 * for it receives a non-null result and calls setNoticeNum, and the count is also set directly
	 * here. If processSimpleResult rejects the result, nothing changes.
	 */
	public void refreshNoticeNum() {
		WebAPI.noticeunreadnum(new PlaceAsyncHttpResponseHandler(false){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				UnreadNoticeResult result = JsonParser.getInstance().fromJson(responseBody, UnreadNoticeResult.class);
				if (processSimpleResult(result, HomeActivity.this)) {
					EventBus.getDefault().post(new EventRefreshNotice(result));
					setNoticeNum(result.getUnreadNum());
				}
			}
		});
	}
	/**
	 * 主页面
	 *
	 */
	private class HomeAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * Indexed by tab position. The camera slot at index 2 holds 0, so no drawable is set for
		 * it.
		 */
		private int[] tabIcons = new int[] { R.drawable.selector_home_home, R.drawable.selector_home_discover, 0, R.drawable.selector_home_notice, R.drawable.selector_home_mycenter };
		private LayoutInflater inflater;
		public HomeAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// Five pages, one per entry in mainTabNames, including the camera slot with its empty
			// name.
			return TabConst.mainTabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Tab views may be reused, so every branch below resets enabled state, badge text and
			// visibility instead of relying on inflated defaults.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_main, container, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.image_homeIcon);
			icon.setImageResource(tabIcons[position]);

			TextView unreadnum = (TextView) convertView.findViewById(R.id.text_unreadnum);
			// The camera tab view is disabled. The others are re-enabled explicitly because a
			// reused view may have been the camera slot.
			if (position == FirstTab.CAMERA) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
			}
			if (position == FirstTab.NOTICE) {
				// For 1 to 99 the badge width is set to its height, making it square; above 99,
				// e.g. 120, it wraps its text. At 0 or below it is hidden.
				unreadnum.setText(unreadNum + "");
				if (unreadNum > 0) {
					if(unreadNum > 99) {
						unreadnum.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						unreadnum.getLayoutParams().width = unreadnum.getLayoutParams().height;
					}
					unreadnum.setVisibility(View.VISIBLE);
				} else {
					unreadnum.setVisibility(View.GONE);
				}
			} else {
				unreadnum.setText(null);
				unreadnum.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Fragment fragment = null;
			switch (position) {
			case FirstTab.HOME:
				fragment = homeFragment;
				break;
			case FirstTab.NOTICE:
				fragment = noticeHomeFragment;
				break;
			case FirstTab.DISCOVER:
				discoverFragment = new DiscoverFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(TabConst.INTENT_INT_POSITION, position);
				discoverFragment.setArguments(bundle);
				fragment = discoverFragment;
				break;
			case FirstTab.MYCENTER:
				userCenterFragment = new UserCenterFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt(TabConst.INTENT_INT_POSITION, position);
				// The logged-in user id is read at the moment this page is built.
				bundle1.putLong("userId", LoginManager.getInstance().getUserId());
				bundle1.putBoolean("from_my_center", true);
				userCenterFragment.setArguments(bundle1);
				fragment = userCenterFragment;
				break;
			case FirstTab.CAMERA:
				/**
				 * 跳转至拍照/录像界面
				 */
				fragment = new CameraFragment();
				break;
			}
			return fragment;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is taken over only while the action sheet is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && isExitClickActive) {
			handle = true;
			exitBy2Click(); // 调用双击退出函数
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	public static Boolean getIsExitClickActive() {
		return isExitClickActive;
	}

	public static void setIsExitClickActive(Boolean isExitClickActive) {
		HomeActivity.isExitClickActive = isExitClickActive;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// Example: presses at 0 ms and 1500 ms exit the app, while presses at 0 ms and 2500 ms
		// show the hint twice.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, getString(R.string.INFO_EXITBY2CLICK), Toast.LENGTH_SHORT).show();
			// A new Timer is created per first press; its task clears isExit on the timer's own
			// thread.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒钟内按下返回键，则退出程序
		} else {
			LocationApplication.exit();
			finish();
		}
	}

	public void showActionSheet() {
		MediaUtils.showTakePhotoActionSheet(this);
		// Cleared after the sheet is shown; onOtherButtonClick and onDismiss restore it.
		setIsExitClickActive(false);
	}

    @Override
    public void onOtherButtonClick(final ActionSheet actionSheet, final int index) {
        // index is the chosen sheet button, passed unchanged to MediaUtils.cameraMenu.
        MediaUtils.cameraMenu(this, index);
        setIsExitClickActive(true);
    }

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		setIsExitClickActive(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to MediaUtils with the raw request and result codes.
		MediaUtils.onTakePhotoResult(this, requestCode, resultCode, data);
	}

	public void onEventMainThread(final EventNewPostTask event) {
		// A new post switches to the home tab, records the home-tab scene tag and resets the
		// status bar for home.
		indicatorViewPager.setCurrentItem(FirstTab.HOME, true);
        CrashReport.setUserSceneTag(this,6311);
		//根据当前的首页tab设置状态栏颜色
		setStatusBar(FirstTab.HOME);
	}

	public void onEventMainThread(EventNewPush event) {
		int tab = CommonUtils.getNoticeTab(event);
		// Only pushes that map to the notice tab move the pager; any other tab value is ignored
		// here.
		if (tab == FirstTab.NOTICE) {
			indicatorViewPager.setCurrentItem(tab, true);
			//根据当前的首页tab设置状态栏颜色
			setStatusBar(tab);
            CrashReport.setUserSceneTag(this,6313);
		}
	}

	public void onEventMainThread(EventRefreshNotice event) {
		// A result carried by the event is applied directly. An event without one triggers a new
		// server request instead.
		if (event.unreadNoticeResult != null) {
			setNoticeNum(event.unreadNoticeResult.getUnreadNum());
		} else {
			refreshNoticeNum();
		}
	}

	/**
	 * 根据不同的tab，设置状态栏颜色
	 * @param eventHomePageClick
	 */
	public void onEventMainThread(EventHomePageClick eventHomePageClick) {
        // Each main tab except camera records its own scene tag; the camera position records none.
        switch (eventHomePageClick.getPosition()) {
            case FirstTab.HOME:
                //点击首页界面
                CrashReport.setUserSceneTag(this,6311);
                break;
            case FirstTab.DISCOVER:
                //点击发现界面
                CrashReport.setUserSceneTag(this,6312);
                break;
            case FirstTab.NOTICE:
                //点击通知界面
                CrashReport.setUserSceneTag(this,6313);
                break;
            case FirstTab.MYCENTER:
                //点击我的界面
                CrashReport.setUserSceneTag(this,6314);
                break;
        }
		//广告轮播控制
		if (eventHomePageClick.getPosition() == FirstTab.DISCOVER){
			discoverFragment.startBanner();
		}else if (eventHomePageClick.getLastPosition() == FirstTab.DISCOVER){
			discoverFragment.stopBanner();
		}
		//视频自动播放控制
		if (eventHomePageClick.getPosition() == FirstTab.HOME){
			homeFragment.startVideo(homeFragment.getCurrentItem());
		}else if (eventHomePageClick.getLastPosition() == FirstTab.HOME){
			homeFragment.stopVideo(homeFragment.getCurrentItem());
		}
		//根据当前的首页tab设置状态栏颜色
		setStatusBar(eventHomePageClick.getPosition());
	}

	/**
	 *根据当前的首页tab设置状态栏颜色
	 * @param position
     */
	public void setStatusBar(int position){
		// Below API 19 nothing changes. For user center, padding is removed, the fragment is told
		// to manage the bar (or an event is posted if it is not built yet), text color mode 1 is
		// set if alpha is not already 0, and alpha becomes 0. Other tabs get status-bar padding
		// back and disable the fragment's control; text mode 2 and alpha 1 are set only when alpha
		// is not already 1.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Debug.i(position + " this.statuBarAlpha：" + statuBarAlpha);
			if (position == FirstTab.MYCENTER) {
				if (userCenterFragment != null) {
					userCenterFragment.setEnableSetStatusBar(true);
				}else{
					EventBus.getDefault().post(new EventUserCenterStatusBar(true));
				}
				viewPager.setPadding(0,0,0,0);
				if (statuBarAlpha != 0f) {
					Debug.i("setMYCENTER:0f");
					CommonUtils.setStatusBarTextColor(this, 1);
				}
				setStatusBarAlpha(0f);
			} else if (position != FirstTab.MYCENTER){
				viewPager.setPadding(0,CommonUtils.getStatusBarHeight(),0,0);
				if (userCenterFragment != null){
					userCenterFragment.setEnableSetStatusBar(false);
				}else{
					EventBus.getDefault().post(new EventUserCenterStatusBar(false));
				}
				if (statuBarAlpha != 1f) {
					Debug.i("setOther:1f");
					CommonUtils.setStatusBarTextColor(this, 2);
					setStatusBarAlpha(1f);
				}
			}
		}
	}

    @Override
    protected void onDestroy() {
        // Unregistering first means no event is delivered while the activity tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a state restore the pager always returns to home, with the home scene tag and
        // status bar, whatever tab was showing before.
        indicatorViewPager.setCurrentItem(FirstTab.HOME, true);
        CrashReport.setUserSceneTag(this,6311);
        //根据当前的首页tab设置状态栏颜色
        setStatusBar(FirstTab.HOME);

    }
}
