/*
 * Home tab that hosts a top indicator and a ViewPager of recommended, followed and nearby
 * sub-pages, and can slide its logo bar away. onCreateViewLazy wires the indicator to the pager,
 * and MyAdapter supplies the tab views and child fragments. The page-change listener, hideLogo and
 * onResumeLazy then drive the children through stopVideo and startVideo or notifyDataSetChanged.
 * EventBus events switch to the followed page after a post, or rebroadcast a refresh tap as an
 * EventRefreshSecordPage that carries the current sub-page.
 */
package com.sellavan.place.ui.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.ui.TabConst;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ColorBar;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ScrollBar;
import com.sellavan.place.ui.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.sellavan.place.util.Debug;

import de.greenrobot.event.EventBus;

/**
 * 应用主页，包含推荐、关注、附近三个子页面
 */
public class HomeFragment extends TabLazyFragment {
	private static final String TAG = "HomeFragment";
	
	/**
	 * Set only when MyAdapter builds page 0, and replaced each time it does.
	 */
	private RecommendFragment recommendFragment;
	/**
	 * Created once by initFollowFragment and returned by MyAdapter for page 1, so every caller
	 * shares this instance.
	 */
	private FollowedFragment followFragment;
	ViewPager viewPager;
	private LayoutInflater inflate;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * Duration in milliseconds of both logo slide animations.
	 */
	private static final int DURING=300;
	private String tabName;
	/**
	 * 主页顶部LOGO
	 */
	private View view_logo;
	/**
	 * 主页的全部内容，包含LOGO和ViewPager部分
	 */
	private View home_content;
	/**
	 * 动画是否在执行中
	 */
	private boolean isAnimation=false;
	
	
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_home);
		Resources res = getResources();
		// Arguments must be set and must carry the tab name, or this throws on a null bundle.
		Bundle bundle = this.getArguments();
		tabName = bundle.getString("INTENT_STRING_TABNAME");
		home_content = findViewById(R.id.home_content);
		view_logo=findViewById(R.id.logo_bar);
		findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
		viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
		FixedIndicatorView indicator = (FixedIndicatorView) findViewById(R.id.fragment_tabmain_indicator);
		int selectColorResId = R.color.THEME_COLOR; 
		int colorBarWidth = getResources().getDimensionPixelOffset(R.dimen.height_color_bar);
		// Draws a theme-colored bar along the bottom of the selected tab; the bar thickness comes
		// from the height_color_bar dimension.
		indicator.setScrollBar(new ColorBar(getApplicationContext(), res.getColor(selectColorResId), colorBarWidth, ScrollBar.Gravity.BOTTOM));
		float unSelectSize = getResources().getInteger(R.integer.text_size_top_tab_unselected);
		float selectSize = getResources().getInteger(R.integer.text_size_top_tab_selected);
		int selectColor = res.getColor(R.color.THEME_COLOR);
		int unSelectColor = res.getColor(R.color.THEME_COLOR_FONT_BLACK);
		indicator.setOnTransitionListener(new OnTransitionTextListener() {
			@Override
			public TextView getTextView(View tabItemView, int position) {
				return tabItemView != null ? (TextView) tabItemView.findViewById(R.id.text_tab) : null;
			}
		}.setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
		// Keeps up to three pages on each side of the current one alive, so swiping does not
		// destroy and rebuild the sub-pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.height_divider_default));
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		// followFragment must exist before the pager asks for page 1, because getFragmentForPage
		// returns this field for that page.
		if(followFragment==null){
			initFollowFragment();
		}
		initEvent();
	}

	private void initEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 because the pager opens on the first page. Example: a swipe from 0 to 1
			// calls stopVideo(0) on the recommend page, then startVideo(1) on the follow page.
			private int lastPosition=0;
			@Override
			public void onPageSelected(int position) {
				Debug.i("onPageSelected"+position+"，lastPosition："+lastPosition);
				stopVideo(lastPosition);
				startVideo(position);
				lastPosition=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * Only positions 0 and 1 map to children. Any other position, such as the nearby page, is
	 * ignored, and position 0 needs recommendFragment to have been built by the adapter.
	 */
	public void stopVideo(int position) {
		if(position==1){
			followFragment.onPauseLazy();
		}
		if(position==0){
			recommendFragment.onPauseLazy();
		}
		
	}
	/**
	 * Mirrors stopVideo by calling the child's lazy resume hook directly, which is separate from
	 * the framework's own lifecycle calls.
	 */
	public void startVideo(int position) {
		if(position==1){
			followFragment.onResumeLazy();
		}
		if(position==0){
			recommendFragment.onResumeLazy();
		}
	}

	public void initFollowFragment() {
		if (followFragment == null) {
			followFragment = new FollowedFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("INTENT_INT_POSITION", 1);
			followFragment.setArguments(bundle);
		}
		// Runs on every call, including when the fragment already exists.
		followFragment.registerEventBus();
	}

	/**
	 * 处理发布成功的事件，切换到关注页
	 */
	public void onEventMainThread(EventNewPostTask event) {
		// With no context, this object leaves the bus but still handles the current event.
		if (getApplicationContext() == null) {
			Debug.i("unregister");
			this.unregister();
		}
		// Switches to the followed page with animation. If the lazy view has not been built yet,
		// it retries once after 2000 ms and does nothing if the pager is still missing then.
		if (indicatorViewPager!=null) {
			indicatorViewPager.setCurrentItem(1, true);
		}else{
			Debug.i("postDelayed: 2000ms");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (indicatorViewPager!=null) {
						indicatorViewPager.setCurrentItem(1, true);
					}
				}
			}, 2000L);
		}
	}
	
	
	/**
	 * 处理点击导航栏刷新页面的事件
	 */
	public void onEventMainThread(EventRefreshPage event) {
		if (getApplicationContext() == null) {
			Debug.i("unregister");
			this.unregister();
		}
		// Only the home tab whose position matches the tapped bottom tab reacts.
		if (event.getFirstTabPosition() == tabPosition) { // 判断EventBus的tabPosition是否和topTabPosition相同
			// Example: tabPosition 0 with the pager on page 2 posts (0, 2), so only the child
			// whose tabPosition is 2 refreshes.
			EventBus.getDefault().post(new EventRefreshSecordPage(tabPosition, indicatorViewPager.getCurrentItem()));
		}
	}
	
	public int getCurrentItem() {
		return indicatorViewPager.getCurrentItem();
	}

	
	public RecommendFragment getRecommendFragment() {
		return recommendFragment;
	}

	public FollowedFragment getFollowFragment() {
		return followFragment;
	}

	/**
	 * Supplies the tab label views and page fragments. The page count comes from
	 * TabConst.hometabNames, and each label reuses convertView when given.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return TabConst.hometabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text_tab);
			textView.setText(TabConst.hometabNames[position]);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Fragment fragment = null;
			// Pages 0 and 2 get a fresh fragment with its position in the arguments, while page 1
			// reuses the shared followFragment.
			switch (position) {
				case 0:
					recommendFragment = new RecommendFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("INTENT_INT_POSITION", position);
					recommendFragment.setArguments(bundle);
					fragment = recommendFragment;
					break;
				case 1:
					fragment = followFragment;
					break;
				case 2:
					NearbyFragment nearbyFragment= new NearbyFragment();
					fragment = nearbyFragment;
					Bundle bundle1 = new Bundle();
					bundle1.putInt("INTENT_INT_POSITION", position);
					nearbyFragment.setArguments(bundle1);
					break;
				// Any position outside 0–2 returns null.
				default:
					break;
			}
			return fragment;
		}
	}
	
	public void onDetach() {
		super.onDetach();
		// Leaves the default bus here, so events that arrive after detach no longer reach this
		// fragment.
		EventBus.getDefault().unregister(this);
	}
	
	

	 /**
	 * 隐藏logo
	 */
	public void hideLogo() {
		// isAnimation blocks a second start while a slide is running, and the visibility check
		// makes repeated calls do nothing once the logo is hidden.
		if (!isAnimation&&view_logo.getVisibility()!=View.GONE) {
			 isAnimation=true;
			 // RELATIVE_TO_SELF takes a fraction of home_content's height. Example: a 48 px top
			 // bar on 960 px content gives -0.05, which moves it up exactly 48 px.
			 TranslateAnimation mHiddenAction = new TranslateAnimation(
					 Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, 
					 Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF ,
					 -getResources().getDimension(R.dimen.height_topbar)/home_content.getHeight());
			 mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hiding the logo, then clearing the animation, lets the layout take over
						// at the same spot where the slide ended.
						view_logo.setVisibility(View.GONE);
						// Restarts the current page's video after the layout has shifted.
						stopVideo(getCurrentItem());
						startVideo(getCurrentItem());
						home_content.clearAnimation();
						isAnimation=false;
					}
				});
			 mHiddenAction.setDuration(DURING) ;
			 home_content.startAnimation(mHiddenAction);
		}
	}
	
	/**
	 * 显示logo
	 */
	public void showLogo() {
		// Like hideLogo, this is guarded against overlap, and it does nothing when the logo is
		// already shown.
		if (!isAnimation&&view_logo.getVisibility()!=View.VISIBLE) {
			isAnimation=true;
			 // Starts one bar height up and slides to 0, so the content appears to move down as
			 // the logo returns.
			 TranslateAnimation mShowAction = new TranslateAnimation(
					 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
					 Animation.RELATIVE_TO_SELF, -getResources().getDimension(R.dimen.height_topbar)/home_content.getHeight(),Animation.RELATIVE_TO_SELF, 0.0f);
			 mShowAction.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					home_content.clearAnimation();
					isAnimation=false;
				}
			});
			 mShowAction.setDuration(DURING) ;
			 home_content.startAnimation(mShowAction);
			 // The logo is made visible right after the slide starts, which pushes the layout down
			 // while the animation holds the content at its old place.
			 view_logo.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onResumeLazy() {
		super.onResumeLazy();
		// Asks both children that exist to redraw their data when this tab resumes.
		setReportTag(6311);
		if (followFragment!=null) {
			followFragment.notifyDataSetChanged();
		}
		if (recommendFragment!=null) {
			recommendFragment.notifyDataSetChanged();
		}
		
	}
}
