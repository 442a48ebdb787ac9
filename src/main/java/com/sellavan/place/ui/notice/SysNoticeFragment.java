/*
 * Shows a paged list of system notices inside a tab that builds its view lazily, loading each page
 * from WebAPI.sysnotice into a list shared with NoticeAdapter. The fields isWorking, isRefresh and
 * page are shared by the load methods: geneItems starts a request, beforeLoad and afterLoad
 * bracket it, and onRefresh and onLoadMore set the page and mode before calling geneItems.
 * Pull-to-refresh and load-more stay off until the first request finishes. Each accepted page
 * posts an EventRefreshNotice, and an EventRefreshSecordPage aimed at this tab starts a refresh.
 */
package com.sellavan.place.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.NoticeAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.NoticeListResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SysNoticeFragment extends TabLazyFragment implements AdapterCallback,
        XListViewWithSwipeMenu.IXListViewListener {

    private XListViewWithSwipeMenu xListView;
    private BaseAdapter adapter;
    /**
     * NoticeAdapter is given this same list, so clearing or appending here followed by
     * notifyDataSetChanged is what updates the screen.
     */
    private List items = new ArrayList<>();
    private ProgressBar progressBar;

    /**
     * Set in beforeLoad and cleared in afterLoad, so at most one request runs at a time.
     */
    private boolean isWorking = false;
    /**
     * True for the first load and for each pull refresh, so the response replaces the items
     * instead of being appended. afterLoad sets it back to false.
     */
    private boolean isRefresh = true;
    /**
     * One-based page number sent with the request.
     */
    private int page = 1;

    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        initUI();
        initEvent();
        geneItems();
    }

    private void initUI() {
        setContentView(R.layout.fragment_notice);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The parent fragment's activity is the context, and this fragment receives the adapter's
        // view clicks through adapterViewClick.
        adapter = new NoticeAdapter(getParentFragment().getActivity(), items, this);
        xListView = (XListViewWithSwipeMenu) findViewById(R.id.xlist_notice);
        xListView.setAdapter(adapter);
        // Both gestures are turned on only in afterLoad, so the user cannot start a second load
        // before the first one ends.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.getmFooterView().hide();
    }

    private void initEvent() {
        xListView.setXListViewListener(this);
    }

    /**
     * Returns at once if a request is running; a load-more page that is not loaded is stepped back
     * in onFinish.
     */
    private void geneItems() {
        if (isWorking) {
            return;
        }
        beforeLoad();
        WebAPI.sysnotice(page, new PlaceAsyncHttpResponseHandler(false) {
            // Set only when onSuccess accepts the result; onFinish reads it to decide whether to
            // roll back the page.
            private boolean loaded = false;

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                NoticeListResult result = JsonParser.getInstance().fromJson(responseBody, NoticeListResult.class);
                // Only a result accepted by processSimpleResult changes the list; otherwise items
                // and the adapter are left as they were.
                if (processSimpleResult(result, getParentFragment().getActivity())) {
                    loaded = true;
                    if (isRefresh) {
                        items.clear();
                    }
                    if (Detect.isValid(result.getData())) {
                        items.addAll(result.getData());
                    }
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new EventRefreshNotice());
                }
            }

            @Override
            public void onFinish() {
                // Example: load-more moves page from 2 to 3 and the request fails, so page goes
                // back to 2 and the next load-more asks for 3 again. A failed refresh keeps page
                // at 1.
                if (!loaded && !isRefresh) {
                    page -= 1;
                }
                afterLoad();
            }
        });
    }

    public void beforeLoad() {
        isWorking = true;
    }

    /**
     * Called from onFinish after every request, whether it succeeded or failed.
     */
    public void afterLoad() {
        isWorking = false;
        isRefresh = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setPullRefreshEnable(true);
            xListView.setPullLoadEnable(true);
            // Hides the footer again, since onLoadMore shows it for the duration of the request.
            xListView.getmFooterView().hide();
        }
    }

    @Override
    public void adapterViewClick(View view) {
        // Only post-image clicks are handled; the view's tag must hold the post id as a Long.
        switch (view.getId()) {
            case R.id.img_post: // 点击单个post
                IntentConst.startPostDetail(getParentFragment().getActivity(), (Long) view.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (isWorking) {
            return;
        }
        isRefresh = true;
        // Starting again from page 1 with isRefresh true makes the response replace the whole
        // list.
        page = 1;
        geneItems();
    }

    @Override
    public void onLoadMore() {
        // Page is advanced only when no request is running, so a rejected load-more keeps it.
        if (isWorking) {
            return;
        }
        page += 1;
        xListView.getmFooterView().show();
        geneItems();
    }

    @Override
    public void refresh() {
        // Skipped while the first load is still pending, because isRefresh stays true until
        // afterLoad.
        if (!isRefresh) {
            // The header is expanded to its full height and given the refreshing state in code, so
            // a refresh started by an event looks the same as one started by pulling.
            xListView.updateHeaderHeight(xListView.getmHeaderViewHeight());
            xListView.getmHeaderView().setState(2);
            xListView.mPullRefreshing = true;
            onRefresh();
        }
    }

    public void onEventMainThread(EventRefreshSecordPage event) {
        // Reacts only when the first tab is position 3 and the second tab matches this fragment's
        // tabPosition.
        if (event.getFirstTabPosition() == 3 && event.getSecondTabPosition() == tabPosition) {
            refresh();
        }
    }
}
