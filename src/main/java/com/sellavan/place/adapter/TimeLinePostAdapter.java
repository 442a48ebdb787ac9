/*
 * Binds Post items to timeline rows, where a positive post id makes a content card and any other
 * id makes a year divider. For a content card, convert fills in the date, the place, a
 * taken-or-posted time, the thought text with an expand toggle, the media (a grid for multi-photo
 * posts, otherwise one sized frame), the lock mark, and the like and comment counts. Taps on the
 * single media view and on the like, comment and more buttons go through this adapter's onClick to
 * the AdapterCallback, which reads the data packed into each view's tag. Photo grid taps and place
 * taps open screens directly. initLikeField lets a caller refresh just the like count of a row
 * that is already bound.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.ui.customerview.MyGridView;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.DateUtil;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.TextUtil;
import com.sellavan.place.util.ViewHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLinePostAdapter extends CommonAdapter<Post> implements View.OnClickListener {
    /**
     * Screen metrics, read once per adapter; the constructor uses widthPixels and density to size
     * the media.
     */
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();
    private int maxWidth;        // 最大宽度
    private int itemWidth;       // GridView item的宽度，宫格模式
    private Context context;
    private AdapterCallback mCallback;      // 回调接口

    public TimeLinePostAdapter(Context context, List mDatas, int itemLayoutId, AdapterCallback adapterCallback) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        // The space left for media is the screen width minus both horizontal margins and the width
        // and right margin of the date column. It is the long side of the single-media frame and
        // the base for the grid cells.
        maxWidth =
                dm.widthPixels
                        - 2 * mContext.getResources().getDimensionPixelSize(R.dimen.margin_horizontal)
                        - mContext.getResources().getDimensionPixelSize(R.dimen.margin_date_right)
                        - mContext.getResources().getDimensionPixelSize(R.dimen.width_usercenter_date);
        // Takes 2 dp off, then splits the rest into thirds. For example, at density 2 with
        // maxWidth 1000 px: (1000 - 4) / 3 = 332 px per grid cell.
        itemWidth = (maxWidth - (int) (2 * dm.density)) / 3;
        Debug.i("maxWidth:" + maxWidth + ", itemWidth:" + itemWidth);
        // May be null; onClick checks for null before forwarding.
        mCallback = adapterCallback;
    }

    @Override
    public void convert(final ViewHolder helper, final Post item) {
        // Rows are recycled, so each branch below sets the visibility of both containers.
        // Otherwise a row could show leftovers from its previous type.
        final View field_content = helper.getView(R.id.field_content);
        final View field_time = helper.getView(R.id.field_time);

        // Only a positive id counts as a real post; zero or a negative id makes the row a year
        // header built from getYear.
        if (item.getPost_id() > 0) {
            field_content.setVisibility(View.VISIBLE);
            field_time.setVisibility(View.GONE);

            TextView text_day;
            TextView text_month;
            TextView text_poi;
            View field_thought;       // 心情感言的UI容器
            final TextView text_thought;
            final TextView text_expand;
            MyGridView myGridView;       // 宫格，用来显示photoList多图
            View field_single;
            RecyclerImageView video_thumb;
            RecyclerImageView img_video_recorder;
            TextView text_take_time;  // 拍摄时间或发表时间
            TextView text_lock;
            RecyclerImageView moreBtn;
            RecyclerImageView commentBtn;
            TextView text_commentNum;
            RecyclerImageView likeBtn;
            TextView text_likeNum;
            text_day = helper.getView(R.id.text_day);
            text_month = helper.getView(R.id.text_month);
            text_poi = helper.getView(R.id.text_poi);
            field_thought = helper.getView(R.id.field_thought);
            text_thought = helper.getView(R.id.text_thought);
            text_expand = helper.getView(R.id.text_expand);
            myGridView = helper.getView(R.id.grid_photo);
            field_single = helper.getView(R.id.field_single);
            video_thumb = helper.getView(R.id.video_thumb);
            img_video_recorder = helper.getView(R.id.img_video_recorder);
            text_take_time = helper.getView(R.id.text_take_time);
            text_lock = helper.getView(R.id.text_lock);
            moreBtn = helper.getView(R.id.moreBtn);
            commentBtn = helper.getView(R.id.commentBtn);
            text_commentNum = helper.getView(R.id.text_commentNum);
            likeBtn = helper.getView(R.id.likeBtn);
            text_likeNum = helper.getView(R.id.text_likeNum);

            // 多图显示gridview
            myGridView.setAdapter(new CommonAdapter<String>(mContext, item.getPhotoList(), R.layout.item_rect_image) {
                @Override
                public void convert(ViewHolder helper, String item) {
                    RecyclerImageView imageView = helper.getView(R.id.image);
                    // Each grid cell is loaded at itemWidth so the thumbnail matches a one-third
                    // column.
                    ImageUtils.loadImg(item, imageView, itemWidth);
                }
            });
            // The tap passes getPhotoListV2 with the tapped position. The grid adapter itself was
            // filled from getPhotoList, so the two lists must line up index by index.
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IntentConst.startUrlPhotoView(context, item.getPhotoListV2(), position, item.getSuffix(), item.getNick());
                }
            });

            // 只有Post_id有效，内容区域才显示
            // day
            if (Detect.isValid(item.getMonth())) {
                // Only the month is checked; when it is valid, the day is shown alongside it
                // as-is.
                text_day.setVisibility(View.VISIBLE);
                text_month.setVisibility(View.VISIBLE);
                text_day.setText(item.getDay());
                text_month.setText( item.getMonth());
            } else {
                text_day.setVisibility(View.GONE);
                text_month.setVisibility(View.GONE);
            }

            // poi_name
            if (item.getPoi_id() > 0 && Detect.isValid(item.getPoi_name())) {
                // add pin icon
                Drawable d = mContext.getResources().getDrawable(R.drawable.ico_local_gray_small);
                // Bounds must be set, here to the icon's intrinsic size, or the ImageSpan has
                // nothing to draw.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // The text starts with two spaces. The span replaces only the first with the pin
                // icon, and the second separates it from the name, so "  Park" shows as [pin]
                // Park.
                SpannableString ss = new SpannableString("  " + item.getPoi_name());
                ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_poi.setText(ss);

                text_poi.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so a recycled row opens the place of the
                // post it now shows.
                text_poi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentConst.startPoiDetail(mContext, new Poi(item.getPoi_id(), item.getPoi_name(), item.getLocation()));
                    }
                });

            } else {
                text_poi.setVisibility(View.GONE);
            }

            // 拍摄时间或发表时间
            if (item.getOrderType() == 1) {
                // Order type 1 shows the capture time, given in seconds. Any other type shows the
                // creation time parsed from text. A missing or unparseable value hides the label
                // in either case.
                if (Detect.isValid(item.getTakeTime())) {
                    Date takeDate = CommonUtils.getDateFromSecond(item.getTakeTime());
                    if (takeDate != null) {
                        text_take_time.setText(context.getString(R.string.text_take_time, DateUtil.getDateYMD(takeDate)));
                        text_take_time.setVisibility(View.VISIBLE);
                    } else {
                        text_take_time.setVisibility(View.GONE);
                    }
                } else {
                    text_take_time.setVisibility(View.GONE);
                }
            } else {
                if (Detect.isValid(item.getCreateTimeOriginal())) {
                    Date date = DateUtil.parseDate(item.getCreateTimeOriginal());
                    if (date != null) {
                        text_take_time.setText(context.getString(R.string.text_post_time, DateUtil.getDateYMD(date)));
                        text_take_time.setVisibility(View.VISIBLE);
                    } else {
                        text_take_time.setVisibility(View.GONE);
                    }
                } else {
                    text_take_time.setVisibility(View.GONE);
                }

            }

            // Thought
            if (!Detect.isValid(item.getThought())) {
                field_thought.setVisibility(View.GONE);
            } else {
                field_thought.setVisibility(View.VISIBLE);
                // 处理文字显示
                text_thought.post(new Runnable() {
                    @Override
                    public void run() {
                        // The work is posted to the view so it runs after layout, when the
                        // TextView has a width to measure. A true result means the text was cut to
                        // the configured line count, and only then does the expand button appear.
                        boolean isSplit = TextUtil.ellipsizeThoughtUserCenter(text_thought, item.getThought(), context.getResources().getInteger(R.integer.num_thought_line));
                        if (isSplit) {
                            text_expand.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // 展开全部按钮
                text_expand.setVisibility(View.GONE);
                // The tag holds the expanded state, with false meaning collapsed. It is reset on
                // every bind because a recycled row may still hold true from an earlier post.
                text_expand.setTag(Boolean.valueOf(false));
                text_expand.setText(context.getString(R.string.thought_all));
                text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_all, 0);
                text_expand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When expanded, this collapses back to the configured line limit. When
                        // collapsed, it re-ellipsizes with a 999-line limit, which in practice
                        // shows the whole text.
                        if ((Boolean) text_expand.getTag()) {
                            TextUtil.ellipsizeThoughtUserCenter(text_thought, item.getThought(), context.getResources().getInteger(R.integer.num_thought_line));
                            text_expand.setTag(Boolean.valueOf(false));
                            text_expand.setText(context.getString(R.string.thought_all));
                            text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_all, 0);
                        } else {
                            TextUtil.ellipsizeThoughtUserCenter(text_thought, item.getThought(), 999);
                            text_expand.setTag(Boolean.valueOf(true));
                            text_expand.setText(context.getString(R.string.btn_hide));
                            text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_hide, 0);
                        }
                    }
                });
            }

            // 显示媒体内容
            if (item.getPostClassify() == 1 && item.getPhotoList().size() > 1) {
                // 只有图片张数大于1时才显示多图gridview，否则显示单张图片
                myGridView.setVisibility(View.VISIBLE);
                field_single.setVisibility(View.GONE);
            } else {
                // This branch covers photo posts with one photo or fewer, videos (classify 2) and
                // every other classify value.
                myGridView.setVisibility(View.GONE);
                field_single.setVisibility(View.VISIBLE);

                // play button
                if (item.getPostClassify() == 2) {
                    // Video is checked first, so a video that is also VR shows the play icon, not
                    // the cardboard icon.
                    img_video_recorder.setImageResource(R.drawable.ico_movieplayer);
                    img_video_recorder.setVisibility(View.VISIBLE);
                } else if (item.isVr()) {
                    img_video_recorder.setImageResource(R.drawable.quantum_ic_cardboard_white_24);
                    img_video_recorder.setVisibility(View.VISIBLE);
                } else {
                    img_video_recorder.setVisibility(View.GONE);
                }

                // 图片显示窗口大小由ratio决定：
                //      ratio >= 1 : width为maxWidth，height按比例计算
                //      0 < ratio < 1 : height为maxWidth，width按比例计算
                //      ratio == 0 : width = height = maxWidth
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) field_single.getLayoutParams();
                // The cast assumes field_single sits in a LinearLayout. With maxWidth 900: ratio
                // 1.5 gives 900x600, ratio 0.75 gives 675x900, and ratio 0 gives 900x900. A
                // negative ratio matches no branch and keeps whatever size the params already
                // hold.
                float ratio = item.getRatio();
                if (ratio >= 1f) {
                    layoutParams.width = maxWidth;
                    layoutParams.height = Math.round(maxWidth / item.getRatio());
                } else if (ratio > 0 && ratio < 1f) {
                    layoutParams.width = Math.round(maxWidth * item.getRatio());
                    layoutParams.height = maxWidth;
                } else if (ratio == 0) {
                    layoutParams.width = layoutParams.height = maxWidth;
                }
                field_single.setLayoutParams(layoutParams);

                // feature photo
                ImageUtils.loadImg(item.getPhoto(), video_thumb);
                // The whole Post rides in the tag so the callback can tell which item was tapped.
                video_thumb.setTag(item);
                video_thumb.setOnClickListener(this);
            }

            // lock，私密post显示锁标识
            if (item.getIsPrivate() == 1) {
                text_lock.setVisibility(View.VISIBLE);
            } else {
                text_lock.setVisibility(View.GONE);
            }

            // 点赞状态，tag中绑定holder、position和点赞标识
            String likeFlag;
            // The flag stored is the localized label string for the current state, not a boolean,
            // so the callback must compare against the same string resources.
            if (item.getIsliked() == 1) {
                likeBtn.setImageResource(R.drawable.ico_love_red_s);
                likeFlag = mContext.getString(R.string.btn_isliked);
            } else {
                likeFlag = mContext.getString(R.string.btn_like);
                likeBtn.setImageResource(R.drawable.ico_love_s);
            }
            // The map carries the holder for initLikeField, the index from indexOf and the flag.
            // indexOf uses Post equality, so for duplicate items it returns the first match, and
            // -1 if the item is missing.
            Map map = new HashMap();
            map.put("holder", helper);
            map.put("position", mDatas.indexOf(item));
            map.put("isLiked", likeFlag);
            likeBtn.setTag(map);
            likeBtn.setOnClickListener(this);

            // like num
            if (item.getLike_num() > 0) {
                text_likeNum.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the count into text; passing an int straight to
                // setText would be read as a string resource id.
                text_likeNum.setText("" + item.getLike_num());
            } else {
                text_likeNum.setVisibility(View.GONE);
            }

            // comment button
            Map commentMap = new HashMap();
            // The comment callback gets the post id, the current comment count and the poster's
            // nick under these keys.
            commentMap.put("postId", item.getPost_id());
            commentMap.put("commentNum", item.getComment_num());
            commentMap.put("postUser", item.getNick());
            commentBtn.setTag(commentMap);
            commentBtn.setOnClickListener(this);

            // comment num
            if (item.getComment_num() > 0) {
                text_commentNum.setVisibility(View.VISIBLE);
                text_commentNum.setText("" + item.getComment_num());
            } else {
                text_commentNum.setVisibility(View.GONE);
            }

            // more button
            moreBtn.setTag(item);
            // The more button also carries the whole Post as its tag.
            moreBtn.setOnClickListener(this);
        } else {
            field_content.setVisibility(View.GONE);
            field_time.setVisibility(View.VISIBLE);
            // Year header rows show only the year text and hide the content container.
            TextView text_year = helper.getView(R.id.text_year);
            text_year.setText(String.valueOf(item.getYear()));
        }
    }

    /**
     * 对于当前已经存在于TimelinePostAdapter中的某项，仅更新点赞数，不刷新整个adapter
     * */
    public void initLikeField(Post dataEntity, ViewHolder viewHolder) {
        final TextView text_likeNum;

        text_likeNum = viewHolder.getView(R.id.text_likeNum);

        // Same rule as in convert: a count of zero or less hides the like number.
        if (dataEntity.getLike_num() > 0) {
            text_likeNum.setVisibility(View.VISIBLE);
            text_likeNum.setText("" + dataEntity.getLike_num());
        } else {
            text_likeNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap this adapter handles arrives here. The callback gets only the clicked view and
        // must tell buttons apart by the view and read their tags.
        if (mCallback != null) {
            mCallback.adapterViewClick(v);
        }
    }

}
