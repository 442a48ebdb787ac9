/*
 * Shows a paged list of notices from WebAPI.notice, keeping only those that
 * CommonUtils.getNoticeTab places in tab 3, and opens a post when its image is tapped. The
 * isWorking flag is set in beforeLoad and cleared in afterLoad from onFinish. It keeps one request
 * in flight at a time, so refresh, load-more and event-driven refreshes are dropped while a load
 * runs. The page counter is advanced before a load-more request and rolled back when that page
 * fails.
 */
package com.sellavan.place.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.NoticeAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Notice;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.NoticeListResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoticeFragment extends TabLazyFragment implements AdapterCallback, XListViewWithSwipeMenu.IXListViewListener {

    private XListViewWithSwipeMenu xListView  ;

    private List items = new ArrayList();

    private BaseAdapter adapter;

    /**
     * Guards geneItems, onRefresh, onLoadMore and refresh(). It stays true from beforeLoad until
     * the response's onFinish.
     */
    private boolean isWorking = false;
    private boolean isRefresh = true;
    /**
     * One-based number of the last page requested; onRefresh resets it to 1.
     */
    private int page = 1;
    private ProgressBar progressBar;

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
        adapter = new NoticeAdapter(getParentFragment().getActivity(), items, this);

        xListView = (XListViewWithSwipeMenu) findViewById(R.id.xlist_notice);
        xListView.setAdapter(adapter);
        // Both pull gestures stay off and the footer stays hidden until the first load finishes,
        // when afterLoad turns them on.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

        xListView.getmFooterView().hide();
    }

    private void initEvent() {
        xListView.setXListViewListener(this);
    }

    private void geneItems() {
        if (!isWorking) {
            beforeLoad();
            // The page is copied because the field can change before the response arrives, and the
            // rollback below compares against this copy.
            final int requestedPage = page;
            WebAPI.notice(page, new PlaceAsyncHttpResponseHandler(false) {

                @Override
                public void onSuccess(int statusCode,
                                      org.apache.http.Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    NoticeListResult msgResult = JsonParser.getInstance().fromJson(responseBody, NoticeListResult.class);

                    if (processSimpleResult(msgResult, getParentFragment().getActivity())) {
                        if (isRefresh) {
                            items.clear();
                        }

                        if (Detect.isValid(msgResult.getData())) {
                            // Filters the response list in place, removing notices of other tabs.
                            // A page can therefore yield fewer rows than the server sent, or none,
                            // which the second isValid check covers.
                            Iterator<Notice> it = msgResult.getData().iterator();
                            while (it.hasNext()) {
                                Notice notice = it.next();

                                if (CommonUtils.getNoticeTab(notice.getNoticeType()) != 3) {
                                    it.remove();
                                }
                            }

                            if (Detect.isValid(msgResult.getData())) {
                                items.addAll(msgResult.getData());
                            }

                        }

                        adapter.notifyDataSetChanged();

                        EventBus.getDefault().post(new EventRefreshNotice());
                    } else if (requestedPage > 1 && page == requestedPage) {
                        // A rejected load-more undoes its increment, so the next load-more asks
                        // for the same page again; for example, a failing page 3 sets page back to
                        // 2. Nothing is rolled back if page has moved since the request, and page
                        // 1 is never lowered.
                        page = requestedPage - 1;
                    }
                }

                @Override
                public void onFailure(int statusCode,
                                      org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    if (requestedPage > 1 && page == requestedPage) {
                        page = requestedPage - 1;
                    }
                }

                @Override
                public void onFinish() {
                    afterLoad();
                }

            });
        }
    }

    public void beforeLoad() {
        isWorking = true;

    }

    /**
     * Runs for every response, success or not. Afterwards both pull gestures are enabled and the
     * footer is hidden again, with each view null-checked first.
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
            xListView.getmFooterView().hide();
        }

    }

    @Override
    public void adapterViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_post:
                // The img_post view's tag is cast to Long, so the adapter must store a Long there.
                // Clicks on other views are ignored.
                IntentConst.startPostDetail(getParentFragment().getActivity(), (Long) v.getTag());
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
        page = 1;
        geneItems();
    }

    @Override
    public void onLoadMore() {
        if (isWorking) {
            return;
        }
        // Incremented before the request; onSuccess or onFailure lower it again if this page
        // fails.
        page++;
        xListView.getmFooterView().show();
        geneItems();
    }

    @Override
    public void refresh() {
        // Shows the header in its refreshing state as a pull-down would, then reloads from page 1.
        // Nothing happens while a request is running.
        if (!isWorking) {
            xListView.updateHeaderHeight(xListView.getmHeaderViewHeight());
            xListView.getmHeaderView().setState(2);
            xListView.mPullRefreshing = true;
            onRefresh();
        }
    }

    public void onEventMainThread(EventRefreshSecordPage event) {
        // Same addressing as the other pages: first-level tab 3 and this fragment's tabPosition.
        if (event.getFirstTabPosition() == 3 && event.getSecondTabPosition() == this.tabPosition) {
            refresh();
        }

    }
}
