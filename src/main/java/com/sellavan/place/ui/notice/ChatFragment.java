/*
 * Shows a conversation with one other user in an XListView whose row list mixes String header rows
 * and Message rows. geneItems pages history from WebAPI.msglist using a timestamp cursor and
 * prepends each page. Pull-to-refresh calls it again. Sending appends a local message marked as in
 * flight, and sendMsg updates its status from the server reply. Both request paths end in
 * afterLoad, which resets flags, redraws and decides whether to restore the scroll position. Long
 * press offers copy, and a failed message's resend button opens an action sheet for delete or
 * resend.
 */
package com.sellavan.place.ui.notice;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.sellavan.place.adapter.ChatAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Message;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventRefreshNotice;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.ChatResult;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 对话页面
 */
public class ChatFragment extends LazyFragment implements AdapterCallback, XListView.IXListViewListener, ActionSheet.ActionSheetListener {

    private TitleLayout layout_title;
    private ProgressBar progressBar;
    private XListView xListView;

    /**
     * Rows are either String headers (a date or the "just now" text) or Message objects; the
     * adapter and every index here count both kinds as rows.
     */
    private List items = new ArrayList<>();
    private BaseAdapter adapter;

    private boolean isWorking = false;
    /**
     * True only until the first afterLoad, so the first load replaces items and every later load
     * prepends to them.
     */
    private boolean isRefresh = true;
    private boolean isNeedRefershUnreadNotice = false;

    private User other;

    /**
     * Cursor passed to msglist; it starts at 0 and is then set from the first message of each
     * accepted page.
     */
    private long timestamp;
    /**
     * Number of rows the last load prepended; afterLoad scrolls to it in normal transcript mode.
     */
    private int lastPosition;

    private EditText edit_content;
    private View btn_put;

    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The arguments come from ChatActivity; other must be non-null because initUI reads its
        // nick and geneItems its user id.
        other = (User) getArguments().getSerializable("user");
        isNeedRefershUnreadNotice = getArguments().getBoolean("needRefreshNotice");
        initUI();
        initEvent();
        geneItems();
    }

    private void initUI() {
        setContentView(R.layout.fragment_chat);
        layout_title = (TitleLayout) findViewById(R.id.layout_title);
        layout_title.setTitle(other.getNick());
        progressBar = (ProgressBar) findViewById(R.id.progress);
        adapter = new ChatAdapter(getActivity(), items, this, LoginManager.getInstance().getUser(), other);
        xListView = (XListView) findViewById(R.id.xlist_notice);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(true);
        // Pulling down loads earlier history; loading at the bottom stays off.
        xListView.setPullLoadEnable(false);

        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_content.setHint(getString(R.string.hint_content));
        btn_put = findViewById(R.id.btn_put);
    }

    private void initEvent() {
        xListView.setXListViewListener(this);
        btn_put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edit_content.getText().toString();
                if (Detect.isValid(content)) {
                    // ALWAYS_SCROLL keeps the list pinned to the bottom as the message is added,
                    // and also stops afterLoad from jumping back to lastPosition.
                    xListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    Message message = new Message();
                    message.setFromId(LoginManager.getInstance().getUserId());
                    message.setToId(other.getUser_id());
                    message.setContent(content);
                    message.setCreateTime(getString(R.string.INFO_JUSTNOW));
                    // Status 2 marks the message as in flight; sendMsg later sets 1 on success or
                    // 3 on failure.
                    message.setStatus((short) 2);
                    boolean isExsit = false;
                    // Ensures a single "just now" header: the first send on [date, m1] gives
                    // [date, m1, "just now", m2], and a second send appends only m3.
                    for (Object obj : items) {
                        if (obj instanceof String && obj.toString().equals(getString(R.string.INFO_JUSTNOW))) {
                            isExsit = true;
                            break;
                        }
                    }
                    if (!isExsit) {
                        items.add(getString(R.string.INFO_JUSTNOW));
                    }
                    items.add(message);
                    adapter.notifyDataSetChanged();
                    edit_content.setText("");
                    sendMsg(message);
                } else {
                    CommonUtils.makeText(getString(R.string.WARN_INVALID_CONTENT));
                }
            }
        });

        // Long pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(xListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Debug.i(v);
        if (menuInfo != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            // position - 1 skips the XListView header row. Position 1 therefore maps to
            // items.get(0); the header and footer rows get no menu.
            boolean isExsit = position - 1 >= 0 && position - 1 < items.size() && items.get(position - 1) instanceof Message;
            if(isExsit){
                getActivity().getMenuInflater().inflate(R.menu.menu_chat, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false for other menu groups so other handlers can take those items.
        if (item.getGroupId() != R.id.group_chat) {
            return false;
        }
        Message msg = null;
        if (item.getMenuInfo() != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            // Applies the same header-row offset as onCreateContextMenu.
            position -= 1;
            if (items.get(position) instanceof Message) {
                msg = (Message) items.get(position);
            }
        }
        // Returns true and consumes the selection even when the row held no message.
        if (msg == null)
            return true;

        switch (item.getItemId()) {
            case R.id.menu_copy:
                CommonUtils.copy(msg.getContent());
                break;
            default:
                return false;
        }
        return true;
    }

    private void sendMsg(final Message message){
        // A status-1 message has already been accepted and is not sent again. A status-3 (failed)
        // message goes back to 2 and is redrawn as pending while it is retried.
        if (message == null || !Detect.isValid(message.getContent()) || message.getStatus() == 1) return;
        if (message.getStatus() == 3) {
            message.setStatus((short) 2);
            adapter.notifyDataSetChanged();
        }
        // Both pull gestures are disabled while sending; afterLoad, reached from onFinish, turns
        // pull-to-refresh back on.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        WebAPI.sendMsg(message.getToId(), message.getContent(), new PlaceAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SimpleResult simpleResult = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
                if(processSimpleResult(simpleResult, getActivity())){
                    // Only the object's status changes here; the row is redrawn by
                    // notifyDataSetChanged in afterLoad.
                    message.setStatus((short) 1);
                }else{
                    message.setStatus((short) 3);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                message.setStatus((short) 3);
            }

            @Override
            public void onFinish(){
                afterLoad();
            }
        });
    }

    private void geneItems() {
        beforeLoad();
        // The first call passes timestamp 0; later calls pass the first message's timestamp from
        // the previous page.
        WebAPI.msglist(other.getUser_id(), timestamp, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                ChatResult result = JsonParser.getInstance().fromJson(responseBody, ChatResult.class);
                if (processSimpleResult(result, getActivity())) {
                    // Only the first load clears the list; afterwards isRefresh is false and new
                    // pages are prepended instead.
                    if (isRefresh) {
                        items.clear();
                    }

                    List tempItems = new ArrayList<>();

                    if(Detect.isValid(result.getData().getMsgList())) {
                        String tempDate = "";
                        // A header is inserted whenever createTime differs from the previous
                        // message's. For example, times A, A, B give [A, m1, m2, B, m3].
                        for(int i = 0; i < result.getData().getMsgList().size(); i++){
                            Message msg = result.getData().getMsgList().get(i);
                            // The first message's timestamp becomes the cursor for the next
                            // request.
                            if(i == 0)timestamp = msg.getTimeStamp();
                            if (!Detect.isValid(tempDate) || !tempDate.equals(msg.getCreateTime())) {
                                tempItems.add(msg.getCreateTime());
                                tempDate = msg.getCreateTime();
                            }
                            tempItems.add(msg);
                        }
                    }

                    lastPosition = tempItems.size();

                    // New rows go before the existing ones, so an earlier page appears above what
                    // is already shown.
                    tempItems.addAll(items);
                    items.clear();
                    items.addAll(tempItems);

                    // The refresh event is posted at most once, after the first accepted load, and
                    // the flag is then cleared.
                    if(isNeedRefershUnreadNotice) {
                        EventBus.getDefault().post(new EventRefreshNotice());
                        isNeedRefershUnreadNotice = false;
                    }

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

    public void afterLoad() {
        // Called from both geneItems and sendMsg on finish, whether the request succeeded or
        // failed.
        isWorking = false;
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
        adapter.notifyDataSetChanged();
        // This is NORMAL after onRefresh and ALWAYS_SCROLL after a send. So only a history load
        // jumps to lastPosition, near the border between prepended and older rows.
        if(xListView.getTranscriptMode() == XListView.TRANSCRIPT_MODE_NORMAL){
            xListView.setSelection(lastPosition);
        }
        xListView.setPullRefreshEnable(true);
    }

    @Override
    public void adapterViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reput:
                // The view's tag is expected to be the Message of the row whose button was tapped.
                Message msg = (Message) v.getTag();
                showActionSheet(msg);
                break;
        }
    }

    public void showActionSheet(Message msg) {
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet actionSheet = ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.menu_cancel))
                .setOtherButtonTitles(getString(R.string.menu_delete), getString(R.string.menu_reput))
                .setCancelableOnTouchOutside(true).setListener(this).show();
        // Stores the message in the sheet's argument bundle so onOtherButtonClick can read it
        // back.
        actionSheet.getArguments().putSerializable("intent_msg", msg);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        Message message = (Message) actionSheet.getArguments().getSerializable("intent_msg");
        if (message != null) {
            // Indexes follow the order of setOtherButtonTitles: 0 deletes and 1 resends.
            switch (index) {
                case 0://删除
                    // Removes the first element equal to this message.
                    items.remove(message);
                    // Drops a trailing "just now" header left without a message: deleting m from
                    // [..., "just now", m] leaves "just now" last, so it is removed.
                    if(Detect.isValid(items) && items.get(items.size() - 1) instanceof String && items.get(items.size() - 1).toString().equals(getString(R.string.INFO_JUSTNOW))) {
                        items.remove(items.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1://重新发送
                    sendMsg(message);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // NORMAL mode lets afterLoad scroll to lastPosition once the earlier rows are prepended.
        xListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
        geneItems();
    }

    @Override
    public void onLoadMore() {
        xListView.getmFooterView().show();
        geneItems();
    }
}
