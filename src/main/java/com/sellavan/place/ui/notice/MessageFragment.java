/*
 * Shows the list of users the current user has exchanged messages with, loaded from
 * WebAPI.msgpersons. Each user can be opened as a chat, or deleted through a swipe button or a
 * long-press menu. Loads start from onCreateViewLazy, a pull-down, refresh() or a matching
 * EventRefreshSecordPage, and every request ends in afterLoad, which resets the list widgets and
 * the isRefresh flag. The items list is shared by the adapter, the click handlers and the async
 * callbacks. Each successful load or delete posts EventRefreshNotice so listeners can update
 * unread badges.
 */
package com.sellavan.place.ui.notice;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sellavan.place.R;
import com.sellavan.place.adapter.MessageUserAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.MessageUser;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.MessageUserListResult;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends TabLazyFragment implements AdapterCallback, XListViewWithSwipeMenu.IXListViewListener {

    private static final String TAG = "ArrayIndexOutOfBoundsException";
    private XListViewWithSwipeMenu xListView  ;

    /**
     * Raw list shared with MessageUserAdapter. Entries are cast both to MessageUser and to User,
     * so every element must be usable as both, and each change must be followed by
     * adapter.notifyDataSetChanged().
     */
    private List items = new ArrayList();

    private BaseAdapter adapter;

    private boolean isWorking = false;
    /**
     * Starts true so the first load replaces the list. onRefresh sets it and afterLoad clears it,
     * so while it is true a reload is pending and refresh() does nothing.
     */
    private boolean isRefresh = true;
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
        adapter = new MessageUserAdapter(getParentFragment().getActivity(), items, this);

        xListView = (XListViewWithSwipeMenu) findViewById(R.id.xlist_notice);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    private void initEvent() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of items indexes, so position 1 opens items.get(0).
                // Any position outside items is only logged.
                if (position - 1 >= 0 && position - 1 <= items.size() - 1) {
                    boolean needRefreshNotice = false;
                    // The unread count is zeroed locally before the chat opens so the row updates
                    // at once. The chat is told through needRefreshNotice whether the badge counts
                    // changed.
                    if (((MessageUser) items.get(position - 1)).getUnReadNum() > 0) {
                        ((MessageUser) items.get(position - 1)).setUnReadNum(0);
                        adapter.notifyDataSetChanged();
                        needRefreshNotice = true;
                    }

                    IntentConst.startChat(getParentFragment().getActivity(), (User) items.get(position - 1), needRefreshNotice);
                } else {
                    Debug.e(TAG, TAG);
                }
            }
        });
        //swipemenus
        initMenuCreator();
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(xListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Uses the same one-row shift as the click handler. Rows outside items get no menu, so no
        // delete option appears for them.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
        if (position < 0 || position >= items.size()) {
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.menu_delete_msg, menu);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        // Returns true only for the delete item of this group, which marks it as handled even when
        // no adapter menu info is present. Everything else returns false.
        if (item.getGroupId() == R.id.group_delete_msg) {

            switch (item.getItemId()) {
                case R.id.menu_delete:
                    if (item.getMenuInfo() != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
                        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        deleteMsg(adapterContextMenuInfo.position - 1);
                    }
                    ret = true;
                    break;
            }
        }

        return ret;
    }

    public void initMenuCreator() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {


                // Only rows of view type 0 get a swipe menu. It holds a single delete button whose
                // width is an integer resource in dp, converted to pixels.
                switch (menu.getViewType()) {
                    case 0:

                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getParentFragment().getActivity().getApplicationContext());
                        // set item background
                        deleteItem.setBackground(R.color.VIEW_COLOR_DELETE);
                        // set item width
                        deleteItem.setWidth(CommonUtils.dip2px(
                                ((Integer) getResources().getInteger(R.integer.width_btn_delete)).intValue()));
                        deleteItem.setTitle(getString(R.string.menu_delete));
                        // set item title fontsize
                        deleteItem.setTitleSize(18);
                        // set item title font color
                        deleteItem.setTitleColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(deleteItem);

                        break;
                }
            }
        };
        // set creator
        xListView.setMenuCreator(creator);
        xListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the delete button added above, the only button in the menu.
                switch (index) {
                    case 0:
                        deleteMsg(position);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Pull gestures are disabled while the delete request runs, and afterLoad turns only
     * pull-to-refresh back on. The position is fixed when the delete starts, and the row is
     * removed only if the server result passes processSimpleResult.
     */
    public void deleteMsg(final int position) {
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        WebAPI.deletemsgs(((MessageUser) items.get(position)).getUser_id(), new PlaceAsyncHttpResponseHandler(false) {

            @Override
            public void onSuccess(int statusCode,
                                  org.apache.http.Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SimpleResult msgResult = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
                if (processSimpleResult(msgResult, getParentFragment().getActivity())) {
                    // Removal by index expects items to hold the same rows as when the request was
                    // sent.
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new EventRefreshNotice());
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the list widgets are reset either way.
                afterLoad();
            }

        });
    }

    /**
     * Fetches the whole contact list in one request with no page number. On success, isRefresh
     * decides whether the response replaces the current rows or is appended to them.
     */
    private void geneItems() {

        beforeLoad();
        WebAPI.msgpersons(new PlaceAsyncHttpResponseHandler(false) {

            @Override
            public void onSuccess(int statusCode,
                                  org.apache.http.Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                MessageUserListResult msgResult = JsonParser.getInstance().fromJson(responseBody, MessageUserListResult.class);

                if (processSimpleResult(msgResult, getParentFragment().getActivity())) {
                    if (isRefresh) {
                        items.clear();
                    }

                    // Data is added only when Detect.isValid accepts it. On a refresh the list has
                    // already been cleared, so an answer without valid data empties the view.
                    if (Detect.isValid(msgResult.getData())) {
                        items.addAll(msgResult.getData());
                    }

                    adapter.notifyDataSetChanged();

                    EventBus.getDefault().post(new EventRefreshNotice());
                }
            }

            @Override
            public void onFinish() {
                afterLoad();
            }

        });
    }

    public void beforeLoad() {
        isWorking = true;
    }

    /**
     * Called from every request's onFinish. Clearing isRefresh means later loads append unless
     * onRefresh sets it again, and the progress bar shown for the first load stays hidden.
     */
    public void afterLoad() {
        isWorking = false;
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullRefreshEnable(true);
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
        // isRefresh is left false here, so the result of geneItems is appended to the current
        // rows.
        xListView.getmFooterView().show();
        geneItems();
    }

    @Override
    public void refresh() {
        // Gives the header its refreshing look (full header height, state 2, mPullRefreshing) as
        // if the user had pulled, then runs the same load as a pull-down. It is skipped while
        // isRefresh is true, so a pending reload is not doubled and nothing runs before the first
        // load has finished.
        if (!isRefresh) {
            xListView.updateHeaderHeight(xListView.getmHeaderViewHeight());
            xListView.getmHeaderView().setState(2);
            xListView.mPullRefreshing = true;
            onRefresh();
        }
    }

    /**
     * EventBus calls this on the main thread. Only an event for first-level tab 3 and this page's
     * tabPosition triggers a reload.
     */
    public void onEventMainThread(EventRefreshSecordPage event) {
        if (event.getFirstTabPosition() == 3 && event.getSecondTabPosition() == this.tabPosition) {
            refresh();
        }

    }
}
