/*
 * Hosts three swipeable pages under a tab indicator (NoticeFragment at 0, SysNoticeFragment at 1
 * and MessageFragment at 2) and shows an unread badge on each tab. Unread counts arrive through
 * EventRefreshNotice and are kept in unreadNoticeResult. getUnreadNum reads them both for the
 * badges and to refresh a page that is selected while it has unread items. EventRefreshPage and
 * EventNewPush are turned into EventRefreshSecordPage events carrying this tab's position and a
 * page index, which the child pages match against their own tabPosition. A push, or a "noticeType"
 * argument, also switches to the matching page.
 */
package com.sellavan.place.ui.notice;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventNewPush;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.param.UnreadNoticeResult;
import com.sellavan.place.ui.TabConst;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.NoScrollViewPager;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.IndicatorViewPager;
import com.sellavan.place.ui.shizhefei.view.indicator.slidebar.ColorBar;
import com.sellavan.place.ui.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;

import de.greenrobot.event.EventBus;

/**
 * 信息首页（动态、系统通知、私信）
 */
public class NoticeHomeFragment extends TabLazyFragment {

    private LayoutInflater inflate;
    private Indicator indicator;
    private NoScrollViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private MyAdapter adapter;
    private TitleLayout title_home;

    /**
     * Each page is created on its first request in MyAdapter.getFragmentForPage, and the same
     * instance is returned afterwards.
     */
    private NoticeFragment noticeFragment;//动态
    private SysNoticeFragment sysNoticeFragment;//系统通知
    private MessageFragment messageFragment;//私信


    /**
     * Null until the first EventRefreshNotice that carries a result, so until then every badge
     * count is 0.
     */
    private UnreadNoticeResult unreadNoticeResult;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_home);
        Resources res = getResources();

        title_home = (TitleLayout) findViewById(R.id.title_home);
        title_home.setTitle(getString(R.string.home_notice));
        viewPager = (NoScrollViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);


        indicator.setScrollBar(new ColorBar(getApplicationContext(), res.getColor(R.color.THEME_COLOR),
                getResources().getDimensionPixelOffset(R.dimen.height_color_bar)));


        float unSelectSize = getResources().getInteger(R.integer.text_size_top_tab_unselected);
        float selectSize = getResources().getInteger(R.integer.text_size_top_tab_selected);
        int selectColor = res.getColor(R.color.THEME_COLOR);
        int unSelectColor = res.getColor(R.color.THEME_COLOR_FONT_BLACK);
        indicator.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                return (tabItemView != null) ? ((TextView) tabItemView.findViewById(R.id.text_tabName)) : null;
            }
        }.setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        // With three pages, a limit of 3 keeps all of them alive, so no child page is recreated
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        inflate = LayoutInflater.from(getApplicationContext());
        adapter = new MyAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        //init notice tab
        int initNoticeType = getArguments().getInt("noticeType", -1);
        // -1 means no notice type was passed. Otherwise the type is posted as EventNewPush, so the
        // push handler below picks the starting page. getArguments() must not be null here.
        if (initNoticeType >= 0) {
            EventBus.getDefault().post(new EventNewPush(initNoticeType));
        }
        initEvent();

    }


    /**
     * Maps a page index to its count: 0 to notices, 1 to system notices, 2 to messages. Any other
     * index, or no result yet, gives 0.
     */
    public int getUnreadNum(int position) {
        int ret = 0;
        if (unreadNoticeResult != null) {
            if (position == 2) {
                ret = unreadNoticeResult.getData().getUnReadMsgNum();
            } else if (position == 0) {
                ret = unreadNoticeResult.getData().getUnReadNoticeNum();
            } else if (position == 1) {
                ret = unreadNoticeResult.getData().getUnReadSysNoticeNum();
            }
        }

        return ret;
    }


    private void initEvent() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position, true);
                // The indicator is moved by hand here, so its page-change listener is also called
                // by hand with the previous and the new item.
                if (indicatorViewPager.getOnIndicatorPageChangeListener() != null) {
                    indicatorViewPager.getOnIndicatorPageChangeListener()
                            .onIndicatorPageChange(indicator.getPreSelectItem(), position);
                }

                // A page opened while its tab shows unread items reloads at once through
                // TabLazyFragment.refresh().
                if (getUnreadNum(position) > 0) {
                    Debug.i(getUnreadNum(position));
                    ((TabLazyFragment) adapter.getFragmentForPage(position)).refresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // ViewPager reports the left-most visible page here, so interception is off only
                // while page 2 is that page, including when it fills the screen.
                if (position == 2) {//私信页面，不拦截viewpager滚动事件
                    viewPager.setIntercept(false);
                } else {
                    viewPager.setIntercept(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void onEventMainThread(EventRefreshPage event) {
        // When getApplicationContext() returns null, the fragment unregisters from the bus. The
        // event is still handled below, as in the other handlers.
        if (getApplicationContext() == null) {
            unregister();
        }
        // Passes a refresh of this tab down to whichever page is current.
        if (event.getFirstTabPosition() == this.tabPosition && indicatorViewPager != null) {
            EventBus.getDefault().post(new EventRefreshSecordPage(this.tabPosition, indicatorViewPager.getCurrentItem()));
        }
    }

    public void onEventMainThread(EventNewPush event) {
        if (getApplicationContext() == null) {
            unregister();
        }
        // Only pushes that CommonUtils.getNoticeTab assigns to tab 3 are handled. Types 1 to 4 and
        // 8 to 10 open page 0, type 6 opens page 1, type 5 opens page 2, and any other type
        // returns without switching. For example, type 6 selects page 1 and then posts a refresh
        // for page 1.
        if (CommonUtils.getNoticeTab(event) == 3) {
            int pushNoticeType = event.getNoticeType();
            int pos = 0;
            Debug.i("pushNoticeType:" + pushNoticeType);
            if (pushNoticeType == 2 || pushNoticeType == 3 ||
                    pushNoticeType == 1 || pushNoticeType == 4 ||
                    pushNoticeType == 8 || pushNoticeType == 9
                    || pushNoticeType == 10) {
                pos = 0;
            } else if (pushNoticeType == 6) {
                pos = 1;
            } else if (pushNoticeType == 5) {
                pos = 2;
            } else {
                return;
            }

            if (indicatorViewPager != null) {
                Debug.i("indicatorViewPager not null");
                indicatorViewPager.setCurrentItem(pos, true);
            }
            // Posted even when indicatorViewPager is null, so the refresh does not depend on the
            // page switch above.
            EventBus.getDefault().post(new EventRefreshSecordPage(this.tabPosition, pos));
        }

    }

    public void onEventMainThread(EventRefreshNotice event) {
        if (getApplicationContext() == null) {
            unregister();
        }

        // Events without a result leave the stored counts alone. Notifying the indicator adapter
        // lets the tab views, whose badges come from getViewForTab, pick up the new counts.
        if (event.unreadNoticeResult != null) {
            unreadNoticeResult = event.unreadNoticeResult;
            if (adapter != null) {
                adapter.getIndicatorAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        setReportTag(6313);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {

            // The tab count follows TabConst.noticetabNames, while getFragmentForPage handles only
            // positions 0 to 2 and returns null for others. The names array must line up with
            // those three pages.
            return TabConst.noticetabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when one is given. The badge view is shown only for a positive
            // unread count.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.item_tab_notice, container, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text_tabName);
            textView.setText(TabConst.noticetabNames[position]);

            TextView text_unreadnum = (TextView) convertView.findViewById(R.id.text_unreadnum);
            if (getUnreadNum(position) > 0) {
                text_unreadnum.setVisibility(View.VISIBLE);
            } else {
                text_unreadnum.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            TabLazyFragment ret = null;
            Bundle bundle = new Bundle();
            // Each page gets its own index under "INTENT_INT_POSITION". The bundle is attached
            // only when the page is first created.
            bundle.putInt("INTENT_INT_POSITION", position);
            switch (position) {
                case 0:                    //动态通知
                    if (noticeFragment == null) {
                        noticeFragment = new NoticeFragment();
                        noticeFragment.setArguments(bundle);
                    }
                    ret = noticeFragment;
                    break;
                case 1:                    //系统通知
                    if (sysNoticeFragment == null) {
                        sysNoticeFragment = new SysNoticeFragment();
                        sysNoticeFragment.setArguments(bundle);
                    }
                    ret = sysNoticeFragment;
                    break;
                case 2:                    //私信
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                        messageFragment.setArguments(bundle);
                    }
                    ret = messageFragment;
                    break;

            }

            return ret;
        }
    }


}
