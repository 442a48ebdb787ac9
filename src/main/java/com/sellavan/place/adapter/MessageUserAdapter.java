/*
 * Shows one row per MessageUser in a conversation list, with avatar, nick, unread badge, a preview
 * of the latest message and its time. getView inflates list_item_messageuser only when no recycled
 * row is given; otherwise it reuses the ViewHolder kept in the view tag. Every field is set on
 * every bind, including empty text and GONE visibility, so a recycled row never keeps a previous
 * user's data. A single view type is declared for all rows.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Message;
import com.sellavan.place.entity.MessageUser;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.Detect;

import java.util.List;

public class MessageUserAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = "MessageUserAdapter";
    private Context context;
    private List<MessageUser> items;
    private LayoutInflater layoutInflater;
    /**
     * onClick calls this without a null check, so it is expected to be non-null whenever a click
     * can arrive.
     */
    private AdapterCallback mCallback;

    public MessageUserAdapter(Context context, List<MessageUser> items, AdapterCallback callback) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        mCallback = callback;
    }

    public int getCount() {
        return this.items.size();
    }

    public MessageUser getItem(int pos) {
        return this.items.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = this.layoutInflater.inflate(R.layout.list_item_messageuser, null);
            viewHolder.userAvatarLayout = (UserAvatarLayout) view.findViewById(R.id.user_avatarlayout);
            viewHolder.text_unreadnum = (TextView) view.findViewById(R.id.text_unreadnum);
            viewHolder.nick = (TextView) view.findViewById(R.id.nick);
            viewHolder.text_msg = (TextView) view.findViewById(R.id.text_msg);
            viewHolder.text_createtime = (TextView) view.findViewById(R.id.text_createtime);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        MessageUser dataEntity = getItem(position);
        viewHolder.userAvatarLayout.init(dataEntity.getUser_id(), dataEntity.getAvatar(), dataEntity.getNick(), this.context);
        if (dataEntity.getUnReadNum() > 0) {
            // Counts above 99 let the badge wrap its content (-2 is LayoutParams.WRAP_CONTENT) so
            // that three or more digits fit; smaller counts make the width equal to the height, so
            // a count of 5 gets a square badge.
            if (dataEntity.getUnReadNum() > 99) {
                viewHolder.text_unreadnum.getLayoutParams().width = -2;
            } else {
                viewHolder.text_unreadnum.getLayoutParams().width = viewHolder.text_unreadnum.getLayoutParams().height;
            }
            viewHolder.text_unreadnum.setVisibility(View.VISIBLE);
            viewHolder.text_unreadnum.setText("" + dataEntity.getUnReadNum());
        }else{
            viewHolder.text_unreadnum.setVisibility(View.GONE);
        }
        viewHolder.nick.setText(dataEntity.getNick());
        if (Detect.isValid(dataEntity.getMsgList())) {
            // The last entry of the message list is taken as the newest and cast to Message; only
            // its first line is previewed, so content "Hi\nthere" shows as "Hi".
            Message msg = (Message) dataEntity.getMsgList().get(dataEntity.getMsgList().size() - 1);
            if (Detect.isValid(msg.getContent())) {
                viewHolder.text_msg.setText(msg.getContent().split("\n")[0]);
            }else{
                // The preview is cleared when the content or the list is empty, so a recycled row
                // does not show the previous user's text.
                viewHolder.text_msg.setText("");
            }
        }else{
            viewHolder.text_msg.setText("");
        }
        viewHolder.text_createtime.setText(dataEntity.getLastMsgTimeForShow());
        return view;
    }

    public class ViewHolder {
        UserAvatarLayout userAvatarLayout;
        TextView text_unreadnum;
        TextView nick;
        TextView text_msg;
        TextView text_createtime;
    }

    @Override
    public void onClick(View v) {
        mCallback.adapterViewClick(v);
    }

    /**
     * With one layout for all rows, any recycled view passed back to getView holds this adapter's
     * ViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
