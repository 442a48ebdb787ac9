/*
 * Shows the current user's POI history as a tappable list inside the search activity and hands the
 * chosen PoiItem back as the activity result. Lazy view creation builds the list with a header
 * row, wires the listeners, then calls geneItems. geneItems brackets one web request between
 * beforeLoad and afterLoad, and its success callback rewrites the shared items list that the
 * adapter draws. The isWorking flag blocks item taps while a request is in flight, and isRefresh
 * decides whether new results replace the list or are added to it. Tapping the header asks
 * SearchMarkPoiActivity to switch back to its search fragment.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.HistoryPoiListResult;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchHistoryFragment extends LazyFragment implements XListView.IXListViewListener, View.OnClickListener {

    public TextView text_searchlist_hint;
    public CommonAdapter adapter;
    /**
     * This same list object is handed to the adapter in getAdapter and is changed in place by
     * geneItems and setUpPoi; afterLoad then tells the adapter to redraw.
     */
    public List items = new ArrayList<>();
    public XListView xlist_search;

    /**
     * Set by beforeLoad and cleared by afterLoad; item clicks are ignored while it is true.
     */
    protected boolean isWorking = false;
    /**
     * Starts true so the first load replaces the list; afterLoad clears it and onRefresh sets it
     * again.
     */
    protected boolean isRefresh = true;
    protected int page = 0;
    private int pageSize = 20;
    protected ProgressBar progressBar;
    private View field_back;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        initUI();
        initEvent();
        geneItems();
    }

    private void initUI() {
        setContentView(R.layout.fragment_search_history);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The spinner stays visible until the first afterLoad hides it.
        progressBar.setVisibility(View.VISIBLE);

        xlist_search = (XListView) findViewById(R.id.xlist_search);
        adapter = getAdapter();
        xlist_search.setAdapter(adapter);
        // Only pull-to-refresh is enabled, because the history arrives in a single response.
        xlist_search.setPullLoadEnable(false);
        xlist_search.setPullRefreshEnable(true);
        xlist_search.getmFooterView().hide();
        // The header is inflated without a parent and added as a list header; its hint stays
        // hidden until afterLoad finds the list empty.
        field_back = LayoutInflater.from(getActivity()).inflate(R.layout.header_history_back, null);
        text_searchlist_hint = (TextView) field_back.findViewById(R.id.text_searchlist_hint);
        text_searchlist_hint.setVisibility(View.GONE);
        xlist_search.addHeaderView(field_back);
    }

    public void initEvent() {
        xlist_search.setXListViewListener(this);
        xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isWorking) {
                    // The activity's launching intent is reused as the result, so its original
                    // extras go back together with "poi".
                    Intent intent = SearchHistoryFragment.this.getActivity().getIntent();
                    // List positions include header rows, so the header count is subtracted to get
                    // the index in items; with one header, position 1 maps to item 0.
                    int index = position - xlist_search.getHeaderViewsCount();
                    PoiItem item = (PoiItem) adapter.getItem(index);
                    intent.putExtra("poi", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

        });

        field_back.setOnClickListener(this);
    }

    // 历史记录 不分页
    public void geneItems() {
        // beforeLoad marks the fragment as busy, and afterLoad in onFinish clears that flag after
        // the request ends.
        beforeLoad();
        WebAPI.userpoihistory(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                HistoryPoiListResult result = JsonParser.getInstance().fromJson(responseBody, HistoryPoiListResult.class);
                // items changes only when processSimpleResult accepts the response and the data
                // passes Detect.isValid; otherwise the old rows stay, even on a refresh.
                if (this.processSimpleResult(result, getActivity())) {
                    if (Detect.isValid(result.getData())) {
                        List<PoiItem> historyItems = CommonUtils.convertHistoryToPoiItem(result.getData());
                        if (isRefresh) {
                            items.clear();
                        }
                        if (Detect.isValid(historyItems)) {
                            items.addAll(historyItems);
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
                afterLoad();
            }
        });
    }

    /**
     * Takes ready-made PoiItems. On a refresh it clears a non-empty list and turns pull-to-load
     * back on, then adds the new items. afterLoad runs even when the input is empty, so the
     * spinner and flags are reset either way.
     */
    public void setUpPoi(List<PoiItem> items) {
        if (Detect.isValid(items)) {
            if (isRefresh) {
                if (!this.items.isEmpty()) {
                    this.items.clear();
                    xlist_search.setPullLoadEnable(true);
                    xlist_search.getmFooterView().hide();
                }
            }

            this.items.addAll(items);
        }
        afterLoad();
    }

    /**
     * Each row shows the title in black and a description made by joining city name, ad name and
     * snippet, with null treated as empty; city "A", null ad name and snippet "B" give "AB". The
     * line is hidden only when all three fail Detect.isValid.
     */
    public CommonAdapter getAdapter() {
        return new CommonAdapter<PoiItem>(getActivity(), items, R.layout.list_item_search_mark_poi) {
            @Override
            public void convert(ViewHolder helper, PoiItem item) {
                TextView text_searchpoi_name = helper.getView(R.id.poi_name);
                text_searchpoi_name.setText(item.getTitle());
                text_searchpoi_name.setTextColor(getResources().getColor(R.color.THEME_COLOR_BLACK));

                TextView text_searchpoi_address = helper.getView(R.id.poi_desc);
                if (!Detect.isValid(item.getCityName()) && !Detect.isValid(item.getAdName()) && !Detect.isValid(item.getSnippet())) {
                    text_searchpoi_address.setVisibility(View.GONE);
                } else {
                    text_searchpoi_address.setText((item.getCityName() != null ? item.getCityName() : "")
                            + (item.getAdName() != null ? item.getAdName() : "")
                            + (item.getSnippet() != null ? item.getSnippet() : ""));
                    text_searchpoi_address.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    public void beforeLoad() {
        isWorking = true;
    }

    /**
     * Common ending for every load: it stops the spinner, both pull indicators and the footer,
     * redraws from items, leaves refresh mode and releases isWorking. It then shows the
     * empty-state hint only when items is empty.
     */
    public void afterLoad() {
        progressBar.setVisibility(View.GONE);
        xlist_search.stopRefresh();
        xlist_search.stopLoadMore();
        xlist_search.getmFooterView().hide();
        adapter.notifyDataSetChanged();
        if (isRefresh) {
            isRefresh = false;
        }
        isWorking = false;
        if (items.isEmpty()) {
            // getString needs the fragment to be attached, so the hint text is set only when
            // isAdded is true.
            if (isAdded()) {
                text_searchlist_hint.setHint(getString(R.string.INFO_NO_HISTORY_RESULT));
            }
            text_searchlist_hint.setVisibility(View.VISIBLE);
        } else {
            text_searchlist_hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page and setting isRefresh makes the next successful load replace items
        // instead of adding to them.
        page = 0;
        isRefresh = true;
        geneItems();
    }

    @Override
    public void onLoadMore() {
        // 增加翻页信息
        page++;
        // The footer stays shown during the request, and afterLoad hides it again.
        xlist_search.getmFooterView().show();
        geneItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a hosting SearchMarkPoiActivity can switch fragments; with any other host the
            // tap does nothing.
            case R.id.field_history_back:
                if (getActivity() instanceof SearchMarkPoiActivity) {
                    ((SearchMarkPoiActivity) getActivity()).showSearchFragment();
                }
                break;
        }
    }

}
