/*
 * Renders a list of Notice entries, each with the operator's avatar and a styled text built by
 * TextUtil.generateReplyNotice. For most notice types the row also shows a thumbnail of the
 * related post. Rows themselves are disabled, so the only interaction is a tap on the thumbnail,
 * which reaches the AdapterCallback with the view tagged by the post id. Views are recycled
 * through a ViewHolder held in the view tag.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Notice;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.customerview.SpannaleTextView;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.TextUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = "CommentDetailAdapter";

    private static final String INTENT_COMMENT = "intent_comment";

    private static final int VIEWTYPE_LIKE = 0;

    private static final int VIEWTYPE_COMMENT = 1;

    private static final int VIEWTYPE_FOLLOW = 2;
    private Context context;
    private List<Notice> items;
    private LayoutInflater layoutInflater;
    private AdapterCallback mCallback;
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();

    public NoticeAdapter(Context context,List<Notice> items, AdapterCallback callback){
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Notice getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reporting false here and in isEnabled makes the list treat every row as disabled, so
        // list item clicks and selection never fire; the thumbnail listener is the only click
        // path.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder setter;
        if (view == null) {
            setter = new ViewHolder();
            view = this.layoutInflater.inflate(R.layout.list_item_notice, null);
            setter.user_avatarlayout = (UserAvatarLayout) view.findViewById(R.id.user_avatarlayout);
            setter.sptext_content = (SpannaleTextView) view.findViewById(R.id.sptext_content);
            setter.img_post = (RecyclerImageView) view.findViewById(R.id.img_post);
            view.setTag(setter);
        } else {
            setter = (ViewHolder) view.getTag();
        }
        Notice notice = getItem(position);
        setter.user_avatarlayout.init(notice.getOperatorId(),notice.getOperatorAvatar(),notice.getOperatorNick(),context);
        setter.sptext_content.setText(TextUtil.generateReplyNotice(notice,context));
        // Notice type 3 hides the thumbnail. Other types load the photo and store the post id as
        // the image's tag, so the callback can tell which post was tapped.
        if(notice.getNoticeType()==3){
            setter.img_post.setVisibility(View.GONE);
        }else{
            setter.img_post.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(notice.getPhoto(),setter.img_post);
            setter.img_post.setTag(notice.getPostId());
            setter.img_post.setOnClickListener(this);
        }
        return view;
    }

    public class ViewHolder {
        UserAvatarLayout user_avatarlayout;
        SpannaleTextView sptext_content;
        RecyclerImageView img_post;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped thumbnail, whose tag holds the post id, to the callback given in the
        // constructor.
        mCallback.adapterViewClick(v);
    }
}
