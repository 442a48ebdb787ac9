/*
 * Shows a list of Comment objects, each row with the author's avatar and nick, the comment text
 * built by TextUtil, its create time and a send status. Rows are split into two view types, the
 * current user's comments and others', though both inflate the same layout. Taps on the nick and
 * on the resend button are forwarded to the AdapterCallback, with the row position stored as each
 * view's tag.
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
import com.sellavan.place.entity.Comment;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.TextUtil;

import java.util.List;

public class CommentDetailAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String INTENT_COMMENT = "intent_comment";
    private static final String TAG = "CommentDetailAdapter";
    private List<Comment> items;
    private LayoutInflater layoutInflater;
    private Context context;
    private AdapterCallback mCallback;
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();


    public CommentDetailAdapter(Context context, List<Comment> item, AdapterCallback mCallback) {
        this.layoutInflater = LayoutInflater.from(context);
        this.items = item;
        this.context = context;
        this.mCallback = mCallback;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Comment getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 when LoginManager identifies the author as the current user, else 0; since both
        // types use the same layout, this only keeps recycled rows apart by author.
        return LoginManager.getInstance().isCurrentUser(getItem(position).getUser_id()) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type values 0 and 1 returned above.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.list_item_comment_detail, null);

            viewHolder.userAvatarLayout = (UserAvatarLayout) convertView.findViewById(
                    R.id.user_avatarlayout);

            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.create_time = (TextView) convertView.findViewById(R.id.create_time);

            viewHolder.reputBtn = (ImageButton) convertView.findViewById(R.id.btn_reput);
            viewHolder.put_progress = (ProgressBar) convertView.findViewById(
                    R.id.put_progress);

            // The holder caches every child view, so recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Comment dataEntity = getItem(position);

        viewHolder.userAvatarLayout.init(dataEntity.getUser_id(),
                dataEntity.getAvatar(),
                dataEntity.getNick(), context);

        viewHolder.nick.setText(dataEntity.getNick());
        viewHolder.nick.setOnClickListener(this);
        // The tag is the row position as an Integer, so the callback gets an index into the list
        // rather than the Comment itself.
        viewHolder.nick.setTag(position);

        viewHolder.comment.setText(TextUtil.generateCommentText(dataEntity, true, context));

        viewHolder.create_time.setText(dataEntity.getCreate_time());

        // Status 1 hides both controls, 2 shows only the progress bar and 3 shows only the resend
        // button; GONE removes them from the layout, unlike the INVISIBLE used in ChatAdapter.
        if (dataEntity.getStatus() == 1) {
            viewHolder.reputBtn.setVisibility(View.GONE);
            viewHolder.put_progress.setVisibility(View.GONE);

        } else if (dataEntity.getStatus() == 2) {
            viewHolder.reputBtn.setVisibility(View.GONE);
            viewHolder.put_progress.setVisibility(View.VISIBLE);
        } else if (dataEntity.getStatus() == 3) {
            viewHolder.reputBtn.setVisibility(View.VISIBLE);
            viewHolder.put_progress.setVisibility(View.GONE);
            viewHolder.reputBtn.setOnClickListener(this);
            // Same position tag as the nick, so both kinds of click reach the callback with the
            // row index.
            viewHolder.reputBtn.setTag(position);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Nick and resend clicks both arrive here, and the callback receives the clicked view
        // itself.
        mCallback.adapterViewClick(v);
    }

    public class ViewHolder {
        UserAvatarLayout userAvatarLayout;
        TextView nick;
        TextView comment;
        TextView create_time;
        ImageButton reputBtn;
        ProgressBar put_progress;
    }

}
