/*
 * Builds the discover tab: a list header with an auto-scrolling banner pager, a single row of
 * nearby places and a title, above a paged grid of chosen posts. Three loaders (banners,
 * location-based nearby places, chosen posts) start together on create and on pull-down refresh.
 * Each loader clears its own in-flight flag in onFinish and then calls afterLoad, so the shared
 * visibility, adapter and refresh-animation work runs once the last of the three has finished.
 * Pull-up loads only the next page of posts. Banner auto-scroll runs through BannerHandler
 * messages, while the shared counter what holds the pager index to show next.
 */
package com.sellavan.place.ui.discover;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sellavan.place.R;
import com.sellavan.place.adapter.BannerPageAdapter;
import com.sellavan.place.adapter.CellEntityAdapter;
import com.sellavan.place.adapter.CellPoiAdapter;
import com.sellavan.place.adapter.SimplePostAdapter;
import com.sellavan.place.entity.Banner;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.map.MapLocationHandle;
import com.sellavan.place.param.BannerListResult;
import com.sellavan.place.param.DiscoverPostListResult;
import com.sellavan.place.param.NearbyPoiListResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.DecoratorViewPager;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class DiscoverFragment extends TabLazyFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = "DiscoverFragment";
    private View headView;
    private PullToRefreshView mPullToRefreshView;
    private GridViewWithHeaderAndFooter gridView;
    private View field_search, field_subject;
    private DecoratorViewPager viewpage_subject;
    private LinearLayout dotGroup;
    private ImageView[] dotImages;
    private ImageView iv;
    private TextView title_nearby;
    private View nearbyView;
    private GridView nearbyGrid;
    private ImageView img_refresh;
    private int areaItemWidth;

    /**
     * isRefresh makes the next non-empty post result replace the list instead of appending to it,
     * and afterLoad clears it again. The other three flags mark loaders still in flight. They
     * start true, so the first afterLoad calls wait for every initial load.
     */
    private boolean isRefresh = true, isSubjectRefresh = true, isNearbyRefresh = true, isChosenRefresh = true;
    private SimplePostAdapter chosenPostAdapter;
    private TextView text_chosenpost_title;
    private ProgressBar progressBar;
    private BannerPageAdapter bannerPageAdapter;
    private CellEntityAdapter nearbyAdapter;
    private List<Banner> bannerItems = new ArrayList<>();
    /**
     * Pager index the next auto-scroll tick jumps to. onPageSelected overwrites it with the page
     * the user is on, and whatOption advances and wraps it.
     */
    private AtomicInteger what = new AtomicInteger(0);
    private List<Poi> nearbyItems = new ArrayList<Poi>();
    private List<SimplePost> chosenItems = new ArrayList<SimplePost>();
    /**
     * 1-based page of chosen posts most recently requested. Pull-up increments it, while pull-down
     * and the refresh button reset it to 1. geneChosenItems steps it back when a later page fails.
     */
    private int page = 1;
    DisplayMetrics dm = CommonUtils.getDisplayMetrics();
    /**
     * The handler reaches the fragment through a WeakReference, and its message handling stops
     * once that reference is cleared.
     */
    public BannerHandler handler = new BannerHandler(new WeakReference<DiscoverFragment>(this));

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        initUI();
        initEvent();
        geneSubjectItems();
        geneNearbyItems();
        geneChosenItems();
    }

    protected void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        field_search = findViewById(R.id.field_search);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_chosenphotos);
        initHead();
    }

    public void initHead() {
        // Inflated without a parent; it is attached to the post grid as a header further down.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_home_discover, null);
        field_subject = headView.findViewById(R.id.field_subject);
        // Banner area is half the screen width tall, e.g. a 1080 px wide screen gives a 540 px
        // banner.
        field_subject.getLayoutParams().height = dm.widthPixels / 2;// 1:2
        viewpage_subject = (DecoratorViewPager) headView.findViewById(R.id.viewpage_subject);
        viewpage_subject.setNestedpParent((ViewGroup) viewpage_subject.getParent());
        dotGroup = (LinearLayout) headView.findViewById(R.id.dotGroup);
        bannerPageAdapter = new BannerPageAdapter();
        viewpage_subject.setAdapter(bannerPageAdapter);
        areaItemWidth = getResources().getDimensionPixelSize(R.dimen.width_img_area);

        nearbyView = headView.findViewById(R.id.field_nearby);
        // Stays hidden until afterLoad finds at least one nearby place.
        nearbyView.setVisibility(View.GONE);
        nearbyAdapter = new CellPoiAdapter(getActivity(), nearbyItems, areaItemWidth);
        title_nearby = (TextView) nearbyView.findViewById(R.id.cell_grid_title);
        title_nearby.setText(getString(R.string.grid_title_nearby));
        nearbyGrid = (GridView) nearbyView.findViewById(R.id.thumbnailGrid);
        nearbyGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_hot_area));
        // A fully transparent selector, so tapping a nearby cell draws no highlight.
        nearbyGrid.setSelector(new ColorDrawable(0));
        // 标题
        text_chosenpost_title = (TextView) headView.findViewById(R.id.text_chosen_post_title);
        text_chosenpost_title.setText(getString(R.string.grid_title_discover));
        // 刷新按钮
        img_refresh = (ImageView) headView.findViewById(R.id.img_refresh);

        gridView.addHeaderView(headView);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only the first page of posts; isRefresh makes the result replace the
                // current list.
                isChosenRefresh = true;
                isRefresh = true;
                page = 1;
                geneChosenItems();
            }
        });

        viewpage_subject.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // bannerItems is padded with a copy of the last banner in front and the first
                // banner at the end, e.g. [A,B,C] becomes [C,A,B,C,A]. Settling on index 0 jumps
                // to size-2 = 3 (the real C), and passing index 3 jumps to 1 (the real A), so
                // swiping appears to loop.
                if (Detect.isValid(bannerItems) && bannerItems.size() > 1) {
                    if (position == 0 && positionOffsetPixels == 0) {
                        int i = bannerItems.size() - 2;
                        Debug.i("onPageScrolled changed:0->" + i);
                        viewpage_subject.setCurrentItem(i);
                    } else if (position > bannerItems.size() - 2) {
                        Debug.i("onPageScrolled changed:" + position + "->1");
                        viewpage_subject.setCurrentItem(1);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Auto-scroll then continues from the page the user selected.
                what.getAndSet(position);
                Debug.i("onPageSelected:" + position);
                // Converts the padded pager index to a dot index. With 5 padded items, pages 1..3
                // map to dots 0..2 by subtracting 1, page 4 (copy of A) maps to dot 0, and page 0
                // (copy of C) maps to (5-2)-1 = 2. A single banner is unpadded, so its index is
                // used as is.
                if (bannerItems.size() > 1) {
                    if (position == 0) {
                        position = (bannerItems.size() - 2) - 1;
                    } else if (position == bannerItems.size() - 1) {
                        position = 0;
                    } else {
                        position = position - 1;
                    }
                }
                // Leaves the selected dot focused and resets every other dot to normal.
                for (int i = 0; i < dotImages.length; i++) {
                    dotImages[position].setBackgroundResource(R.drawable.dot_focused_banner);
                    if (position != i)
                        dotImages[i].setBackgroundResource(R.drawable.dot_normal_banner);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Going idle schedules the next auto-scroll after 3 s, and dragging sends a stop,
                // which also drops any pending start.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        //停止
                        startBanner();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //拖动，停止
                        stopBanner();
                        break;
                }
            }
        });
    }

    /**
     * Sizes the grid to hold exactly size columns in one row: width = size × (item + margin) −
     * margin. For example, a 100 px item, a 10 px margin and 4 items give 4 × 110 − 10 = 430 px.
     */
    public void initAreaGridView(GridView areaGrid, int size, BaseAdapter adapter) {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.width_img_area);
        int gridviewWidth = (itemWidth + getResources().getDimensionPixelSize(R.dimen.margin_hot_area)) * size - getResources().getDimensionPixelSize(R.dimen.margin_hot_area);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        areaGrid.setLayoutParams(params);
        areaGrid.setColumnWidth(itemWidth);
        areaGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_hot_area));
        areaGrid.setStretchMode(GridView.NO_STRETCH);
        areaGrid.setNumColumns(size);
        areaGrid.setAdapter(adapter);
    }

    protected void initEvent() {
        field_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索页
                IntentConst.startSearch(getActivity());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets the distinct post ids plus the index of the tapped post's id, so
                // it opens on that post. It falls back to 0 when the id is not found.
                long[] ids = CommonUtils.getPostIdsDistinct(chosenItems);
                int choosePosition = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == chosenItems.get(position).getPost_id()) {
                        choosePosition = i;
                        break;
                    }
                }
                IntentConst.startPostView(getActivity(), getString(R.string.title_chosen_photo), ids, choosePosition);
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    /**
     * Advances the next auto-scroll index and wraps it past the last adapter page, e.g. with 5
     * pages, 4 becomes 5 and then 0.
     */
    public void whatOption() {
        what.incrementAndGet();
        Debug.i("whatOption Begin:" + what.get());
        if (what.get() > bannerPageAdapter.getCount() - 1) {
            what.getAndAdd(-bannerPageAdapter.getCount());
            Debug.i("whatOption Special:" + what.get());
        }
    }

    public void geneSubjectItems() {
        beforeLoad();
        isSubjectRefresh = true;
        WebAPI.bannerlist(new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                BannerListResult result = JsonParser.getInstance().fromJson(responseBody, BannerListResult.class);
                if (processSimpleResult(result, getActivity())) {
                    BannerListResult.DataEntity dataEntity = result.getData();
                    if (Detect.isValid(dataEntity.getBannerList())) {
                        Iterator<Banner> it = dataEntity.getBannerList().iterator();
                        while (it.hasNext()) {
                            Banner banner1 = it.next();
                            // 只保留类型为1和2的banner
                            if (banner1.getBannerType() != 1 && banner1.getBannerType() != 2) {
                                it.remove();
                            }
                        }
                    }

                    // Resources and the activity are only available while the fragment is
                    // attached, so a late response is dropped.
                    if (isAdded()) {
                        if (Detect.isValid(dataEntity.getBannerList())) {
                            int marginDot = getResources().getDimensionPixelSize(R.dimen.dot_size_banner);
                            bannerItems.clear();
                            int size = dataEntity.getBannerList().size();
                            // The last banner is prepended and the first appended only when there
                            // are at least two, which builds the padded loop list that the page
                            // listeners rely on.
                            if (size > 1) {
                                bannerItems.add(dataEntity.getBannerList().get(dataEntity.getBannerList().size() - 1));
                            }
                            bannerItems.addAll(dataEntity.getBannerList());
                            if (size > 1) {
                                bannerItems.add(dataEntity.getBannerList().get(0));
                            }
                            if (bannerPageAdapter != null) {
                                bannerPageAdapter.setData(bannerItems);
                            }
                            // Setting the adapter again makes the pager rebuild its pages from the
                            // new data.
                            viewpage_subject.setAdapter(bannerPageAdapter);
                            // One dot per real banner, so the padding copies get no dots.
                            dotImages = new ImageView[dataEntity.getBannerList().size()];

                            // 删除所有dot
                            dotGroup.removeAllViews();

                            for (int j = 0; j < dotImages.length; j++) {
                                iv = new ImageView(getActivity());

                                // 用于装载dot的布局参数
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginDot, marginDot);
                                // 除第一个外，设置iv的左边距为marginDot
                                if (j > 0)
                                    layoutParams.leftMargin = marginDot;
                                iv.setLayoutParams(layoutParams);
                                iv.setBackgroundResource(j == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
                                dotImages[j] = iv;
                                // 将dot加入布局
                                dotGroup.addView(dotImages[j]);
                            }
                            // Index 1 is the first real banner in a padded list.
                            viewpage_subject.setCurrentItem(1);
                            // Auto-scroll and dots only apply when there is more than one banner
                            // to cycle through.
                            if (size > 1) {
                                dotGroup.setVisibility(View.VISIBLE);
                                startBanner();
                            } else {
                                stopBanner();
                                dotGroup.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty result clears old banners, so afterLoad hides the banner
                            // area.
                            bannerItems.clear();
                            if (bannerPageAdapter != null) {
                                bannerPageAdapter.setData(bannerItems);
                            }
                            viewpage_subject.setAdapter(bannerPageAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the flag is always released and afterLoad is
                // not blocked.
                isSubjectRefresh = false;
                afterLoad();
            }
        });
    }

    public void geneChosenItems() {
        beforeLoad();
        isChosenRefresh = true;
        // Captured so a failed response rolls back only the page it asked for, and only if no
        // newer request has moved page since. For example, a failed page 2 resets page to 1, but
        // if the user has already pulled to page 3 the value is left alone.
        final int requestedPage = page;
        WebAPI.explorephotov3(page, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                DiscoverPostListResult result = JsonParser.getInstance().fromJson(responseBody, DiscoverPostListResult.class);
                if (processSimpleResult(result, getActivity())) {
                    DiscoverPostListResult.DataEntity dataEntity = result.getData();
                    // An empty page leaves the current items untouched, even during a refresh.
                    if (Detect.isValid(dataEntity.getPostList())) {
                        if (isRefresh) {
                            chosenItems.clear();
                        }
                        chosenItems.addAll(dataEntity.getPostList());
                        // The adapter does not exist before the first afterLoad. It is later built
                        // over this same list, so it shows items added here.
                        if (chosenPostAdapter != null)
                            chosenPostAdapter.notifyDataSetChanged();
                        text_chosenpost_title.setVisibility(View.VISIBLE);
                    }

                } else if (requestedPage > 1 && page == requestedPage) {
                    page = requestedPage - 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (requestedPage > 1 && page == requestedPage) {
                    page = requestedPage - 1;
                }
                // The title is hidden only when no posts at all are shown.
                if (!Detect.isValid(chosenItems)) {
                    text_chosenpost_title.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                isChosenRefresh = false;
                afterLoad();
            }
        });
    }

    public void geneNearbyItems() {
        beforeLoad();
        isNearbyRefresh = true;
        // The location result arrives in onLocationComplete. A null location clears the flag
        // directly, so afterLoad is still reached.
        new MapLocationHandle() {
            @Override
            public void onLocationComplete(AMapLocation location) {
                if (location != null) {
                    WebAPI.nearby(location, "poi", new PlaceAsyncHttpResponseHandler(false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            NearbyPoiListResult result = JsonParser.getInstance().fromJson(responseBody, NearbyPoiListResult.class);
                            if (processSimpleResult(result, getActivity())) {
                                NearbyPoiListResult.DataEntity dataEntity = result.getData();
                                // Cleared on any successful response, even an empty one, so
                                // afterLoad then hides the nearby section.
                                nearbyItems.clear();
                                if (Detect.isValid(dataEntity.getPoiList())) {
                                    nearbyItems.addAll(dataEntity.getPoiList());
                                    initAreaGridView(nearbyGrid, nearbyItems.size(), nearbyAdapter);
                                    nearbyAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            isNearbyRefresh = false;
                            afterLoad();
                        }
                    });
                } else {
                    isNearbyRefresh = false;
                    afterLoad();
                }
            }
        };
    }

    /**
     * Empty hook that each loader calls before starting its request.
     */
    public void beforeLoad() {
    }

    public void afterLoad() {
        // Only the loader that finishes last does the shared UI update. A detached fragment skips
        // it.
        if (!isNearbyRefresh && !isChosenRefresh && !isSubjectRefresh && isAdded()) {


            if (Detect.isValid(bannerItems)) {
                field_subject.setVisibility(View.VISIBLE);
            } else {
                field_subject.setVisibility(View.GONE);
            }
            if (Detect.isValid(nearbyItems)) {
                nearbyView.setVisibility(View.VISIBLE);
            } else {
                nearbyView.setVisibility(View.GONE);
            }

            // The post adapter is created lazily here, so the grid gets its adapter only after the
            // first round of loading has finished.
            if (chosenPostAdapter == null) {
                chosenPostAdapter = new SimplePostAdapter(getActivity(), chosenItems);
                gridView.setAdapter(chosenPostAdapter);
            } else {
                chosenPostAdapter.notifyDataSetChanged();
            }

            // Completes at most one pending refresh per call, checking the footer first.
            if (mPullToRefreshView.getmFooterState() == 4) {
                mPullToRefreshView.onFooterRefreshComplete();
            } else if (mPullToRefreshView.getmHeaderState() == 4) {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
            progressBar.setVisibility(View.GONE);
            // After this, pull-up pages are appended instead of replacing the list.
            if (isRefresh) {
                isRefresh = false;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isRefresh = true;
        page = 1;
        geneChosenItems();
        geneNearbyItems();
        geneSubjectItems();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page number is advanced before the request, and geneChosenItems steps it back if
        // that page fails.
        page++;
        geneChosenItems();
    }

    public void onEventMainThread(EventRefreshPage event) {
        // With no application context left, the fragment unregisters from further events.
        if (getApplicationContext() == null) {
            unregister();
        }
        // The event is handled only for this tab and only while no loader is running, so refreshes
        // do not overlap.
        if (event.getFirstTabPosition() == tabPosition && !isNearbyRefresh && !isChosenRefresh && !isSubjectRefresh) {
            gridView.setAdapter(chosenPostAdapter);
            mPullToRefreshView.headerRefreshing();
        }
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        setReportTag(6312);
        // Auto-scroll resumes only while the tab is visible to the user.
        if (getUserVisibleHint()) {
            startBanner();
        }
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
        stopBanner();
    }

    public void stopBanner() {
        if (handler != null) {
            handler.sendEmptyMessage(BannerHandler.MSG_STOP);
        }
    }

    public void startBanner() {
        if (handler != null) {
            // Each tick is posted 3000 ms ahead, and the handler drops pending starts before
            // handling any message, so only one tick chain stays queued.
            handler.sendEmptyMessageDelayed(BannerHandler.MSG_START, 3000);
        }
    }

    /**
     * A non-static inner class, so it reads the fragment's bannerItems and what directly. Each
     * MSG_START tick shows a page and schedules the next one.
     */
    public class BannerHandler extends Handler {
        private WeakReference<DiscoverFragment> weakReference;
        public static final long MSG_DELAY = 3000;
        public static final int MSG_START = 1;
        public static final int MSG_STOP = 2;
        public static final int MSG_RESUME = 3;
        public static final int MSG_PAGE_CHANGED = 4;
        private int currentItem = 0; //当前轮播页

        protected BannerHandler(WeakReference<DiscoverFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debug.i("receive message:" + msg.what + ",currentItem:" + what.get());
            DiscoverFragment discoverFragment = weakReference.get();
            // With zero or one banner there is nothing to rotate, so every message is ignored.
            if (discoverFragment == null || bannerItems.size() <= 1) {
                return;
            }
            // Clearing queued starts on every message lets MSG_STOP cancel the scheduled tick. It
            // also keeps repeated startBanner calls from stacking up parallel tick chains.
            if (discoverFragment.handler.hasMessages(MSG_START)) {
                Debug.i("removeMessages");
                discoverFragment.handler.removeMessages(MSG_START);
            }
            switch (msg.what) {
                case MSG_START:
                    currentItem++;
                    // Jumps to the page held in what without animation, advances what with
                    // wraparound, and queues the next tick 3 s later.
                    discoverFragment.viewpage_subject.setCurrentItem(what.get(), false);
                    whatOption();
                    startBanner();
                    break;
                case MSG_STOP:
                    break;
                case MSG_RESUME:
                    startBanner();
                    break;
                case MSG_PAGE_CHANGED:
                    currentItem = msg.arg1;
                    break;
            }
        }
    }
}
