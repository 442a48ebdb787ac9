/*
 * Fragment that shows a pull-to-refresh list of hot places under two header rows, hot countries
 * and hot cities, each a horizontal strip of AreaCellLayout cells. After setup, geneItems calls
 * WebAPI.homeplacesv3, parses the reply into PoiHomeResult and, when processSimpleResult accepts
 * it, rebuilds the header strips and fills poiItems, the list the adapter reads. onFinish then
 * calls afterLoad, which redraws the list, ends the refresh and load-more states and hides the
 * progress bar. The isRefresh flag is shared by all these paths: pull refresh, load more and a
 * matching EventRefreshSecordPage set it and reload, and afterLoad clears it.
 */
package com.sellavan.place.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Serves as the XListView listener for refresh and load more, and as the adapter's callback for
 * taps inside list rows.
 */
public class PoiHomeFragment extends TabLazyFragment implements XListView.IXListViewListener, AdapterCallback {
    public static final String TAG = "PoiHomeFragment";
    private TextView title_tity;
    private LinearLayout field_area;
    private LinearLayout field_city;
    private com.sellavan.place.ui.customerview.xlistview.XListView xlist_hotPoi;
    private TextView title_country;
    private int areaItemWidth;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * True until a load finishes; while true, the country and city strips are cleared before new
     * cells go in, and onEventMainThread ignores refresh requests.
     */
    private boolean isRefresh = true;
    private HotPoiAdapter hotPoiAdapter;
    private View countryView;
    private View cityView;
    protected Handler showLogHandler = new Handler();
    /**
     * Keep the last applied header data, so a reply equal to them leaves the strips untouched.
     */
    private List<Area> countryItems = new ArrayList<Area>();
    private List<Area> cityItems = new ArrayList<Area>();
    /**
     * Same list object that HotPoiAdapter reads, so changes here show up after
     * notifyDataSetChanged.
     */
    private List<Poi> poiItems = new ArrayList<Poi>();
    private ProgressBar progressBar;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // initUI must come first because initEvent and geneItems use the list view and adapter it
        // creates.
        initUI();
        initEvent();
        geneItems();
    }


    protected void initUI() {
        setContentView(R.layout.fragment_home_poi);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        //地区宽度
        areaItemWidth = getResources().getDimensionPixelSize(R.dimen.width_img_area);
        //连续地区之间距
        int space = getResources().getDimensionPixelOffset(R.dimen.margin_hot_area);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right margin only, so each cell is followed by the gap; this one params object is shared
        // by every cell.
        layoutParams.setMargins(0, 0, space, 0);


        xlist_hotPoi = (com.sellavan.place.ui.customerview.xlistview.XListView) findViewById(R.id.xlist_hot_poi);
        hotPoiAdapter = new HotPoiAdapter(getActivity(), poiItems,this);
        xlist_hotPoi.setAdapter(hotPoiAdapter);
    }

    protected void initEvent() {
        xlist_hotPoi.setXListViewListener(this);
        // The footer is hidden here and again after each load, so the load-more footer stays
        // hidden.
        xlist_hotPoi.getmFooterView().hide();
        xlist_hotPoi.setOnScrollListener(new PicassoOnScrollListener("SimplePostAdapter"));
        // The cast requires the parent fragment to be a HomeFragment or null.
        CommonUtils.homeLogoEvent(xlist_hotPoi, (HomeFragment) getParentFragment());
    }

    public void geneItems() {
        // Empty hook that runs before the request is sent.
        beforeLoad();
        // Copied when the request starts; the POI list below uses this copy, while the header
        // strips read isRefresh when the reply arrives.
        final boolean refresh = isRefresh;
        WebAPI.homeplacesv3(null, new PlaceAsyncHttpResponseHandler() {



            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                PoiHomeResult result = JsonParser.getInstance().fromJson(responseBody, PoiHomeResult.class);
                // Data is applied only when processSimpleResult accepts the result; otherwise
                // every list stays as it was.
                if (processSimpleResult(result, getActivity())) {
                    PoiHomeResult.DataEntity dataEntity = result.getData();

                    // Header views are inflated and added once, on the first accepted reply;
                    // countries are added before cities, so they sit above them.
                    if (countryView == null) {
                        countryView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_horizntail_grid, null);
                        field_area = (LinearLayout) countryView.findViewById(R.id.field_area);
                        title_country = (TextView) countryView.findViewById(R.id.cell_grid_title);
                        xlist_hotPoi.addHeaderView(countryView);
                        title_country.setText(getString(R.string.text_hot_area));
                    }
                    // List.equals compares the elements in order, so an identical country list
                    // skips the rebuild. Example: stored [A, B] and new [A, C] differ; if
                    // isRefresh is true the strip is emptied and refilled with A and C, otherwise
                    // A and C are appended after the existing A and B cells.
                    if (!countryItems.equals(dataEntity.getHotCountries())) {
                        if (isRefresh) {//刷新重置数据
                            countryItems.clear();
                            field_area.removeAllViews();//先负值剩余的cellLayout
                        }
                        // If the new list fails Detect.isValid, the strip stays as it was left
                        // above, which is empty after a refresh.
                        if (Detect.isValid(dataEntity.getHotCountries())) {
                            countryItems.addAll(dataEntity.getHotCountries());
                            for (Area area : dataEntity.getHotCountries()) {
                                AreaCellLayout areaCellLayout = new AreaCellLayout(getActivity());
                                areaCellLayout.init(area, areaItemWidth, getActivity());
                                areaCellLayout.setLayoutParams(layoutParams);
                                field_area.addView(areaCellLayout);
                            }
                        }
                    }


                    if (cityView == null) {
                        cityView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_horizntail_grid, null);
                        title_tity = (TextView) cityView.findViewById(R.id.cell_grid_title);
                        field_city = (LinearLayout) cityView.findViewById(R.id.field_area);
                        xlist_hotPoi.addHeaderView(cityView);
                        title_tity.setText(getString(R.string.text_hot_city));
                    }
                    // Same compare, clear and refill steps as for countries, applied to the city
                    // strip.
                    if (!cityItems.equals(dataEntity.getHotCities())) {
                        if (isRefresh) {//刷新重置数据
                            cityItems.clear();
                            field_city.removeAllViews();//先负值剩余的cellLayout
                        }
                        if (Detect.isValid(dataEntity.getHotCities())) {
                            cityItems.addAll(dataEntity.getHotCities());
                            for (Area city : dataEntity.getHotCities()) {
                                AreaCellLayout areaCellLayout = new AreaCellLayout(getActivity());
                                areaCellLayout.init(city, areaItemWidth, getActivity());
                                areaCellLayout.setLayoutParams(layoutParams);
                                field_city.addView(areaCellLayout);
                            }
                        }
                    }

                    // With refresh true the old POIs are replaced by the reply; otherwise the
                    // reply is appended to them.
                    if (refresh) {//刷新重置数据
                        poiItems.clear();
                    }
                    if (Detect.isValid(dataEntity.getHotPois())) {
                        poiItems.addAll(dataEntity.getHotPois());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure changes no lists; onFinish still resets the list view state.
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish() {
                // Resetting the list state here rather than in onSuccess ends the spinner and the
                // refresh animation even when the request fails.
                afterLoad();
            }
        });
    }


    @Override
    public void adapterViewClick(View view) {
        // Both ids act the same: the tapped view's tag is cast to PoiLayout, so the adapter must
        // set a PoiLayout tag on these views.
        switch (view.getId()) {
            case R.id.text_hotpoi_desc: {
                PoiLayout poiLayout = (PoiLayout) view.getTag();
                poiLayout.click();
                break;
            }
            case R.id.img_arrow: {
                PoiLayout poiLayout = (PoiLayout) view.getTag();
                poiLayout.click();
                break;
            }

        }
    }

    public void beforeLoad() {
    }

    public void afterLoad() {
        // Runs after the lists have changed, so the adapter redraws the current poiItems.
        hotPoiAdapter.notifyDataSetChanged();
        xlist_hotPoi.stopRefresh();
        xlist_hotPoi.stopLoadMore();
        xlist_hotPoi.setPullRefreshEnable(true);
        xlist_hotPoi.getmFooterView().hide();
        progressBar.setVisibility(View.GONE);
        // Clearing the flag makes later replies append to the strips until a refresh sets it
        // again.
        if (isRefresh) {
            isRefresh = false;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // The request is asynchronous, so the logo task below is queued 50 ms from now, not after
        // the reply.
        geneItems();
        // 下拉刷新时重新显示logo
        showLogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The logo is shown only when the parent is a HomeFragment; otherwise the task
                // does nothing.
                if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).showLogo();
                }
            }
        }, 50);
    }

    @Override
    public void onLoadMore() {
        // Load more also sets isRefresh and sends the same request with no paging data, so it
        // reloads and replaces the POI list instead of adding a page.
        isRefresh = true;
        geneItems();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread; this one acts only when
     * the first tab position is 0 and the second tab position equals this fragment's tabPosition.
     */
    public void onEventMainThread(EventRefreshSecordPage event) {
        if (event.getFirstTabPosition() == 0) {
            Debug.i("选中页码：" + event.getSecondTabPosition() + ", 当前页码:" + tabPosition);
            if (event.getSecondTabPosition() == tabPosition ) {
                Debug.i("CurrentItem():" + event.getSecondTabPosition());
                // Skipped while isRefresh is true, that is, before the first load finishes or
                // while a refresh is still pending, so events do not stack up requests.
                if(!isRefresh) {
                    // Opens the header to its full height and marks it as refreshing, as a user
                    // pull would, so that stopRefresh in afterLoad closes it again.
                    xlist_hotPoi.updateHeaderHeight(xlist_hotPoi.getmHeaderViewHeight());
                    // header state: refreshing
                    xlist_hotPoi.getmHeaderView().setState(2);
                    xlist_hotPoi.mPullRefreshing = true;
                    onRefresh();
                }
            }
        }
    }
}
