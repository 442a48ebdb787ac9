/*
 * A lazily created home tab that loads one payload from the web API and shows it in a
 * pull-to-refresh list. Hot countries and hot cities become two horizontal strips, added once as
 * list headers, and hot points of interest become the list rows through the adapter.
 * onCreateViewLazy builds the views, wires the listeners and starts the first load; onRefresh,
 * onLoadMore and a page-refresh event each call geneItems again. The isRefresh flag is shared
 * state: it is set true before a reload, read by the response handler to decide whether to clear
 * old data, and reset to false in afterLoad.
 */
package com.sellavan.place.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.adapter.HotPoiAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.callback.PicassoOnScrollListener;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PoiHomeResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.layout.AreaCellLayout;
import com.sellavan.place.ui.customerview.layout.PoiLayout;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页
 */
public class PoiHomeFragmentOld extends TabLazyFragment implements XListView.IXListViewListener, AdapterCallback {

    public static final String TAG = "NearbyFragment";
    //UI
    private ProgressBar progressBar;
    private View countryView;
    private View cityView;
    private TextView title_country;
    private TextView title_tity;
    private LinearLayout field_area;
    private LinearLayout field_city;
    private XListView xlist_hotPoi;
    private HotPoiAdapter hotPoiAdapter;
    // ================================变量================================
    private boolean isRefresh = true;
    /**
     * Pixel width passed to every AreaCellLayout so country and city cells share one size.
     */
    private int areaItemWidth;
    /**
     * One LayoutParams instance is reused by every cell in both strips, giving each a right margin
     * of margin_hot_area.
     */
    private LinearLayout.LayoutParams layoutParams;
    // ================================数据源================================
    private List<Area> countryItems = new ArrayList<Area>();
    /**
     * Mirrors the cities currently drawn in field_city, so a response with an equal list can skip
     * rebuilding the strip.
     */
    private List<Area> cityItems = new ArrayList<Area>();
    /**
     * This same list instance is handed to HotPoiAdapter, so changes to it appear in the list only
     * after notifyDataSetChanged in afterLoad.
     */
    private List<Poi> poiItems = new ArrayList<Poi>();
    /**
     * Posts the delayed logo call from onRefresh.
     */
    protected Handler showLogHandler = new Handler();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // The order matters: initUI assigns xlist_hotPoi and the adapter, which initEvent and the
        // load callbacks then use.
        super.onCreateViewLazy(savedInstanceState);
        // 初始化视图
        initUI();
        // 初始化相关事件
        initEvent();
        // 填充数据
        geneItems();
    }

    protected void initUI() {
        setContentView(R.layout.fragment_home_poi);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        areaItemWidth = getResources().getDimensionPixelSize(R.dimen.width_img_area);
        int space = getResources().getDimensionPixelOffset(R.dimen.margin_hot_area);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, space, 0);
        xlist_hotPoi = (XListView) findViewById(R.id.xlist_hot_poi);
        // The fragment passes itself as the AdapterCallback, so row clicks reach adapterViewClick.
        hotPoiAdapter = new HotPoiAdapter(getActivity(), poiItems, this);
        xlist_hotPoi.setAdapter(hotPoiAdapter);
    }

    protected void initEvent() {
        xlist_hotPoi.setXListViewListener(this);
        // The footer starts hidden, and afterLoad hides it again after each load.
        xlist_hotPoi.getmFooterView().hide();
        xlist_hotPoi.setOnScrollListener(new PicassoOnScrollListener("SimplePostAdapter"));
        // The parent is cast to HomeFragment here, so this fragment must be hosted by one.
        CommonUtils.homeLogoEvent(xlist_hotPoi, (HomeFragment) getParentFragment());
    }

    public void geneItems() {
        beforeLoad();
        // The flag is captured when the request starts, because afterLoad sets isRefresh to false
        // when the request finishes.
        final boolean refresh = isRefresh;

        WebAPI.homeplacesv3(null, new PlaceAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                PoiHomeResult result;
                result = JsonParser.getInstance().fromJson(responseBody, PoiHomeResult.class);

                // The payload is applied only when processSimpleResult accepts the parsed result.
                if (processSimpleResult(result, getActivity())) {
                    PoiHomeResult.DataEntity dataEntity = result.getData();

                    //-----设置hotCountries-----
                    if (countryView == null) {
                        // Header views are inflated and added only on the first successful
                        // response; later responses reuse them, so each header is added once.
                        countryView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_horizntail_grid, null);
                        field_area = (LinearLayout) countryView.findViewById(R.id.field_area);
                        title_country = (TextView) countryView.findViewById(R.id.cell_grid_title);
                        xlist_hotPoi.addHeaderView(countryView);
                        title_country.setText(getString(R.string.text_hot_area));
                    }
                    // List.equals compares element by element, so a response with the same
                    // countries leaves the strip untouched. When the lists differ and isRefresh is
                    // false, the new countries are appended after the existing ones instead of
                    // replacing them.
                    if (!countryItems.equals(dataEntity.getHotCountries())) {
                        if (isRefresh) {
                            countryItems.clear();
                            field_area.removeAllViews();
                        }
                        // If the new list fails Detect.isValid after a refresh clear, the strip is
                        // left empty.
                        if (Detect.isValid(dataEntity.getHotCountries())) {
                            countryItems.addAll(dataEntity.getHotCountries());
                            // 显示UI
                            for (Area area : dataEntity.getHotCountries()) {
                                AreaCellLayout areaCellLayout = new AreaCellLayout(getActivity());
                                areaCellLayout.init(area, areaItemWidth, getActivity());
                                areaCellLayout.setLayoutParams(layoutParams);
                                field_area.addView(areaCellLayout);
                            }
                        }
                    }

                    //-----设置hotCities-----
                    if (cityView == null) {
                        cityView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_horizntail_grid, null);
                        title_tity = (TextView) cityView.findViewById(R.id.cell_grid_title);
                        field_city = (LinearLayout) cityView.findViewById(R.id.field_area);
                        xlist_hotPoi.addHeaderView(cityView);
                        title_tity.setText(getString(R.string.text_hot_city));
                    }

                    // The same compare, clear and append logic as the countries, applied to
                    // field_city.
                    if (!cityItems.equals(dataEntity.getHotCities())) {
                        if (isRefresh) {
                            cityItems.clear();
                            field_city.removeAllViews();
                        }

                        // 填充数据源
                        if (Detect.isValid(dataEntity.getHotCities())) {
                            cityItems.addAll(dataEntity.getHotCities());
                            // 显示UI
                            for (Area city : dataEntity.getHotCities()) {
                                AreaCellLayout areaCellLayout = new AreaCellLayout(getActivity());
                                areaCellLayout.init(city, areaItemWidth, getActivity());
                                areaCellLayout.setLayoutParams(layoutParams);
                                field_city.addView(areaCellLayout);
                            }
                        }
                    }

                    //-----设置hotPois-----
                    if (refresh) {
                        // A refresh replaces the rows. Otherwise new rows are appended to the ones
                        // already shown.
                        poiItems.clear();
                    }
                    if (Detect.isValid(dataEntity.getHotPois())) {
                        poiItems.addAll(dataEntity.getHotPois());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Only the superclass handling runs here. No data changes, and onFinish still runs
                // afterLoad.
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after either outcome, so the list's refresh and load-more
                // indicators are stopped even when the request fails.
                afterLoad();
            }
        });
    }

    @Override
    public void adapterViewClick(View v) {

        // The description text and the arrow are handled the same way: each must carry its
        // PoiLayout as the view tag and delegates to its click().
        switch (v.getId()) {
            case R.id.text_hotpoi_desc:
                PoiLayout poiLayout = (PoiLayout) v.getTag();
                poiLayout.click();

                break;
            case R.id.img_arrow:
                poiLayout = (PoiLayout) v.getTag();
                poiLayout.click();

                break;

            default:
                break;
        }
    }


    /**
     * An empty hook that geneItems calls before each request.
     */
    public void beforeLoad() {

    }

    /**
     * 隐藏进度条
     */
    public void afterLoad() {
        // Redraws the rows from poiItems, then resets the list's pull states and hides the
        // progress bar.
        hotPoiAdapter.notifyDataSetChanged();
        xlist_hotPoi.stopRefresh();
        xlist_hotPoi.stopLoadMore();
        xlist_hotPoi.setPullRefreshEnable(true);
        xlist_hotPoi.getmFooterView().hide();
        progressBar.setVisibility(View.GONE);
        // Once isRefresh is false, onEventMainThread accepts refresh requests again. While a load
        // is in flight it stays true, so such events are ignored.
        if (isRefresh) {
            isRefresh = false;
        }
    }

    @Override
    public void onRefresh() {
        // Marks the load as a replacement, so geneItems clears the rows before adding the new
        // ones.
        isRefresh = true;
        geneItems();

        // After 50 ms the parent's logo is shown, but only if the parent is a HomeFragment.
        showLogHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).showLogo();
                }
            }
        }, 50);

    }

    @Override
    public void onLoadMore() {
        // Load-more also sets isRefresh, so it performs the same full reload and replaces the rows
        // rather than paging.
        isRefresh = true;
        geneItems();
    }

    public void onEventMainThread(EventRefreshSecordPage event) {
        // The event is acted on only when the first-level tab is 0 and the second-level tab index
        // equals this fragment's tabPosition.
        if (event.getFirstTabPosition() == 0) {
            Debug.i("选中页码：" + event.getSecondTabPosition() + ", 当前页码:" + tabPosition);
            if (event.getSecondTabPosition() == tabPosition) {
                Debug.i("CurrentItem():" + event.getSecondTabPosition());

                if (!isRefresh) {
                    // The header is opened to its full height and switched to the refreshing state
                    // by hand, so a refresh triggered by the event looks the same as a
                    // pull-to-refresh.
                    xlist_hotPoi.updateHeaderHeight(xlist_hotPoi.getmHeaderViewHeight());
                    // 头部切换为刷新中状态
                    xlist_hotPoi.getmHeaderView().setState(2);
                    xlist_hotPoi.mPullRefreshing = true;

                    onRefresh();
                }
            }
        }
    }

}
