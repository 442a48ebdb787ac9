/*
 * Shows a user's profile page: a header with avatar, nick, signature, follow info, three counters
 * and a small static map of the user's places, placed above one of three grids (a timeline of
 * posts, places, or liked posts). On creation it reads the userId and nick arguments, builds the
 * views, then starts the user-info, post and place requests. Each reply fills a shared list and
 * clears its isXxxRefresh flag, and afterLoad completes pull-to-refresh and notifies the adapters
 * only once all four flags are clear. Tapping a counter tab moves the single header view onto the
 * chosen grid and reloads it. Footer pulls advance page, and failed replies roll it back. EventBus
 * handlers keep the lists in step with post edits, comments, deletions and profile changes, and
 * scroll callbacks fade the title bar as the map scrolls off screen.
 */
package com.sellavan.place.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.PoiAdapter;
import com.sellavan.place.adapter.SimplePostAdapter;
import com.sellavan.place.adapter.TimeLinePostAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventCommentChanged;
import com.sellavan.place.eventbus.EventEditPostSuccess;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.eventbus.EventUpdatePersonalData;
import com.sellavan.place.eventbus.EventUserCenterStatusBar;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.AvatarResult;
import com.sellavan.place.param.PoiListResult;
import com.sellavan.place.param.PostResult;
import com.sellavan.place.param.SimplePostListResult;
import com.sellavan.place.param.UserInfoResult;
import com.sellavan.place.param.UserPostsResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.CircleImageView;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.SpannaleTextView;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.photoview.PhotoView;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.MapUtils;
import com.sellavan.place.util.PostUtil;
import com.sellavan.place.util.StringUtil;
import com.sellavan.place.util.TextUtil;
import com.sellavan.place.util.ViewHolder;
import com.sellavan.place.util.crop.ColorUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as its own listener for adapter row buttons, header clicks, pull-to-refresh on all three
 * grids, map marker taps and PostUtil's delete callback, so every callback below reads and writes
 * the same fields.
 */
public class UserCenterFragment extends TabLazyFragment implements AdapterCallback, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AMap.OnMarkerClickListener, PostUtil.PostUtilCallback {

    private static final String TAG = "UserCenterFragment";

    /**
     * Set to the host activity in onCreateViewLazy. It is used for string lookups, PostUtil and
     * the comment screen, so it is null before that call.
     */
    protected Context context;

    private ImageView setting;
    private PostUtil postUtil;

    private GridViewWithHeaderAndFooter grid_my_post;
    private GridViewWithHeaderAndFooter grid_like_post;
    private GridViewWithHeaderAndFooter grid_poi;

    private CommonAdapter postAdapter;  // 我的动态
    private SimplePostAdapter likePostAdapter; // 我喜欢的动态
    private PoiAdapter poiAdapter; // 我的地点

    /**
     * Null until the user-info reply arrives. Grid taps, the dashboard button, follow, chat and
     * map taps all return early or do nothing while it is null.
     */
    private User user;
    /**
     * Defaults to -1 when the argument is missing. geneUserInfo overwrites it with the server's
     * user_id, so later requests use the resolved id even when the page was opened by nick.
     */
    private long userId;
    private String nick;
    private List<Post> postItems = new ArrayList<Post>();               // 动态数据集合
    private List<SimplePost> likeItems = new ArrayList<SimplePost>();   // 喜欢的动态数据集合
    private List<Poi> poiItems = new ArrayList<Poi>();                  // 地点数据集合
    /**
     * Shared by the post and like requests. postClick and likeClick reset it to 1, onFooterRefresh
     * increments it, and rollbackPage steps it back when that page's request fails.
     */
    private int page = 1;                                               // 列表更新的页码

    /**
     * Each flag is true while a reload of its section is outstanding and is cleared in that
     * request's onFinish. afterLoad does nothing until all four are false, so one pull indicator
     * waits for every related request.
     */
    boolean isUserRefresh = false;
    boolean isPostRefresh = false;
    boolean isPoiRefresh  = false;
    boolean isLikeRefresh = false;
    /**
     * Incremented for each place request. A reply is applied only if its captured number still
     * equals this field, so only the newest request's data is kept.
     */
    private int poiSeq = 0;

    /**
     * Zero until the first post reply, which sets it to the current year. postClick resets it so
     * dividers restart from the current year after a reload.
     */
    private int minYear;                   // 记录上次分割条加入时采取的年份
    private boolean myCenter = false;   // 是否由tab栏进入我的个人中心

    private PullToRefreshView mPullToRefreshViewPost; //下拉加载更多控件Post
    private PullToRefreshView mPullToRefreshViewPoi; //下拉加载更多控件Poi
    private PullToRefreshView mPullToRefreshViewLike; //下拉加载更多控件Like

    private int gridType = 1; // 1:动态 2:地点 3:喜欢的动态
    /**
     * Holds 1 or 2 and is toggled by the two sort buttons. It is sent with every post request and
     * stamped onto each returned post.
     */
    private int orderType = 1;

    private View headView;            // 更新数据后需要加载的头部部分
    private CircleImageView avatar;   // 头像
    private String avatarUrl;         // 头像大图地址
    private TextView text_auto_user;  //自动生成的头像图标
    private PhotoView img_trans;      // 用于定位头像大图的透明view
    private PhotoView img_full_avatar;// 头像大图
    private ImageView img_all;        // 跳转Dashboard
    private View field_other;         // 按钮区域
    private View field_edit;          // 编辑按钮区域
    private TextView text_edit;       // 按钮文字
    private View field_chat;          // 聊天区域
    private TextView btn_message;     // 发起聊天
    private TextView text_nick;       // 用户名
    private TextView description;     // 个性签名
    private TextView followInfo;      // 关注信息

    private TextView text_num_like;   // 赞的数目区域
    private TextView text_num_post;   // Post数目区域
    private TextView text_num_poi;    // poi数目区域
    private ProgressBar progress_like;// 加载赞数目区域
    private ProgressBar progress_poi; // 加载Poi数目区域
    private ProgressBar progress_post;// 加载Post数目区域

    private View postLayout;          // 动态数量区域
    private View poiLayout;           // 地点数量区域
    private View likeLayout;          // 赞的数量区域

    private View color_bar;

    private MapView mapView;
    private AMap map;

    private View orderbyLayout;

    private TextView text_orderby_take_time;
    private TextView text_orderby_post_time;

    private TextView text_post;
    private TextView text_poi;
    private TextView text_like;

    /**
     * These hold color resource ids, not color values, so they are always resolved through
     * getResources().getColor before use.
     */
    private int color_selectedTab = R.color.THEME_COLOR;
    private int color_unSelectedTab = R.color.THEME_COLOR_FONT_DARK_GREY;

    private TitleLayout title_user_center;

    private List<ActionSheet> actionSheetList = new ArrayList<ActionSheet>();

    /**
     * When false, switchBarStatus returns at once. It is cleared while the full-screen avatar is
     * shown and can be set from outside or by EventUserCenterStatusBar.
     */
    private boolean enableSetStatusBar = true;

    /**
     * Any message sent to this handler refreshes the post grid. onEventBackgroundThread also posts
     * runnables through it to reach the main thread, and onDestroy clears and drops it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages can arrive after the fragment is detached, so the adapter is left alone
            // then.
            if (!isAdded()) return;
            if(null != postAdapter) {
                postAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The arguments are read before initUI because initUI uses userId to pick the own-center
        // layout and myCenter to show or hide the title icon.
        userId = getArguments().getLong("userId", -1);
        nick   = getArguments().getString("nick");
        if (getArguments().containsKey("from_my_center"))
            myCenter = getArguments().getBoolean("from_my_center");
        context = getActivity();
        // The order is fixed: initMap needs the map inside headView, which initUI inflates, and
        // initEvent attaches listeners to views that both calls create.
        initUI();
        initMap(savedInstanceState);
        initEvent();

        // Marking posts and user info as loading makes afterLoad wait for both. isPoiRefresh stays
        // false, so the first place reply is appended to the still-empty list.
        isPostRefresh = true;
        isUserRefresh = true;
        genePostInfo();
        geneUserInfo();
        genePoiInfo();

        // Created after the requests are started. It is only used from row button clicks and the
        // delete callback.
        postUtil = new PostUtil((Activity)context, this);
    }

    public void initUI() {
        setContentView(R.layout.fragment_user_center);

        setting = (ImageView) findViewById(R.id.usercenter_setting);

        // 必须在这儿加载，因为view会在grid_my_post.setAdapter(postAdapter);的时候被加入到grid_my_post中
        headView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.header_user_center, null);
        img_all = (ImageView) headView.findViewById(R.id.img_all);
        avatar = (CircleImageView) headView.findViewById(R.id.usercenter_avatar);
        text_auto_user = (TextView) headView.findViewById(R.id.text_auto_user);
        img_trans = (PhotoView) headView.findViewById(R.id.img_trans);
        // Unlike the other avatar views, the full-size avatar lives in the fragment layout, so it
        // stays in place while headView moves between grids.
        img_full_avatar = (PhotoView) findViewById(R.id.img_full_avatar);

        //按钮区域
        field_other = headView.findViewById(R.id.field_other);
        field_edit = headView.findViewById(R.id.field_edit);
        text_edit = (TextView) headView.findViewById(R.id.text_edit);
        field_chat = headView.findViewById(R.id.field_chat);
        btn_message = (TextView) headView.findViewById(R.id.usercenter_message);

        description = (TextView) headView.findViewById(R.id.usercenter_description);
        followInfo = (SpannaleTextView) headView.findViewById(R.id.usercenter_txt_followinfo);

        postLayout = headView.findViewById(R.id.usercenter_post);
        text_post = (TextView) headView.findViewById(R.id.text_post);
        text_num_post = (TextView) headView.findViewById(R.id.text_num_post);
        progress_post = (ProgressBar) headView.findViewById(R.id.progress_post);

        poiLayout = headView.findViewById(R.id.usercenter_poi);
        text_poi = (TextView) headView.findViewById(R.id.text_place);
        text_num_poi = (TextView) headView.findViewById(R.id.text_num_poi);
        progress_poi = (ProgressBar) headView.findViewById(R.id.progress_poi);

        likeLayout = headView.findViewById(R.id.usercenter_like);
        text_like = (TextView) headView.findViewById(R.id.text_like);
        text_num_like = (TextView) headView.findViewById(R.id.text_num_like);
        progress_like = (ProgressBar) headView.findViewById(R.id.progress_like);

        //头部的色条,宽度为屏幕宽度的1/3
        color_bar = headView.findViewById(R.id.color_bar);
        // The right margin is two thirds of the screen width, so the bar covers the left third
        // under the posts tab; with a 1080 px screen the margin is 720 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) color_bar.getLayoutParams();
        params.setMargins(0, 0, CommonUtils.getDisplayMetrics().widthPixels * 2 / 3, 0);
        color_bar.setLayoutParams(params);

        //标题栏
        title_user_center = (TitleLayout) findViewById(R.id.title_user_center);
        text_nick = (TextView) headView.findViewById(R.id.text_nick);

        orderbyLayout = headView.findViewById(R.id.field_orderby);
        text_orderby_take_time = (TextView) headView.findViewById(R.id.text_orderby_take_time);
        text_orderby_post_time = (TextView) headView.findViewById(R.id.text_orderby_post_time);
        // myCenter is true only when the argument says the page was opened from the tab bar; then
        // the title icon is hidden.
        if (!myCenter) {
            title_user_center.showIcon();
        } else {
            title_user_center.hideIcon();
        }


        // 如果是当前用户则是查看自己用户中心
        if (LoginManager.getInstance().isCurrentUser(userId)){
            // For the signed-in user's own page the settings icon is shown and the follow/chat
            // area is hidden; other users' titles and buttons are filled in later by geneUserInfo.
            title_user_center.setTitle(getString(R.string.text_usercenter));
            setting.setVisibility(View.VISIBLE);
            field_other.setVisibility(View.GONE);
        } else {
            setting.setVisibility(View.GONE);
        }

        mPullToRefreshViewPost = (PullToRefreshView) findViewById(R.id.pull_refresh_view_post);
        // The pull headers start invisible, so no refresh indicator shows before the user pulls.
        mPullToRefreshViewPost.getmHeaderView().setVisibility(View.INVISIBLE);
        mPullToRefreshViewLike = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshViewLike.getmHeaderView().setVisibility(View.INVISIBLE);
        mPullToRefreshViewPoi = (PullToRefreshView) findViewById(R.id.pull_refresh_view_poi);
        mPullToRefreshViewPoi.getmHeaderView().setVisibility(View.INVISIBLE);

        grid_my_post = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_my_post);
        grid_my_post.addHeaderView(headView);
        // The post grid is the one shown at start, so it is the only grid that gets the header and
        // an adapter here; the like and place grids get theirs in likeClick and poiClick.
        postAdapter = new TimeLinePostAdapter(getActivity(), postItems, R.layout.list_item_timeline_post, this);
        grid_my_post.setAdapter(postAdapter);

        grid_like_post = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_post);
        likePostAdapter = new SimplePostAdapter(getActivity(), likeItems);
        grid_poi = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_poi);
        poiAdapter = new PoiAdapter(getActivity(), poiItems, this);

        // From KitKat on, the title bar and settings icon are pushed down by the status bar height
        // so they are not drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) title_user_center.getLayoutParams();
            layoutParams.topMargin = CommonUtils.getStatusBarHeight();

            FrameLayout.LayoutParams settinglayoutParams = (FrameLayout.LayoutParams) setting.getLayoutParams();
            settinglayoutParams.topMargin = CommonUtils.getStatusBarHeight();
        }
    }


    //初始化地图
    public void initMap(Bundle savedInstanceState) {
        mapView = (MapView) headView.findViewById(R.id.map);
        // MapView must get the lifecycle calls itself; onResumeLazy, onPauseLazy and onDestroy
        // forward the rest.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        // Zoom and scroll gestures are turned off below, so the map is a static preview and a tap
        // anywhere opens the dashboard through clickMap.
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clickMap();
            }
        });
        //设置logo位置
        map.getUiSettings().setLogoPosition(2);
        //禁用缩放手势
        map.getUiSettings().setZoomGesturesEnabled(false);
        //禁用缩放按钮
        map.getUiSettings().setZoomControlsEnabled(false);
        //禁用滚动手势
        map.getUiSettings().setScrollGesturesEnabled(false);
        //点击标志点
        map.setOnMarkerClickListener(this);
        //移动至默认位置
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(MapUtils.DEFAULT, 2, 0, 0)));
    }

    public void initEvent() {
        postLayout.setOnClickListener(this);          //动态区域, 设置监听事件
        poiLayout.setOnClickListener(this);           //地点区域, 设置监听事件
        likeLayout.setOnClickListener(this);          //赞的区域, 设置监听事件
        avatar.setOnClickListener(this);              //头像, 设置监听事件
        text_auto_user.setOnClickListener(this);      //文字形式头像
        img_full_avatar.setOnClickListener(this);     //点击头像大图区域, 设置监听事件
        field_edit.setOnClickListener(this);          //编辑区域, 设置监听事件
        field_chat.setOnClickListener(this);          //聊天区域, 设置监听事件
        text_orderby_take_time.setOnClickListener(this);
        text_orderby_post_time.setOnClickListener(this);

        img_all.setOnClickListener(this);

        // 我喜欢的动态
        grid_like_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title needs the nick, so taps are ignored until user info has loaded or
                // after detach.
                if (null == user || !isAdded())
                    return;

                String title = String.format(getString(R.string.title_liked), user.getNick());
                // The whole liked-id array and the tapped position are passed on, so the post
                // viewer can page through the other liked posts from the tapped one.
                long[] postIdList = CommonUtils.getPostIds(likeItems);
                if(postIdList != null){
                    IntentConst.startPostView(getActivity(), title, postIdList, position);
                }
            }
        });

        //我的动态
        grid_my_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose post id is not positive, such as the year divider rows added in
                // genePostInfo, do not open anything.
                if (null == user || !isAdded() || postItems == null || postItems.get(position).getPost_id()<=0)
                    return;

                String title = String.format(getString(R.string.title_posted), user.getNick());
                long[] ids = CommonUtils.getPostIds(postItems);
                int choosePosition = 0;
                // The loop finds the tapped post's index in the id array instead of reusing the
                // grid position; if no id matches, the viewer opens at index 0.
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == postItems.get(position).getPost_id()) {
                        choosePosition = i;
                        break;
                    }
                }
                IntentConst.startPostView(getActivity(), title, ids, choosePosition);
            }
        });

        mPullToRefreshViewPost.setOnHeaderRefreshListener(this);
        mPullToRefreshViewPost.setOnFooterRefreshListener(this);

        mPullToRefreshViewLike.setOnHeaderRefreshListener(this);
        mPullToRefreshViewLike.setOnFooterRefreshListener(this);

        mPullToRefreshViewPoi.setOnHeaderRefreshListener(this);
        mPullToRefreshViewPoi.setOnFooterRefreshListener(this);

        // One listener serves all three grids, and both callbacks recompute the title bar from the
        // map's on-screen position.
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switchBarStatus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switchBarStatus();
            }
        };
        grid_my_post.setOnScrollListener(listener);
        grid_like_post.setOnScrollListener(listener);
        grid_poi.setOnScrollListener(listener);

        setting.setOnClickListener(this);
        // The map view is also clickable; the same onClick handles it, but its id has no case
        // there, so it falls into default.
        mapView.setOnClickListener(this);
    }

    /*渐变显示标题栏*/
    public void switchBarStatus() {
        // The bar is left alone while it is disabled, for example while the full-screen avatar is
        // shown.
        if (!enableSetStatusBar)return;
        if (null != mapView) {
            int[] location = new int[2];
            mapView.getLocationOnScreen(location);
            // With a map height of 400 px, a top at -500 gives -100, so the map is fully off
            // screen and the bar is made opaque; this is skipped when the activity's bar alpha is
            // already 1.
            if (location[1] + mapView.getLayoutParams().height < 0) {
                if (((BaseActivity) getActivity()).getStatuBarAlpha() != 1) {
                    title_user_center.getTextTitle().setAlpha(1);
                    title_user_center.setIconFilterColor(getContext().getResources().getColor(R.color.white));
                    setting.setAlpha(1f);
                    setting.setColorFilter(getContext().getResources().getColor(R.color.white));
                    CommonUtils.setStatusBarTextColor(getActivity(), 2);
                    ((BaseActivity) getActivity()).setStatusBarAlpha(1);
                }
            } else {

                int visiableHeight = location[1] + mapView.getLayoutParams().height;
                // With a 400 px map whose top is at -100, the visible height is 300 and alpha is 1
                // - 300/400 = 0.25; a top at -300 gives alpha 0.75; a top at 0 or below the screen
                // top gives alpha 0 or less.
                float alpha = 1f - (float) visiableHeight / mapView.getLayoutParams().height;

                // With the map fully visible, the title text is hidden while the icons stay fully
                // drawn in the dark theme colors.
                if (alpha <= 0) {
                    alpha = 0;
                    title_user_center.setIconFilterColor(getContext().getResources().getColor(R.color.THEME_COLOR_FONT_DARK_GREY));
                    title_user_center.getIcoBack().setAlpha(1f);
                    setting.setAlpha(1f);
                    setting.setColorFilter(getContext().getResources().getColor(R.color.THEME_COLOR));
                    CommonUtils.setStatusBarTextColor(getActivity(), 1);
                } else if (alpha > .5) {
                    title_user_center.setIconFilterColor(getContext().getResources().getColor(R.color.white));
                    title_user_center.getIcoBack().setAlpha(alpha);
                    CommonUtils.setStatusBarTextColor(getActivity(), 2);
                    setting.setAlpha(alpha);
                    setting.setColorFilter(getContext().getResources().getColor(R.color.white));
                } else {
                    title_user_center.getIcoBack().setAlpha(1 - alpha);
                    title_user_center.setIconFilterColor(getContext().getResources().getColor(R.color.THEME_COLOR_FONT_DARK_GREY));
                    setting.setAlpha(1 - alpha);
                    setting.setColorFilter(getContext().getResources().getColor(R.color.THEME_COLOR));
                    CommonUtils.setStatusBarTextColor(getActivity(), 1);
                }
                // The title text and the activity's status bar share the same alpha in both of the
                // last two branches.
                title_user_center.getTextTitle().setAlpha(alpha);
                ((BaseActivity) getActivity()).setStatusBarAlpha(alpha);
            }
        }
    }


    /**
     * 用户信息接口
     */
    public void geneUserInfo() {

        // beforeLoad has an empty body, so the visible effect here is the post counter's spinner.
        beforeLoad();
        text_num_post.setVisibility(View.INVISIBLE);
        progress_post.setVisibility(View.VISIBLE);

        // The page number is sent with the user-info request too, so it uses whatever page the
        // lists are on.
        WebAPI.userInfoNew(userId, nick, page, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                UserInfoResult result = JsonParser.getInstance().fromJson(responseBody, UserInfoResult.class);
                //数据校验
                if (processSimpleResult(result, getActivity()) && avatar != null && text_nick != null && title_user_center != null &&
                        title_user_center != null && btn_message != null && field_edit != null && description != null &&
                        followInfo != null && text_num_post != null && text_num_poi != null && text_num_like != null &&
                        text_num_poi != null && result.getData() != null) {

                    User dataEntity = result.getData().getUserInfo();
                    // The server's id replaces the argument, which matters when the page was
                    // opened by nick or without a userId.
                    userId = dataEntity.getUser_id();
                    user = dataEntity;

                    avatarUrl = dataEntity.getAvatar();
                    // Unless the avatar type is "1", the kept URL is cut at its last slash, so
                    // "a/b/c" becomes "a/b". This trimmed value is the fallback for the large
                    // avatar view.
                    if ( ! "1".equals(dataEntity.getAvatarType())) {
                        if (Detect.isValid(avatarUrl)) {
                            if (avatarUrl.contains("/")) {
                                avatarUrl = avatarUrl.substring(0, avatarUrl.lastIndexOf("/"));
                            }
                        }
                    }
                    //头像
                    if (Detect.isValid(dataEntity.getAvatar())) {
                        ImageUtils.loadImg(dataEntity.getAvatar(), avatar, getResources().getDimensionPixelOffset(R.dimen.avatar_usercenter));
                        text_auto_user.setVisibility(View.GONE);
                        avatar.setVisibility(View.VISIBLE);
                    } else {
                        text_auto_user.setVisibility(View.VISIBLE);
                        avatar.setVisibility(View.GONE);
                        // With no avatar, a round colored badge is shown instead. Its color is
                        // derived from userId, and its text is the first character of the trimmed
                        // nick when the nick is valid.
                        GradientDrawable p = (GradientDrawable) text_auto_user.getBackground();
                        p.setColor(ColorUtil.getColor(userId));
                        if (Detect.isValid(user.getNick())) {
                            text_auto_user.setText(user.getNick().trim().substring(0, 1));
                        }
                    }
                    ///用户名等
                    text_nick.setText(dataEntity.getNick());

                    // Other users get their nick as the title, the follow and chat buttons, and
                    // the follow state stored in field_edit's tag for onClick to toggle.
                    if (!LoginManager.getInstance().isCurrentUser(dataEntity.getUser_id())) {
                        title_user_center.setTitle(dataEntity.getNick());
                        field_other.setVisibility(View.VISIBLE);
                        btn_message.setVisibility(View.VISIBLE);
                        // onClick reads this tag as an Integer follow state and rewrites it after
                        // each toggle.
                        field_edit.setTag(dataEntity.getFollowType());
                        setFollowBtnStatus(dataEntity.getFollowType());
                    } else {
                        //缓存自己的头像url
                        if (Detect.isValid(dataEntity.getAvatar()) && !dataEntity.getAvatar().equals(LoginManager
                                .getInstance().getAvatar())) {
                            LoginManager.getInstance().saveAvatar(dataEntity.getAvatar());
                        }
                        text_edit.setText(getString(R.string.text_edit_personal_data));
                        // For the own page, the same button opens the profile editor instead of
                        // toggling follow.
                        field_edit.setTag(dataEntity.getFollowType());
                    }

                    //个性签名
                    if (Detect.isValid(dataEntity.getDescription())) {
                        description.setText(dataEntity.getDescription());
                        description.setVisibility(View.VISIBLE);
                    } else {
                        description.setVisibility(View.GONE);
                    }

                    //关注关注我的人
                    followInfo.setText(TextUtil.generateFollowText(result.getData().getUserInfo(), dataEntity.getFollowed_num(), dataEntity.getFollower_num(), getActivity()));

                    //动态、地点、喜欢的数目区域
                    //每个区域都有单独的加载进度,到最后结束时统一判断各个区域完成情况替换默认的Loading 页面
                    text_num_post.setText("" + dataEntity.getPost_num());
                    text_num_poi.setText("" + dataEntity.getPoiNum());
                    text_num_like.setText("" + dataEntity.getLikeNum());
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and failure alike, so the flag clears and the
                // spinner hides either way.
                isUserRefresh = false;
                if (null != text_num_post && null != progress_post) {
                    text_num_post.setVisibility(View.VISIBLE);
                    progress_post.setVisibility(View.INVISIBLE);
                }
                afterLoad();
            }
        });
    }

    /**
     * 用户post接口
     */
    public void genePostInfo() {
        // The page and refresh flag are captured when the request starts, because onFinish resets
        // the flag and later calls can change both before this reply arrives.
        final int requestedPage = page;
        final boolean refresh = isPostRefresh;
        WebAPI.userPosts(userId, nick, orderType, page, new PlaceAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                UserPostsResult result = JsonParser.getInstance().fromJson(responseBody, UserPostsResult.class);
                if (processSimpleResult(result, getActivity()) && avatar != null && text_nick != null && title_user_center != null &&
                        title_user_center != null && btn_message != null && field_edit != null && description != null &&
                        followInfo != null && text_num_post != null && text_num_poi != null && text_num_like != null &&
                        text_num_poi != null && result.getData() != null) {
                    final List<Post> items = result.getData().getUserPosts();
                    // Posts are applied only while the posts tab is active; a reply arriving after
                    // switching tabs is dropped.
                    if(gridType == 1){
                        // A refresh clears the list only when the reply succeeds, so a failed
                        // refresh keeps the old rows.
                        if(refresh){
                            postItems.clear();
                        }
                        if(Detect.isValid(items)){
                            int size = items.size();
                            // If the current year is Y, a post from Y is added directly, and a
                            // later post from Y-1 is preceded by a divider Post for Y-1 that
                            // becomes the new minYear. A year of 0 or less never adds a divider.
                            if(minYear <= 0){
                                minYear = Calendar.getInstance().get(Calendar.YEAR);
                            }
                            for(int i = 0 ; i < size ; i++){
                                Post post = items.get(i);
                                post.setOrderType(orderType);
                                if(post.getYear() != minYear && post.getYear() > 0){
                                    //不为同一年 出现分割条
                                    postItems.add(new Post(post.getYear()));
                                    minYear = post.getYear();
                                }
                                postItems.add(post);
                            }
                        }
                    }
                } else {
                    // A rejected reply is treated like a failed request, so the page counter goes
                    // back to the last page that loaded.
                    rollbackPage(requestedPage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                rollbackPage(requestedPage);
            }

            @Override
            public void onFinish() {
                isPostRefresh = false;
                afterLoad();
            }
        });
    }


     /**
     * 获取用户点赞的所有帖子接口
     */
    public void geneLikeInfo() {
        beforeLoad();
        text_num_like.setVisibility(View.INVISIBLE);
        progress_like.setVisibility(View.VISIBLE);
        //动态数据获取(点赞帖子接口)
        final int requestedPage = page;
        final boolean refresh = isLikeRefresh;
        WebAPI.likedphotos(userId, page, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SimplePostListResult result = JsonParser.getInstance().fromJson(responseBody, SimplePostListResult.class);
                // Liked posts are stored whatever tab is active, unlike the post reply; a refresh
                // clears them only on success.
                if (processSimpleResult(result, getActivity())) {
                    final List<SimplePost> items = result.getData().getPostList();
                    if (likeItems != null) {
                        if (refresh) {
                            likeItems.clear();
                        }
                        if (Detect.isValid(items)) {
                            likeItems.addAll(items);
                        }
                    }
                } else {
                    rollbackPage(requestedPage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                rollbackPage(requestedPage);
            }

            @Override
            public void onFinish() {
                isLikeRefresh = false;
                if(null != text_num_like && null != progress_like) {
                    text_num_like.setVisibility(View.VISIBLE);
                    progress_like.setVisibility(View.INVISIBLE);
                }
                afterLoad();
            }
        });
    }



    /**
     * Moves the camera to the busiest group of places and then draws one marker for each place in
     * the given list, using the flag icon CommonUtils picks for that place.
     */
    public void setUpMarker(List<Poi> items) {

        if (null != map) {
            // CommonUtils groups the places into a map; the key whose group is largest becomes the
            // camera target.
            Map<Poi, List<Poi>> pois = CommonUtils.calcVisibleRegion(map, items);

            if (pois != null) {
                map.clear();
                Poi targetPoi = null;
                int maxPoiNum = 0;
                // Only a strictly larger group replaces the current target, so on a tie the first
                // key in iteration order wins.
                for (Poi key : pois.keySet()) {
                    if (pois.get(key).size() > maxPoiNum) {
                        maxPoiNum = pois.get(key).size();
                        targetPoi = key;
                    }
                }
                // If no group is found, the camera stays where it was, at the default position on
                // first load.
                if (targetPoi != null) {
                    //移动至地点最多的区域
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetPoi.getLatLng(), getResources().getInteger(R.integer.zoom_usercenter), 0, 0)));
                }
            }

            //清除之前所有的标志
            map.clear();
            //地点列表画标志点
            for (int i = 0; i < items.size(); i++) {
                Poi poi = items.get(i);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(CommonUtils.getFlagResource(poi))).position(poi.getLatLng());
                map.addMarker(markerOptions);
            }
        }
    }

    public void genePoiInfo() {
        beforeLoad();
        // The place counter's spinner is shown only for refreshes; the first load on creation
        // leaves the counter as it is.
        if(isPoiRefresh){
            text_num_poi.setVisibility(View.INVISIBLE);
            progress_poi.setVisibility(View.VISIBLE);
        }
        final boolean refresh = isPoiRefresh;
        // With request A numbered 1 and request B numbered 2, A's late reply sees 1 != 2 and is
        // ignored, so only B's data is shown.
        final int seq = ++poiSeq;
        //接口访问
        WebAPI.userPois(userId, nick, new PlaceAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                PoiListResult result = JsonParser.getInstance().fromJson(responseBody, PoiListResult.class);
                // A stale reply is skipped, but its onFinish still runs and clears isPoiRefresh.
                if (seq == poiSeq && processSimpleResult(result, getActivity())) {
                    //Poi数据处理
                    if (poiItems != null) {
                        final List<Poi> items = result.getData();
                        // The poi request takes no page, so only the latest request's reply is
                        // kept. Without a refresh it is appended to the items already in the list.
                        if(refresh){
                            poiItems.clear();
                        }
                        if (Detect.isValid(items)) {
                            poiItems.addAll(items);
                            setUpMarker(items);
                        }
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }


            @Override
            public void onFinish() {
                // The flag is cleared even for stale or failed replies, so afterLoad is not
                // blocked by them.
                isPoiRefresh = false;
                if(null != text_num_poi && null != progress_poi){
                    text_num_poi.setVisibility(View.VISIBLE);
                    progress_poi.setVisibility(View.INVISIBLE);
                }
                afterLoad();
            }
        });
    }


    /**
     * A no-op hook that each loader calls before it starts.
     */
    public void beforeLoad() {
    }

    /**
     * Runs when a request finishes. Only once every section has finished, it completes whichever
     * refresh, footer first, is in state 4 on each visible pull view and notifies that grid's
     * adapter. List changes made in onSuccess therefore show up at this point.
     */
    public void afterLoad() {
        //虽然pull view 的显示 有可能只是操作了3个中的一个 但是这三个用户数据时存在关联的 所以 要一同刷新
        if(!isPoiRefresh && !isPostRefresh && !isLikeRefresh && !isUserRefresh){
            if (mPullToRefreshViewPost != null && mPullToRefreshViewPost.isShown()) {
                // Footer completion is checked first; the header is completed only when the footer
                // is not in that state.
                if (mPullToRefreshViewPost.getmFooterState() == 4) {
                    mPullToRefreshViewPost.onFooterRefreshComplete();
                } else if(mPullToRefreshViewPost.getmHeaderState() == 4){
                    mPullToRefreshViewPost.onHeaderRefreshComplete();
                }
                // The grid's adapter is notified through getOriginalAdapter, the adapter passed to
                // setAdapter.
                if(grid_my_post!=null && grid_my_post.getOriginalAdapter() != null){
                    ((BaseAdapter)grid_my_post.getOriginalAdapter()).notifyDataSetChanged();
                }

            }
            if (mPullToRefreshViewLike != null && mPullToRefreshViewLike.isShown()) {
                if (mPullToRefreshViewLike.getmFooterState() == 4) {
                    mPullToRefreshViewLike.onFooterRefreshComplete();
                } else if(mPullToRefreshViewLike.getmHeaderState() == 4){
                    mPullToRefreshViewLike.onHeaderRefreshComplete();
                }
                if(grid_like_post!=null && grid_like_post.getOriginalAdapter() != null){
                    ((BaseAdapter)grid_like_post.getOriginalAdapter()).notifyDataSetChanged();
                }
            }

            if (mPullToRefreshViewPoi != null && mPullToRefreshViewPoi.isShown()) {
                if (mPullToRefreshViewPoi.getmFooterState() == 4) {
                    mPullToRefreshViewPoi.onFooterRefreshComplete();
                } else if(mPullToRefreshViewPoi.getmHeaderState() == 4){
                    mPullToRefreshViewPoi.onHeaderRefreshComplete();
                }
                if(grid_poi!=null && grid_poi.getOriginalAdapter() != null){
                    ((BaseAdapter)grid_poi.getOriginalAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void adapterViewClick(View v) {

        // Row buttons from the adapters call back here; each button's tag carries the data its
        // case needs.
        switch (v.getId()) {
            case R.id.img_poipostphoto:
                // For place rows the tag is the row index into poiItems.
                Poi poi = poiItems.get((Integer) v.getTag());
                IntentConst.startPoiDetail(getActivity(), poi, userId);
                break;
            case R.id.likeBtn:
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) v.getTag();
                ViewHolder viewHolder = (ViewHolder) map.get("holder");
                Post dataEntity       = postItems.get((Integer) map.get("position"));
                String likeFlag       = (String) map.get("isLiked");
                // The label text decides the direction. Liking updates the post locally first,
                // with the icon, flag, count and the current user at the front of the like list,
                // then fires the request without waiting for its reply.
                if (likeFlag.equals(context.getString(R.string.btn_like))) {
                    ((ImageView) v).setImageResource(R.drawable.ico_love_red_s);
                    map.put("isLiked", context.getString(R.string.btn_isliked));
                    dataEntity.setIsliked(1);
                    dataEntity.setLike_num(dataEntity.getLike_num() + 1);

                    User user = new User(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getNick(), LoginManager.getInstance().getAvatar());
                    dataEntity.getLikeUserList().add(0, user);

                    ((TimeLinePostAdapter)postAdapter).initLikeField(dataEntity, viewHolder);
                    WebAPI.like(dataEntity.getPost_id(), new PlaceAsyncHttpResponseHandler(false));
                } else {
                    // Unliking needs a non-empty like list. Only the first entry matching the
                    // current user is removed and counted down, and with an empty list nothing
                    // changes.
                    if (Detect.isValid(dataEntity.getLikeUserList())) {
                        Iterator<User> iterator = dataEntity.getLikeUserList().iterator();
                        while (iterator.hasNext()) {
                            User user = iterator.next();
                            if (LoginManager.getInstance().isCurrentUser(user.getUser_id())) {
                                iterator.remove();
                                dataEntity.setLike_num(dataEntity.getLike_num() - 1);
                                break;
                            }
                        }
                        ((ImageView) v).setImageResource(R.drawable.ico_love_s);
                        map.put("isLiked", context.getString(R.string.btn_like));
                        dataEntity.setIsliked(0);
                        ((TimeLinePostAdapter)postAdapter).initLikeField(dataEntity, viewHolder);
                        WebAPI.unlike(dataEntity.getPost_id(), new PlaceAsyncHttpResponseHandler(false));
                    }
                }
                break;
            case R.id.commentBtn:
                @SuppressWarnings("unchecked")
                Map<String, Object> commentMap = (Map<String, Object>) v.getTag();
                IntentConst.startComment(context, (Long) commentMap.get("postId"), (String) commentMap.get("postUser"), (Integer) commentMap.get("commentNum"));
                break;
            case R.id.moreBtn:
                postUtil.showActionSheet((Post)v.getTag());
                break;
            case R.id.video_thumb:
                Post item = (Post) v.getTag();
                // A post of classify 1 that is not VR opens its photos directly; anything else
                // opens the post viewer at that post's index, found the same way as for grid taps.
                if(item != null && item.getPostClassify()== 1 && ! item.isVr()){
                    IntentConst.startUrlPhotoView(context,item.getPhotoListV2(),0, item.getSuffix(), item.getNick());
                }else{
                    //跳转某个post
                    if (null == user || !isAdded() || postItems == null || item.getPost_id()<=0)
                        return;
                    String title = String.format(getString(R.string.title_posted), user.getNick());
                    long[] ids = CommonUtils.getPostIds(postItems);
                    int choosePosition = 0;
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == item.getPost_id()) {
                            choosePosition = i;
                            break;
                        }
                    }
                    IntentConst.startPostView(getActivity(), title, ids, choosePosition);
                }
                break;
        }
    }

    /**
     * Switches to the posts tab and reloads its first page. It is also used by both sort buttons
     * and by doRefresh, so each of them starts over from page 1.
     */
    public void postClick() {
        // 切换切换标记条的位置（作为动画展示，和切换list数据的逻辑无关）
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) color_bar.getLayoutParams();
        layoutParams.setMargins(0, 0, CommonUtils.getDisplayMetrics().widthPixels * 2 / 3, 0);
        color_bar.setLayoutParams(layoutParams);

        //字体颜色改变
        text_post.setTextColor(getResources().getColor(color_selectedTab));
        text_like.setTextColor(getResources().getColor(color_unSelectedTab));
        text_poi.setTextColor(getResources().getColor(color_unSelectedTab));
        orderbyLayout.setVisibility(View.VISIBLE);
        // headView has a single parent, so it is removed from this grid and from the container it
        // sits in now before being added back here.
        grid_my_post.removeHeaderView(headView);
        ((ViewGroup)headView.getParent()).removeAllViews();
        grid_my_post.addHeaderView(headView);
        //加载动态
        mPullToRefreshViewLike.setVisibility(View.GONE);
        mPullToRefreshViewPoi.setVisibility(View.GONE);
        mPullToRefreshViewPost.setVisibility(View.VISIBLE);

        gridType = 1;
        // Resetting page and minYear together with isPostRefresh makes the next reply replace the
        // list with dividers counted from the current year.
        page = 1;
        minYear = Calendar.getInstance().get(Calendar.YEAR);

        isPostRefresh = true;
        // The adapter is set again after the header is added, in the same order as in initUI.
        grid_my_post.setAdapter(postAdapter);

        genePostInfo();
    }

    public void poiClick() {
        // 切换标记条的位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) color_bar.getLayoutParams();
        // Equal left and right margins of one third of the width put the bar under the middle tab;
        // with 1080 px both margins are 360 px.
        int margin = CommonUtils.getDisplayMetrics().widthPixels / 3;
        layoutParams.setMargins(margin, 0, margin, 0);
        color_bar.setLayoutParams(layoutParams);

        //字体颜色改变
        text_poi.setTextColor(getResources().getColor(color_selectedTab));
        text_like.setTextColor(getResources().getColor(color_unSelectedTab));
        text_post.setTextColor(getResources().getColor(color_unSelectedTab));

        orderbyLayout.setVisibility(View.GONE);
        grid_poi.removeHeaderView(headView);
        ((ViewGroup)headView.getParent()).removeAllViews();
        grid_poi.addHeaderView(headView);
        mPullToRefreshViewPoi.setVisibility(View.VISIBLE);
        mPullToRefreshViewLike.setVisibility(View.GONE);
        mPullToRefreshViewPost.setVisibility(View.GONE);

        gridType = 2;
        //加载地点信息
        isPoiRefresh = true;
        if(poiAdapter == null){
            poiAdapter = new PoiAdapter(getActivity(), poiItems, this);
        }
        grid_poi.setAdapter(poiAdapter);

        // The count shown in the header is compared with the places already loaded. If the text is
        // not a number it counts as 0.
        int num_poi = 0;
        if(Detect.isValid(text_num_poi.getText().toString())) {
            try {
                num_poi = Integer.parseInt(text_num_poi.getText().toString());
            } catch (NumberFormatException e) {
            }
        }

        // With, for example, "5" shown and 5 places in the list, no request is made and the
        // loading state is closed at once; an empty list always reloads.
        if(Detect.isValid(poiItems) && (num_poi == poiItems.size())){
            isPoiRefresh = false;
            afterLoad();
        }else{
            genePoiInfo();
        }
    }

    public void likeClick() {
        // 切换标记条的位置
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) color_bar.getLayoutParams();
        int margin = CommonUtils.getDisplayMetrics().widthPixels / 3;
        // A left margin of two thirds of the width puts the bar under the right tab.
        layoutParams.setMargins(margin * 2, 0, 0, 0);
        color_bar.setLayoutParams(layoutParams);

        //字体颜色改变
        text_like.setTextColor(getResources().getColor(color_selectedTab));
        text_poi.setTextColor(getResources().getColor(color_unSelectedTab));
        text_post.setTextColor(getResources().getColor(color_unSelectedTab));

        orderbyLayout.setVisibility(View.GONE);
        grid_like_post.removeHeaderView(headView);
        ((ViewGroup)headView.getParent()).removeAllViews();
        grid_like_post.addHeaderView(headView);
        mPullToRefreshViewPost.setVisibility(View.GONE);
        mPullToRefreshViewPoi.setVisibility(View.GONE);
        mPullToRefreshViewLike.setVisibility(View.VISIBLE);

        gridType = 3;
        page = 1;
        // Likes always reload from page 1 with the list cleared when the reply arrives.
        isLikeRefresh = true;
        grid_like_post.setAdapter(likePostAdapter);
        geneLikeInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_all:
                if(user != null){
                    IntentConst.startDashboard(getActivity(), user);
                }
                break;
            case R.id.usercenter_setting://启动活动跳转至设置活动
                Intent intent = new Intent(getActivity(), UserCenterSettingActivity.class);
                // The settings screen is started for a result, but onActivityResult ignores every
                // result.
                startActivityForResult(intent, 10001);
                break;
            case R.id.text_auto_user:
                // Outside HomeActivity this case has no break, so control continues into the
                // img_full_avatar case below.
                if (getActivity() instanceof HomeActivity) {
                    IntentConst.startEditUserInfo(getActivity());
                    break;
                }
            case R.id.img_full_avatar:
                // Tapping the full-size avatar animates it back to the small avatar's position,
                // then clearFullWindow hides it and restores the window.
                img_full_avatar.animaTo(img_trans.getInfoForUsercenter(), new Runnable() {

                    @Override
                    public void run() {
                        clearFullWindow();
                    }
                });
                break;
            case R.id.usercenter_avatar:
                if (getActivity() instanceof HomeActivity) {
                    IntentConst.startEditUserInfo(getActivity());
                } else {
                    if (userId > 0) {
                        //获取头像原图
                        WebAPI.avatar(userId, new PlaceAsyncHttpResponseHandler(false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                AvatarResult result = JsonParser.getInstance().fromJson(responseBody, AvatarResult.class);
                                if (processSimpleResult(result, getActivity())) {
                                    if (Detect.isValid(result.data.getAvatarLarge())) {
                                        loadAvatarLarge(result.data.getAvatarLarge());
                                    } else {
                                        loadAvatarLarge(avatarUrl);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                loadAvatarLarge(avatarUrl);
                            }
                        });
                    }
                }
                break;
            case R.id.field_edit:
                if (user != null) {
                    if (!LoginManager.getInstance().isCurrentUser(user.getUser_id())) {
                        //关注/取消关注
                        if ((Integer)v.getTag() == 1) {
                            WebAPI.follow(userId, new PlaceAsyncHttpResponseHandler(false));
                            setFollowBtnStatus(2);
                            v.setTag(2);
                            user.setFollower_num(user.getFollower_num() + 1);

                        } else {
                            WebAPI.unfollow(userId, new PlaceAsyncHttpResponseHandler(false));
                            setFollowBtnStatus(1);
                            v.setTag(1);
                            user.setFollower_num(user.getFollower_num() - 1);

                        }
                        // The follow text is rebuilt from the locally adjusted counts in user.
                        followInfo.setText(TextUtil.generateFollowText(user, user.getFollowed_num(), user.getFollower_num(), getActivity()));
                    } else {
                        IntentConst.startEditUserInfo(getActivity());
                    }
                }
                break;
            case R.id.field_chat:
                if (user != null && !LoginManager.getInstance().isCurrentUser(user.getUser_id())) {
                    IntentConst.startChat(getActivity(), user, true);
                }
                break;
            case R.id.usercenter_post:
                // Tapping the tab that is already active does nothing, so no reload is started.
                if (gridType != 1) {
                    postClick();
                }
                break;
            case R.id.usercenter_poi:
                if (gridType != 2) {
                    poiClick();
                }
                break;
            case R.id.usercenter_like:
                if (gridType != 3) {
                    likeClick();
                }
                break;
            case R.id.text_orderby_take_time:
                // Each sort button acts only when it is not the current order, then reloads
                // through postClick so the list restarts at page 1.
                if(orderType == 1){
                    orderType = 2;
                    text_orderby_take_time.setTextColor(getResources().getColor(R.color.THEME_COLOR_FONT_BLACK));
                    text_orderby_post_time.setTextColor(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
                    postClick();
                }
                break;
            case R.id.text_orderby_post_time:
                if(orderType == 2){
                    orderType = 1;
                    text_orderby_post_time.setTextColor(getResources().getColor(R.color.THEME_COLOR_FONT_BLACK));
                    text_orderby_take_time.setTextColor(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
                    postClick();
                }
                break;
            default:
                break;
        }
    }

    private void loadAvatarLarge(String avatarUrl) {
        // Nothing is loaded after detach or without a valid URL. The full-screen view opens only
        // when the image loads; on error nothing happens.
        if (Detect.isValid(avatarUrl) && isAdded()){
            ImageUtils.loadImg(avatarUrl, img_full_avatar, getResources()
                            .getInteger(R.integer.default_photo_view),
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Full screen is entered before the view appears, so the title bar
                            // logic stays off while the avatar is shown.
                            setupFullWindow();
                            if (null != img_full_avatar && null != img_trans) {
                                img_full_avatar.setVisibility(View.VISIBLE);
                                img_full_avatar.animaFrom(img_trans.getInfoForUsercenter());
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void setupFullWindow() {
        // switchBarStatus is disabled so scroll callbacks do not bring the bar back while in full
        // screen.
        if (isAdded() && getActivity() != null) {
            enableSetStatusBar = false;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((BaseActivity) getActivity()).setStatusBarAlpha(0f);
        }
    }

    private  void clearFullWindow(){
        // The flag is turned back on before switchBarStatus runs, so the bar is recomputed for the
        // current scroll position.
        enableSetStatusBar = true;
        switchBarStatus();
        img_full_avatar.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean onKeyDown(int keyCode) {
        // The back key is consumed only while the full-size avatar is visible; it then closes it
        // with the same animation as a tap. Otherwise it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && img_full_avatar.getVisibility() == View.VISIBLE) {
            img_full_avatar.animaTo(img_trans.getInfoForUsercenter(), new Runnable() {
                @Override
                public void run() {
                    clearFullWindow();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /* 设置关注状态 */
    public void setFollowBtnStatus(int followStatus){
    	//关注状态：1未关注；2已关注；3互相关注
    	if(1 == followStatus){
    		text_edit.setText(getString(R.string.btn_follow));

            //关注按钮左侧图标
            text_edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow,0,0,0);
            text_edit.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.default_drawable_padding)/2);

            field_edit.setBackgroundResource(R.drawable.bg_rect_solid_theme);
    	}else{

    		text_edit.setText(getString(R.string.btn_followed));
    		// For state 3 the followed text is replaced by the mutual-follow text; any state other
    		// than 1 takes this branch.
    		if (3 == followStatus){
    			text_edit.setText(getString(R.string.btn_followeach));
    		}
    		text_edit.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    		field_edit.setBackgroundResource(R.drawable.bg_rect_solid_theme_button);
    	}
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        doRefresh();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request; rollbackPage undoes it if the post or like
        // request fails.
        page++;
        if (gridType == 1) {
            genePostInfo();
        } else if (gridType == 2) {
            // The place request takes no page, so a footer pull on the place tab reloads the whole
            // list with a refresh.
            isPoiRefresh = true;
            genePoiInfo();
        } else if (gridType == 3) {
            geneLikeInfo();
        }
    }

    private void rollbackPage(int requestedPage) {
        // Only the latest request can step back. With page 3 requested and failed, page becomes 2.
        // If postClick already reset page to 1, the values differ and nothing changes. A failed
        // page 1 is never rolled back.
        if (requestedPage > 1 && page == requestedPage) {
            page = requestedPage - 1;
        }
    }

    public void doRefresh() {
        // A refresh is ignored while any section is still loading.
        if(!isPoiRefresh && !isPostRefresh && !isLikeRefresh && !isUserRefresh){
            if (gridType == 1) {
                geneUserInfo();
                // postClick handles the reset and reload for the post tab; geneUserInfo refreshes
                // the header counts alongside.
                postClick();
            } else if (gridType == 2) {
                isPoiRefresh = true;
                geneUserInfo();
                // The place adapter is set again before reloading so the grid is rebound to
                // poiItems.
                grid_poi.setAdapter(poiAdapter);
                genePoiInfo();
            } else if (gridType == 3) {
                geneUserInfo();
                likeClick();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view must get onDestroy itself; the references below are then released.
        if (null != mapView) {
            mapView.onDestroy();
        }
        grid_my_post = null;

        if (mPullToRefreshViewPost != null) {
            mPullToRefreshViewPost.setOnFooterRefreshListener(null);
            mPullToRefreshViewPost.setOnHeaderRefreshListener(null);
            mPullToRefreshViewPost = null;
        }

        grid_like_post = null;
        if (mPullToRefreshViewLike != null) {
            mPullToRefreshViewLike.setOnFooterRefreshListener(null);
            mPullToRefreshViewLike.setOnHeaderRefreshListener(null);
            mPullToRefreshViewLike = null;
        }

        grid_poi = null;
        if (mPullToRefreshViewPoi != null) {
            mPullToRefreshViewPoi.setOnFooterRefreshListener(null);
            mPullToRefreshViewPoi.setOnHeaderRefreshListener(null);
            mPullToRefreshViewPoi = null;
        }
        gc(title_user_center);
        title_user_center = null;
        field_other = null;
        likePostAdapter = null;
        poiAdapter = null;
        if (null != poiItems) {
            postItems.clear();
            postItems = null;
        }

        if (null != likeItems) {
            likeItems.clear();
            likeItems = null;
        }
        if (null != poiItems) {
            poiItems.clear();
            poiItems = null;
        }

        headView = null;
        if(null != avatar){
            avatar.setImageDrawable(null);
        }
        img_full_avatar = null;
        img_trans = null;

        field_edit = null;
        text_edit = null;
        field_chat = null;
        btn_message = null;
        text_nick = null;
        description = null;
        followInfo = null;

        text_num_like = null;    // 赞的数目区域
        text_num_post = null;    // Post数目区域
        text_num_poi = null;     // poi数目区域
        progress_like = null;// 加载赞数目区域
        progress_poi = null; // 加载Poi数目区域
        progress_post = null;// 加载Post数目区域

        postLayout = null;    // 动态数量区域
        poiLayout = null;     // 地点数量区域
        likeLayout = null;    // 赞的数量区域
        if(null != setting){
            setting.setImageDrawable(null);
            setting = null;
        }
        user = null;
        postUtil = null;

        if ( null != mHandler) {
            // Pending runnables and messages are removed before the handler is dropped. A later
            // comment event then finds mHandler null and does nothing.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void onEventMainThread(EventRefreshPage event) {
        // Without an application context the fragment unregisters from the bus; the rest of the
        // handler still runs for this event.
        if (getApplicationContext() == null) {
            unregister();
        }
        // Only the event for this fragment's tab position scrolls the visible grid to the top and
        // refreshes.
        if (event.getFirstTabPosition() == tabPosition) {
            if(mPullToRefreshViewLike.isShown()){
                grid_like_post.smoothScrollToPosition(0);
            }else if(mPullToRefreshViewPoi.isShown()){
                grid_poi.smoothScrollToPosition(0);
            }else if(mPullToRefreshViewPost.isShown()){
                grid_my_post.smoothScrollToPosition(0);
            }
            doRefresh();
        }
    }

    public void onEventMainThread(EventUserCenterStatusBar event){
        // The status bar flag is only taken from the event when hosted in HomeActivity.
        if(getActivity() instanceof HomeActivity){
            enableSetStatusBar = event.status;
        }
    }

    public void onEventMainThread(EventUpdatePersonalData event){
        // Only the signed-in user's own page reloads on a profile change. Three flags are set so
        // afterLoad waits for all three replies, and the post and place replies replace their
        // lists.
        if(user != null && LoginManager.getInstance().isCurrentUser(user.getUser_id())){
            isPostRefresh = true;
            isUserRefresh = true;
            isPoiRefresh = true;
            geneUserInfo();
            genePostInfo();
            genePoiInfo();
        }
    }

    public void setEnableSetStatusBar(boolean enableSetStatusBar) {
        this.enableSetStatusBar = enableSetStatusBar;
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        setReportTag(6314);
        if (null != mapView) {
            mapView.onResume();
            switchBarStatus();
        }
    }

    //点击地图,启动用户主页
    public void clickMap() {
        // Map and marker taps do nothing until user info has loaded.
        if (user != null) {
            IntentConst.startDashboard(getActivity(), user);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        clickMap();
        // Returning true marks the marker click as handled.
        return true;
    }

    public void onEventMainThread(EventEditPostSuccess eventEditPostSuccess) {
        // Edits are applied only on the signed-in user's own page and only when posts are loaded.
        if (user == null || !LoginManager.getInstance().isCurrentUser(user.getUser_id()) || eventEditPostSuccess.post == null || !Detect.isValid(postItems))
            return;

        for (int i = 0; i < postItems.size(); i++) {
            final Post oldPost = postItems.get(i);
            // Only the first post with the edited id is updated; the break after the request stops
            // the search.
            if (oldPost.getPost_id() == eventEditPostSuccess.post.getPost_id()) {
                WebAPI.postDetail(eventEditPostSuccess.post.getPost_id(), new PlaceAsyncHttpResponseHandler(false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        PostResult item = JsonParser.getInstance().fromJson(responseBody, PostResult.class);
                        if (processSimpleResult(item, getActivity())) {
                            Post post = item.getData();
                            int index = postItems.indexOf(oldPost);
                            if (post != null && index >= 0) {
                                post.setOrderType(orderType);
                                // The old post is swapped for the fresh detail at its index when
                                // the response arrives, so a refresh in between changes no other row.
                                postItems.remove(index);
                                postItems.add(index, post);
                                postAdapter.notifyDataSetChanged();
                                // If the edit changed the post's flag or location, the places are
                                // reloaded too, because the map markers and place list come from
                                // that data.
                                if (oldPost.getFlag() != post.getFlag() || !StringUtil.null2String(oldPost.getLocation()).equals(StringUtil.null2String(post.getLocation()))) {
                                    isPoiRefresh = true;
                                    genePoiInfo();
                                }
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onPostDelete(Post post) {

        // The deletion is ignored after detach, when the lists and adapter may already be
        // released.
        if( !isAdded() ){
            return;
        }
        if(null != postItems){
            postItems.remove(post);
        }
        if( null != postAdapter ) {
            postAdapter.notifyDataSetChanged();
        }
        CommonUtils.makeText(getString(R.string.INFO_DELETE_SUCCESS));
        // Posts EventUpdatePersonalData; this fragment's handler for that event reloads counts,
        // posts and places on the own page.
        EventBus.getDefault().post(new EventUpdatePersonalData());
    }

    public void onEventBackgroundThread(final EventCommentChanged eventCommentChanged) {
        if (getApplicationContext() == null) {
            unregister();
        }
        // The handler field is read once into a local, because onDestroy can set it to null on the
        // main thread while this runs on a background thread.
        final Handler handler = mHandler;
        if (eventCommentChanged != null && handler != null) {
            // The update is handed to the main thread through mHandler, where postItems is
            // cleared and refilled, so the list is only read and changed on that thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || postItems == null) return;
                    for (Post post : postItems) {
                        if (post.getPost_id() == eventCommentChanged.getPostId()) {
                            post.setMore_comments(eventCommentChanged.getMore_comments());
                            post.setComment_list(eventCommentChanged.getCommentList());
                            post.setComment_num(eventCommentChanged.getCommentNum());
                            // Only the first matching post is updated.
                            if (null != postAdapter) {
                                postAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            });
        }
    }
}
