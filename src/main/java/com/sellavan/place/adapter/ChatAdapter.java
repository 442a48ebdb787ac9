/*
 * Renders a two-person chat list whose items mix Message objects with other objects, shown as time
 * labels through toString. Each row uses one of three layouts: a time label, a message sent by the
 * me user, or a message from the other user, with both users' avatar data fixed at construction.
 * Rows for my messages also show a send status through a resend button and a progress bar. Resend
 * taps go to the AdapterCallback, carrying the Message as the button's tag.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Message;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.CommonUtils;

import java.util.List;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String INTENT_COMMENT = "intent_comment";
    private static final String TAG = "CommentDetailAdapter";
    private List items;
    private LayoutInflater layoutInflater;
    private Context context;
    private AdapterCallback mCallback;
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();

    private User me,other;
    private static final int VIEWTYPE_TIME = 0;
    private static final int VIEWTYPE_ME = 1;
    private static final int VIEWTYPE_OTHER = 2;

    /**
     * The item list is stored as passed, not copied.
     */
    public ChatAdapter(Context context, List item, AdapterCallback mCallback,User me,User other) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = item;
        this.context = context;
        this.mCallback = mCallback;

        this.me = me;
        this.other = other;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports itself disabled, so the list does not treat rows as clickable or
     * selectable; only the resend button reacts to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {

        Object obj = getItem(position);
        if (obj instanceof Message) {
            // With a me id of 7, a Message from 7 gives type 1, a Message from 9 gives type 2, and
            // any non-Message item gives type 0.
            if (((Message) obj).getFromId() == me.getUser_id()) {
                return VIEWTYPE_ME;
            } else {
                return VIEWTYPE_OTHER;
            }
        } else {
            return VIEWTYPE_TIME;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants 0 to 2, since the list keeps one recycling pool per
        // type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTime viewHolderTime = null;
        ViewHolderMe viewHolderMe = null;
        ViewHolderOther viewHolderOther = null;

        int type = getItemViewType(position);
        // A new row inflates the layout for its type and stores a holder of that type in the tag.
        if (convertView == null) {
            switch (type) {
                case VIEWTYPE_TIME:
                    viewHolderTime = new ViewHolderTime();
                    convertView = layoutInflater.inflate(R.layout.list_item_chat_createtime, null);
                    viewHolderTime.text_createtime = (TextView) convertView.findViewById(
                            R.id.text_createtime);
                    convertView.setTag(viewHolderTime);

                    break;
                case VIEWTYPE_ME:
                    viewHolderMe = new ViewHolderMe();
                    convertView = layoutInflater.inflate(R.layout.list_item_chat_me, null);
                    viewHolderMe.user_avatarlayout = (UserAvatarLayout) convertView.findViewById(
                            R.id.user_avatarlayout);
                    viewHolderMe.text_content = (TextView) convertView.findViewById(R.id.text_content);

                    viewHolderMe.reputBtn = (ImageButton) convertView.findViewById(R.id.btn_reput);
                    viewHolderMe.put_progress = (ProgressBar) convertView.findViewById(
                            R.id.put_progress);
                    convertView.setTag(viewHolderMe);
                    break;
                case VIEWTYPE_OTHER:
                    viewHolderOther = new ViewHolderOther();
                    convertView = layoutInflater.inflate(R.layout.list_item_chat_other, null);
                    viewHolderOther.user_avatarlayout = (UserAvatarLayout) convertView.findViewById(
                            R.id.user_avatarlayout);
                    viewHolderOther.text_content = (TextView) convertView.findViewById(R.id.text_content);
                    convertView.setTag(viewHolderOther);
                    break;
            }
        } else {
            // ListView passes back only a convertView from the same type's pool, so the tag holds
            // the holder class this type created.
            switch (type) {
                case VIEWTYPE_TIME:
                    viewHolderTime = (ViewHolderTime) convertView.getTag();
                    break;
                case VIEWTYPE_ME:
                    viewHolderMe = (ViewHolderMe) convertView.getTag();
                    break;
                case VIEWTYPE_OTHER:
                    viewHolderOther = (ViewHolderOther) convertView.getTag();
                    break;
            }
        }
        final Object dataEntity = getItem(position);
        switch (type) {
            case VIEWTYPE_TIME:
                viewHolderTime.text_createtime.setText(dataEntity.toString());
                break;
            case VIEWTYPE_ME:
                // Avatar and nick come from the me user given at construction, not from the
                // Message.
                viewHolderMe.user_avatarlayout.init(me.getUser_id(),
                        me.getAvatar(),
                        me.getNick(), context);
                viewHolderMe.text_content.setText(((Message) dataEntity).getContent());
                // Status 1 hides both controls, 2 shows only the progress bar and 3 shows only the
                // resend button; INVISIBLE keeps their space in the layout.
                if (((Message) dataEntity).getStatus() == 1) {
                    viewHolderMe.reputBtn.setVisibility(View.INVISIBLE);
                    viewHolderMe.put_progress.setVisibility(View.INVISIBLE);

                } else if (((Message) dataEntity).getStatus() == 2) {
                    viewHolderMe.reputBtn.setVisibility(View.INVISIBLE);
                    viewHolderMe.put_progress.setVisibility(View.VISIBLE);
                } else if (((Message) dataEntity).getStatus() == 3) {
                    viewHolderMe.reputBtn.setVisibility(View.VISIBLE);
                    viewHolderMe.put_progress.setVisibility(View.INVISIBLE);
                    viewHolderMe.reputBtn.setOnClickListener(this);
                    // The tag carries the Message itself, so the callback receives it through the
                    // clicked view.
                    viewHolderMe.reputBtn.setTag(dataEntity);
                }
                break;
            case VIEWTYPE_OTHER:
                viewHolderOther.user_avatarlayout.init(other.getUser_id(),
                        other.getAvatar(),
                        other.getNick(), context);
                viewHolderOther.text_content.setText(((Message) dataEntity).getContent());
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view unchanged; the message is read from its tag.
        mCallback.adapterViewClick(v);
    }

    public class ViewHolderTime {
        TextView text_createtime;
    }

    /**
     * Holder for rows of my own messages, the only type with the resend button and progress bar.
     */
    public class ViewHolderMe {
        UserAvatarLayout user_avatarlayout;
        TextView text_content;
        ImageButton reputBtn;
        ProgressBar put_progress;
    }

    public class ViewHolderOther {
        UserAvatarLayout user_avatarlayout;
        TextView text_content;
    }

}
