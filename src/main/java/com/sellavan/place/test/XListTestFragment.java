/*
 * Lazily created fragment that shows notices in a swipe-menu pull-to-refresh list. Creation builds
 * the views, registers the fragment as the list listener and sends one request, and the same
 * request is sent again on refresh or load-more. Replies are parsed into NoticeListResult and
 * written into the list handed to the adapter, and isRefresh decides whether the old rows are
 * dropped first.
 */
package com.sellavan.place.test;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.NoticeAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.NoticeListResult;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public  abstract  class XListTestFragment extends LazyFragment implements
        AdapterCallback,XListViewWithSwipeMenu.IXListViewListener {
    private BaseAdapter adapter;
    private List items = new ArrayList();
    private XListViewWithSwipeMenu xListView;

    private ProgressBar progressBar;
    
    private boolean isWorking = false;
    /**
     * True at start so the first load replaces rather than appends; afterLoad clears it and only
     * onRefresh sets it again.
     */
    private boolean isRefresh = true;

    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Order matters: initUI creates the adapter, progress bar and list that the callbacks of
        // geneItems use.
        initUI();
        initEvent();
        geneItems();
    }

    private void initUI() {
        setContentView(R.layout.fragment_notice);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Needs a parent fragment; a null getParentFragment() here throws a NullPointerException.
        adapter = new NoticeAdapter(getParentFragment().getActivity(), items,
                this);
        xListView = (XListViewWithSwipeMenu) findViewById(R.id.xlist_notice);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    private void initEvent() {
        xListView.setXListViewListener(this);
    }


    private void geneItems() {
        beforeLoad();
        // Passes 1 on every call, for a refresh and for a load-more alike.
        WebAPI.notice(1, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                NoticeListResult result = JsonParser.getInstance().fromJson(responseBody, NoticeListResult.class);
                // Rows change only when processSimpleResult accepts the reply; otherwise items
                // keeps its contents.
                if (processSimpleResult(result, getParentFragment().getActivity())) {
                    if (isRefresh)
                        items.clear();
                    // A refresh clears items even when this check lets nothing be added.
                    if (Detect.isValid(result.getData())) {
                        items.addAll(result.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish() {
                // Loading state is reset in onFinish, not in onSuccess, so it does not depend on
                // the reply being parsed.
                afterLoad();
            }
        });
    }

    @Override
    public void adapterViewClick(View v) {

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        geneItems();
    }

    @Override
    public void onLoadMore() {
        // Shows the footer and reloads; because isRefresh is false after the first load, the new
        // rows are appended to the existing ones.
        xListView.getmFooterView().show();
        geneItems();
    }
    public void beforeLoad() {
        isWorking = true;
    }

    /**
     * Clears both flags, hides the progress bar and ends both the refresh and the load-more
     * animations.
     */
    public void afterLoad() {
        isWorking = false;
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}
