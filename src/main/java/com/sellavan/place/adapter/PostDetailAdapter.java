/*
 * Binds a list of Post objects to detail rows in a list, each showing the author or a follow
 * button, a media area, location, expandable thought text, liker avatars, a comment preview and
 * like, comment and more buttons. getView inflates a row once, caches its views in a ViewHolder,
 * sizes the media area from an aspect ratio, then picks one of three media branches: a video
 * player, a VR panorama, or a swipeable photo pager with a thumbnail strip. Photo pages come from
 * the inner ImagePageAdapter, which calls loadBigView to load each image and lay tag labels over
 * it. The follow, like, comment, more and liker buttons all go through onClick to the
 * AdapterCallback, with their data stored in the clicked view's tag. preparePostIds and
 * vrLayoutHashMap are shared by all rows, and the pager and thumbnail listeners write the chosen
 * photo back into the Post so a rebound row restores it.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventSaveImage;
import com.sellavan.place.ui.customerview.DecoratorViewPager;
import com.sellavan.place.ui.customerview.LabelView;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.customerview.layout.PoiLayout;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.ui.customerview.layout.UserLayout;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EffectUtil;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.TextUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.PicassoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementing View.OnClickListener lets this one adapter instance serve as the listener for every
 * follow, like, comment, more and liker button; the callback tells them apart by the view it
 * receives and the tag set on it in getView or initLikeField.
 */
public class PostDetailAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private Context context;
    private Fragment fragment;
    private List<Post> items;
    /**
     * Screen metrics are read once, when the adapter is created. Every media height in this class
     * is derived as widthPixels divided by a width-to-height ratio.
     */
    private DisplayMetrics dm = CommonUtils.getDisplayMetrics();
    public static final String TAG = "PostDetailAdapter";
    private AdapterCallback mCallback;
    /**
     * VR posts ignore their stored ratios and always use this width-to-height value; on a 1080 px
     * wide screen the panorama is round(1080 / 1.5) = 720 px tall.
     */
    public static final float DEFAULT_VR_RATIO = 1.5f;
    /**
     * Ids of video and VR posts that have been bound to a row, in first-bind order and without
     * duplicates. A VR id is dropped again when its panorama layout is reused for a different
     * post. getPreparePostIds hands out this same list object.
     */
    private List<Long> preparePostIds = new ArrayList<Long>();
    /**
     * Starts at -1 and is only stored and returned by the accessors at the bottom of the class.
     */
    private int currentActivityPosition = -1;
    //保持一个队列存储已生成的VR,如果change时重复的进行在重设
    private HashMap<Long, VrPanoramaLayout> vrLayoutHashMap = new HashMap<>();

    /**
     * The items list is kept by reference, so changes the caller makes to it show up after
     * notifyDataSetChanged. The fragment hosts the video and VR layouts and receives context-menu
     * registrations for photo pages.
     */
    public PostDetailAdapter(Fragment fragment, Context context, List<Post> items, AdapterCallback callback) {
        this.fragment = fragment;
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        mCallback = callback;
        preparePostIds = new ArrayList<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter; preparePostIds and vrLayoutHashMap are not reset here.
        super.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The items list must not be null, since its size is read directly.
        return items.size();
    }

    @Override
    public Post getItem(int position) {
        // Returns null when Detect.isValid rejects the list; getView reads the result without a
        // null check.
        return Detect.isValid(items) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a post if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Start time for the totalTime log written just before getView returns.
        long bengintime = System.currentTimeMillis();
        final ViewHolder viewHolder;
        // A new row is inflated once and all its child views are looked up and stored in a
        // ViewHolder. A recycled row takes the holder back from its tag, which skips every
        // findViewById call.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_item_post_detail, null);
            viewHolder.userLayout = (UserLayout) view.findViewById(R.id.field_user);
            viewHolder.followBtn = (ImageButton) view.findViewById(R.id.followBtn);
            viewHolder.create_time = (TextView) view.findViewById(R.id.create_time);
            viewHolder.videoview = (RelativeLayout) view.findViewById(R.id.videoview);
            viewHolder.imgViewPager = (DecoratorViewPager) view.findViewById(R.id.bigViewPager);
            viewHolder.layout_pano = (VrPanoramaLayout) view.findViewById(R.id.layout_pano);
            viewHolder.field_takeTime = (LinearLayout) view.findViewById(R.id.field_takeTime);
            viewHolder.takeTime = (TextView) view.findViewById(R.id.takeTime);
            viewHolder.field_thumbnail = (ScrollIndicatorView) view.findViewById(R.id.field_thumbnail);
            viewHolder.field_thumbnail.setSplitAuto(false);
            viewHolder.filed_margin_nothumbnail = view.findViewById(R.id.filed_margin_nothumbnail);
            // Thumbnail sizes in pixels, read once per row and later passed to ImageUtils.loadUrl
            // so thumbnails are requested at that size.
            viewHolder.thumb_itemWidth = context.getResources().getDimensionPixelSize(R.dimen.width_thumb_photo);
            viewHolder.thumb_itemHeight = context.getResources().getDimensionPixelSize(R.dimen.height_thumb_photo);
            viewHolder.poiLayout = (PoiLayout) view.findViewById(R.id.layout_poi);
            viewHolder.field_thought = (FrameLayout) view.findViewById(R.id.field_thought);
            viewHolder.thought = (TextView) view.findViewById(R.id.thought);
            viewHolder.text_expand = (TextView) view.findViewById(R.id.text_expand);
            viewHolder.field_like = (LinearLayout) view.findViewById(R.id.filed_like);
            viewHolder.indicator_avatars = (ScrollIndicatorView) view.findViewById(R.id.indicator_avatars);
            viewHolder.indicator_avatars.setSplitAuto(false);
            viewHolder.likeMoreBtn = view.findViewById(R.id.likeMoreBtn);
            viewHolder.text_like_sum = (TextView) view.findViewById(R.id.text_like_sum);
            // Avatar capacity: one slot is an avatar plus its right margin, and the strip is the
            // screen width minus both horizontal margins minus one avatar width. For example, with
            // 1080 px, 16 px margins, 90 px avatars and 10 px gaps, the strip is 1080 - 32 - 90 =
            // 958 px and holds 958 / 100 = 9 avatars (integer division).
            int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.avatar_like) + context.getResources().getDimensionPixelSize(R.dimen.margin_avatar_like);
            int fieldWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.margin_horizontal) * 2 - context.getResources().getDimensionPixelSize(R.dimen.avatar_like);
            viewHolder.maxAvatarConut = fieldWidth / itemWidth;
            viewHolder.avatarLayoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.avatar_like), context.getResources().getDimensionPixelSize(R.dimen.avatar_like));
            viewHolder.avatarLayoutParams.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_avatar_like), 0);
            // The avatar strip gets that computed width and the avatar height as fixed layout
            // params.
            LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(fieldWidth, context.getResources().getDimensionPixelSize(R.dimen.avatar_like));
            viewHolder.indicator_avatars.setLayoutParams(fieldLayoutParams);
            viewHolder.list_comment = (ListView) view.findViewById(R.id.list_comment);
            viewHolder.likeBtn = (ImageView) view.findViewById(R.id.likeBtn);
            viewHolder.text_likeNum = (TextView) view.findViewById(R.id.text_likeNum);
            viewHolder.commentBtn = (ImageView) view.findViewById(R.id.commentBtn);
            viewHolder.text_commentNum = (TextView) view.findViewById(R.id.text_commentNum);
            viewHolder.moreBtn = (ImageView) view.findViewById(R.id.moreBtn);
            viewHolder.border_post = view.findViewById(R.id.post_border);
            // The holder is attached to the row so later getView calls with this convertView reuse
            // it.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final Post dataEntity = getItem(position);
        // The author block is rebuilt from the post's user fields on every bind, since a recycled
        // row may have shown another author.
        viewHolder.userLayout.initUser(new User(dataEntity.getUser_id(),
                dataEntity.getNick(), dataEntity.getAvatar(),
                dataEntity.getDescription()), context);
        // A follow button replaces the creation time only when followType is 1 and the author is
        // not the logged-in user. Its tag map carries the holder and row position for the
        // callback.
        if (dataEntity.getFollowType() == 1
                && !LoginManager.getInstance().isCurrentUser(dataEntity.getUser_id())) {
            viewHolder.followBtn.setVisibility(View.VISIBLE);
            Map<String, Object> map = new HashMap<>();
            map.put("holder", viewHolder);
            map.put("position", position);
            viewHolder.followBtn.setTag(map);
            viewHolder.followBtn.setOnClickListener(this);
            viewHolder.create_time.setVisibility(View.GONE);
        } else {
            viewHolder.followBtn.setVisibility(View.GONE);
            viewHolder.create_time.setVisibility(View.VISIBLE);
            viewHolder.create_time.setText(dataEntity.getCreate_time());
        }
        //获取比例
        float ratio = 0;
        // Ratio precedence: the currently selected photo's ratio when the index is in range, else
        // the post's own ratio when the first is zero or negative, and VR always overrides both.
        // Example: selected photo ratio 0 and post ratio 0.75 gives 0.75.
        if (dataEntity.getSelectedIndex() >= 0 && dataEntity.getSelectedIndex() <= dataEntity.getPhotoListV2().size() - 1) {
            ratio = (dataEntity.getPhotoListV2().get(dataEntity.getSelectedIndex())).getRatio();
        }
        if (ratio <= 0) {
            ratio = dataEntity.getRatio();
        }
        if (dataEntity.isVr()) {
            ratio = DEFAULT_VR_RATIO;
        }
        // The height comes from the width: 1080 px at ratio 0.75 gives round(1080 / 0.75) = 1440
        // px. The same params object is applied to all three media containers, so whichever one is
        // shown already has the size.
        if (ratio > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.videoview.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = Math.round(lp.width / ratio);
            viewHolder.videoview.setLayoutParams(lp);
            viewHolder.imgViewPager.setLayoutParams(lp);
            viewHolder.layout_pano.setLayoutParams(lp);
        } else {
            // With no usable ratio the media area falls back to a square the width of the screen.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.videoview.getLayoutParams();
            lp.width = lp.height = dm.widthPixels;
            viewHolder.videoview.setLayoutParams(lp);
            viewHolder.imgViewPager.setLayoutParams(lp);
            viewHolder.layout_pano.setLayoutParams(lp);
        }

        // post classify 2 is a video post
        if (dataEntity.getPostClassify() == 2) {
            // Video branch: only the video container stays visible, and the pager and panorama are
            // hidden.
            Debug.i("init videoview" + position + ",postId:" + dataEntity.getPost_id());

            viewHolder.videoview.setVisibility(View.VISIBLE);
            viewHolder.imgViewPager.setVisibility(View.GONE);
            viewHolder.layout_pano.setVisibility(View.GONE);

            // A recycled row may still hold the previous post's player; clearChild calls
            // onDetached on it before removing it.
            if (viewHolder.videoview.getChildCount() > 0) {
                viewHolder.clearChild();
            }
            // A fresh player is built on every bind and initialised with the video, the cover
            // photo and the post id.
            final VideoPlayLayout videoPlayLayout = new VideoPlayLayout(context);
            viewHolder.videoview.addView(videoPlayLayout);
            videoPlayLayout.init(fragment, dataEntity.getVideo(), dataEntity.getPhoto(), PostDetailAdapter.TAG, dataEntity.getPost_id());
            // Tapping anywhere in the video container starts playback of this row's player.
            viewHolder.videoview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayLayout.start();
                }
            });
            // The player is tagged with a value that CommonUtils.geneTag derives from the post id,
            // the same way the pager and panorama are tagged.
            videoPlayLayout.setTag(CommonUtils.geneTag(dataEntity.getPost_id()));
            // Each video post id is recorded once, no matter how often the row is rebound.
            if (!preparePostIds.contains(dataEntity.getPost_id())) {
                preparePostIds.add(dataEntity.getPost_id());
            }
        } else if (dataEntity.isVr()) {
            // VR branch: the panorama layout belongs to the row, so a recycled row re-initialises
            // the same layout object for a new post.
            viewHolder.videoview.setVisibility(View.GONE);
            viewHolder.imgViewPager.setVisibility(View.GONE);
            viewHolder.layout_pano.setVisibility(View.VISIBLE);
            long start = System.currentTimeMillis();
            final VrPanoramaLayout layout_pano = viewHolder.layout_pano;
            layout_pano.setTag(CommonUtils.geneTag(dataEntity.getPost_id()));
            layout_pano.init(fragment, dataEntity, PostDetailAdapter.TAG, position);
            // Finds the entry whose layout is this row's panorama, which belongs to the post the
            // row showed before. It removes that post from both the map and preparePostIds, so the
            // old post no longer counts as prepared. The loop can stop after the first match
            // because every bind clears an earlier entry for this layout before adding its own,
            // leaving at most one.
            Iterator<Map.Entry<Long, VrPanoramaLayout>> iter = vrLayoutHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, VrPanoramaLayout> entry = iter.next();
                if (layout_pano.equals(entry.getValue())) {
                    Debug.i("remove old:" + entry.getKey());
                    preparePostIds.remove(entry.getKey());
                    iter.remove();
                    break;
                }
            }
            // The map now records that this layout shows the current post.
            vrLayoutHashMap.put(dataEntity.getPost_id(), layout_pano);
            if (!preparePostIds.contains(dataEntity.getPost_id())) {
                preparePostIds.add(dataEntity.getPost_id());
            }
            Debug.i("vrtime:" + (System.currentTimeMillis() - start));
        } else {
            // Photo branch. When the post has no photo objects, they are built from the plain URL
            // list with only the image set, so their ratio keeps the Photo default, and the list
            // is stored back on the post for later binds.
            viewHolder.videoview.setVisibility(View.GONE);
            viewHolder.layout_pano.setVisibility(View.GONE);
            viewHolder.imgViewPager.setVisibility(View.VISIBLE);
            if (!Detect.isValid(dataEntity.getPhotoListV2())) {
                List<Photo> photoListV2 = new ArrayList<>();
                for (String photo : dataEntity.getPhotoList()) {
                    Photo photo1 = new Photo();
                    photo1.setImage(photo);
                    photoListV2.add(photo1);
                }
                dataEntity.setPhotoListV2(photoListV2);
            }
            // A new pager adapter is set on every bind, and the stored selected photo is restored
            // when its index is in range.
            viewHolder.imgViewPager.setAdapter(new ImagePageAdapter(viewHolder,dataEntity));
            if (dataEntity.getSelectedIndex() >= 0 && dataEntity.getSelectedIndex() <= dataEntity.getPhotoListV2().size() - 1) {
                viewHolder.imgViewPager.setCurrentItem(dataEntity.getSelectedIndex());
            }
            final ViewHolder holder = viewHolder;
            viewHolder.imgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // lastPosition starts at the restored page and tracks the page whose thumbnail is
                // highlighted. heightChanged records that a swipe changed the pager height.
                private int lastPosition = holder.imgViewPager.getCurrentItem();
                private boolean heightChanged = false;


                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Only runs while a swipe is between two pages and a next page exists;
                    // positionOffset is 0 when a page sits exactly in place.
                    if (!(positionOffset <= 0) && position + 1 <= dataEntity.getPhotoListV2().size() - 1) {
                        float ratio0 = dataEntity.getPhotoListV2().get(position).getRatio();
                        float ratio1 = dataEntity.getPhotoListV2().get(position + 1).getRatio();
                        Debug.i("position:" + position + ",positionOffset:" + positionOffset + ",positionOffsetPixels:" + positionOffsetPixels);
                        if (ratio0 > 0 && ratio1 > 0 && ratio0 != ratio1) {
                            heightChanged = true;
                            // The height is blended linearly between the two pages' ratios.
                            // Example: ratio0 1.0, ratio1 2.0 and offset 0.25 give 1.0 * 0.75 +
                            // 2.0 * 0.25 = 1.25, so the height is round(1080 / 1.25) = 864 px.
                            float newRatio = ratio0 * (1 - positionOffset) + ratio1 * positionOffset;
                            int layoutheight = Math.round(dm.widthPixels / newRatio);
                            ViewGroup.LayoutParams layoutParams = holder.imgViewPager.getLayoutParams();
                            layoutParams.height = layoutheight;
                            holder.imgViewPager.setLayoutParams(layoutParams);
                            View viewLayout = null;
                            // The page with the larger ratio, whose own image is shorter than the
                            // blended height, has its image view, found by the image URL tag set
                            // in instantiateItem, stretched to that height as well.
                            if (ratio0 > newRatio) {
                                viewLayout = holder.imgViewPager.findViewWithTag((dataEntity.getPhotoListV2().get(position).getImage()));
                            } else if (ratio1 > newRatio) {
                                viewLayout = holder.imgViewPager.findViewWithTag((dataEntity.getPhotoListV2().get(position + 1).getImage()));
                            }
                            if (viewLayout != null) {
                                ViewGroup.LayoutParams layoutParams2 = viewLayout.getLayoutParams();
                                layoutParams2.height = layoutheight;
                                viewLayout.setLayoutParams(layoutParams2);
                            }
                        }
                        // The tag-label overlays of both pages are hidden once the drag is more
                        // than 5 px past either edge, so labels do not slide with the images.
                        // onPageScrollStateChanged shows the settled page's overlay again.
                        View overLayout = holder.imgViewPager.findViewWithTag(geneOverLayTag(dataEntity.getPost_id(), dataEntity.getPhotoListV2().get(position).getImage()));
                        View overLayout2 = holder.imgViewPager.findViewWithTag(geneOverLayTag(dataEntity.getPost_id(), dataEntity.getPhotoListV2().get(position + 1).getImage()));
                        if (positionOffsetPixels > 5) {
                            if (dm.widthPixels - positionOffsetPixels > 5) {
                                CommonUtils.setViewVisibility(overLayout, View.INVISIBLE);
                                CommonUtils.setViewVisibility(overLayout2, View.INVISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // The chosen page is saved as the post's selected index, so a later bind
                    // restores it, and the thumbnail strip follows it. The strip's first child is
                    // a FixedIndicatorView whose items are groups wrapping the thumbnail. The
                    // previous thumbnail is dimmed to 0.5 and the new one set to 1.0.
                    if (position >= 0 && position < dataEntity.getPhotoListV2().size()) {
                        dataEntity.setSelectedIndex(position);
                        holder.field_thumbnail.setPosition(position);
                        holder.field_thumbnail.setCurrentItem(position, true);
                        if (lastPosition != position) {
                            if (((FixedIndicatorView) (holder.field_thumbnail.getChildAt(0))).getChildAt(lastPosition) != null) {
                                ((ViewGroup) ((ViewGroup) (holder.field_thumbnail.getChildAt(0))).getChildAt(lastPosition)).getChildAt(0).setAlpha(0.5f);
                            }
                        }
                        if (((FixedIndicatorView) (holder.field_thumbnail.getChildAt(0))).getChildAt(position) != null) {
                            ((ViewGroup) ((ViewGroup) (holder.field_thumbnail.getChildAt(0))).getChildAt(position)).getChildAt(0).setAlpha(1.0f);
                        }

                        lastPosition = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // When the swipe settles, the selected page's labels are shown again. A
                    // RecommendFragment host is told to restart its current view if the height
                    // changed during the swipe. The pager then snaps to the exact height for the
                    // selected photo's ratio.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        View overLayout = holder.imgViewPager.findViewWithTag(geneOverLayTag(dataEntity.getPost_id(), dataEntity.getPhotoListV2().get(lastPosition).getImage()));
                        CommonUtils.setViewVisibility(overLayout, View.VISIBLE);
                        if (heightChanged && fragment instanceof RecommendFragment) {
                            ((RecommendFragment) fragment).startCurrentActivityView();
                            heightChanged = false;
                        }
                        float ratio0 = dataEntity.getPhotoListV2().get(lastPosition).getRatio();
                        if (ratio0 > 0) {
                            ViewGroup.LayoutParams layoutParams = holder.imgViewPager.getLayoutParams();
                            layoutParams.height = Math.round(dm.widthPixels / ratio0);
                            holder.imgViewPager.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
            // The pager is tagged with the post-id-derived tag, like the video and VR views.
            viewHolder.imgViewPager.setTag(CommonUtils.geneTag(dataEntity.getPost_id()));

        }
        // 图象列表
        if (dataEntity.getPhotoList() != null && dataEntity.getPhotoList().size() > 1) {
            // The thumbnail strip appears only for more than one entry in the plain photo URL
            // list; otherwise a spacer view takes its place.
            viewHolder.field_thumbnail.setVisibility(View.VISIBLE);
            viewHolder.filed_margin_nothumbnail.setVisibility(View.GONE);
            final ViewHolder holder = viewHolder;
            viewHolder.field_thumbnail.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View selectItemView, int select, int preSelect) {
                    // Ignores re-selecting the same item or the page already shown. A selected
                    // index of -1 is treated as 0 before dimming. The pager jumps without
                    // animation, so onPageScrolled never blends a height; the height is set
                    // directly from the chosen photo's ratio and its overlay is made visible.
                    if (select != preSelect && select != dataEntity.getSelectedIndex()) {
                        selectItemView.setAlpha(1.0f);
                        holder.field_thumbnail.setCurrentItem(select, true);
                        int selectLast = dataEntity.getSelectedIndex();
                        if (selectLast < 0) {
                            selectLast = 0;
                        }
                        if (((FixedIndicatorView) (holder.field_thumbnail.getChildAt(0))).getChildAt(selectLast) != null) {
                            ((ViewGroup) ((ViewGroup) (holder.field_thumbnail.getChildAt(0))).getChildAt(selectLast)).getChildAt(0).setAlpha(0.5f);
                            dataEntity.setSelectedIndex(select);
                        }
                        holder.imgViewPager.setCurrentItem(select, false);

                        float ratio0 = dataEntity.getPhotoListV2().get(select).getRatio();
                        if (ratio0 > 0) {
                            ViewGroup.LayoutParams layoutParams = holder.imgViewPager.getLayoutParams();
                            layoutParams.height = Math.round(dm.widthPixels / ratio0);
                            holder.imgViewPager.setLayoutParams(layoutParams);
                        }
                        View overLayout = holder.imgViewPager.findViewWithTag(geneOverLayTag(dataEntity.getPost_id(), dataEntity.getPhotoListV2().get(select).getImage()));
                        CommonUtils.setViewVisibility(overLayout, View.VISIBLE);
                    }
                }
            });
            viewHolder.field_thumbnail.setAdapter(new Indicator.IndicatorAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        // Thumbnails are inflated from the application context and reused through
                        // convertView. Only the selected index is drawn at full opacity.
                        convertView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.item_thumb, parent, false);
                    }
                    RecyclerImageView bigViewImage = (RecyclerImageView) convertView;
                    final String node = dataEntity.getPhotoList().get(position);
                    if (position == dataEntity.getSelectedIndex()) {
                        bigViewImage.setAlpha(1.0f);
                    } else {
                        bigViewImage.setAlpha(0.5f);
                    }
                    // Each thumbnail is requested at the holder's thumbnail pixel size.
                    ImageUtils.loadUrl(node, holder.thumb_itemWidth, holder.thumb_itemHeight, PostDetailAdapter.TAG).into(bigViewImage);
                    return convertView;
                }

                @Override
                public int getCount() {
                    return dataEntity.getPhotoList().size();
                }
            });
        } else {
            viewHolder.field_thumbnail.setVisibility(View.GONE);
            viewHolder.filed_margin_nothumbnail.setVisibility(View.VISIBLE);
        }
        // The location block is shown only when the post has a POI name accepted by
        // Detect.isValid.
        if (Detect.isValid(dataEntity.getPoi_name())) {
            viewHolder.poiLayout.setVisibility(View.VISIBLE);
            viewHolder.poiLayout.init(new Poi(dataEntity.getPoi_id(), dataEntity.getPoi_name(), dataEntity.getLocation()), context);
        } else {
            viewHolder.poiLayout.setVisibility(View.GONE);
        }

        if (Detect.isValid(dataEntity.getThought())) {
            viewHolder.field_thought.setVisibility(View.VISIBLE);
            // When the list holds a single post, the full thought text is shown with no expand
            // control.
            if (items.size() == 1) {
                viewHolder.thought.setText(TextUtil.generateThought(dataEntity.getThought(), dataEntity.getTagList(), context));
                viewHolder.text_expand.setVisibility(View.GONE);
            } else {
                final ViewHolder holder = viewHolder;
                // Ellipsizing is deferred with post so it runs after the current layout pass. The
                // expand control is revealed only if ellipsizeThought reports that it cut the text
                // to num_thought_line lines.
                viewHolder.thought.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSplit = TextUtil.ellipsizeThought(holder.thought, dataEntity.getThought(), dataEntity.getTagList(), context.getResources().getInteger(R.integer.num_thought_line), context);
                        if (isSplit) {
                            holder.text_expand.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Every bind resets the expand control to hidden and collapsed, with the "all"
                // label. This runs before the posted runnable, so the runnable can still reveal
                // it.
                viewHolder.text_expand.setVisibility(View.GONE);
                viewHolder.text_expand.setTag(false);
                viewHolder.text_expand.setText(context.getString(R.string.thought_all));
                viewHolder.text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_all, 0);
                viewHolder.text_expand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Boolean tag holds the expanded state. Expanding re-renders with a
                        // 999-line limit; collapsing re-renders with the configured line count and
                        // restores the "all" label and icon.
                        if ((boolean) holder.text_expand.getTag()) {
                            TextUtil.ellipsizeThought(holder.thought, dataEntity.getThought(), dataEntity.getTagList(), context.getResources().getInteger(R.integer.num_thought_line), context);
                            holder.text_expand.setTag(false);
                            holder.text_expand.setText(context.getString(R.string.thought_all));
                            holder.text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_all, 0);
                        } else {
                            TextUtil.ellipsizeThought(holder.thought, dataEntity.getThought(), dataEntity.getTagList(), 999, context);
                            holder.text_expand.setTag(true);
                            holder.text_expand.setText(context.getString(R.string.btn_hide));
                            holder.text_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.thought_hide, 0);
                        }
                    }
                });
            }
        } else {
            viewHolder.field_thought.setVisibility(View.GONE);
        }

        long likeTime = System.currentTimeMillis();
        // The like count and avatar strip are built by initLikeField, timed for the debug log.
        initLikeField(dataEntity, viewHolder);
        Debug.i("likeTime:" + (System.currentTimeMillis() - likeTime));
        // A comment preview appears only when the count is positive and a comment list exists. The
        // list is copied so the adapter and the click handler share one snapshot.
        if (dataEntity.getComment_num() > 0 && Detect.isValid(dataEntity.getComment_list())) {
            final List<Comment> list = new ArrayList<>();
            list.addAll(dataEntity.getComment_list());
            viewHolder.list_comment.setVisibility(View.VISIBLE);
            SimpleCommentAdapter mAdapter = new SimpleCommentAdapter(context, list);
            viewHolder.list_comment.setAdapter(mAdapter);
            viewHolder.list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    // Tapping a preview comment opens the comment screen for its post, passing the
                    // author nick, the total count and the tapped comment.
                    Comment comment = list.get(index);
                    IntentConst.startComment(context, comment.getPost_id(), dataEntity.getNick(), dataEntity.getComment_num(), comment);
                }
            });
        } else {
            viewHolder.list_comment.setVisibility(View.GONE);
        }

        // 点赞
        String likeFlag;
        // The heart icon and the label string both follow isliked == 1; the label goes into the
        // like button's tag map under "isLiked" along with the holder and position.
        if (dataEntity.getIsliked() == 1) {
            viewHolder.likeBtn.setImageResource(R.drawable.ico_love_red);
            likeFlag = context.getString(R.string.btn_isliked);
        } else {
            likeFlag = context.getString(R.string.btn_like);
            viewHolder.likeBtn.setImageResource(R.drawable.ico_love);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("holder", viewHolder);
        map.put("position", position);
        map.put("isLiked", likeFlag);
        viewHolder.likeBtn.setTag(map);
        viewHolder.likeBtn.setOnClickListener(this);
        // 评论
        Map<String, Object> commentMap = new HashMap<>();
        // The comment button's tag carries the post id, comment count and author nick for the
        // callback.
        commentMap.put("postId", dataEntity.getPost_id());
        commentMap.put("commentNum", dataEntity.getComment_num());
        commentMap.put("postUser", dataEntity.getNick());
        viewHolder.commentBtn.setTag(commentMap);
        viewHolder.commentBtn.setOnClickListener(this);
        // The comment count text is shown only when it is positive.
        if (dataEntity.getComment_num() > 0) {
            viewHolder.text_commentNum.setVisibility(View.VISIBLE);
            viewHolder.text_commentNum.setText(dataEntity.getComment_num() + "");
        } else {
            viewHolder.text_commentNum.setVisibility(View.GONE);
        }
        // 更多
        viewHolder.moreBtn.setTag(dataEntity);
        // The more button's tag is the Post itself.
        viewHolder.moreBtn.setOnClickListener(this);
        // The divider border is hidden when the list holds one post or none.
        if (getCount() <= 1) {
            viewHolder.border_post.setVisibility(View.GONE);
        }
        Debug.i(dataEntity.getPost_id()+"-totalTime:" + (System.currentTimeMillis() - bengintime));
        return view;
    }

    /**
     * Fills the like area of a holder from a post. The number is shown only when positive, the
     * avatar strip shows min(likers, maxAvatarConut) avatars, and the "more" button appears when
     * the total like count exceeds that capacity.
     */
    public void initLikeField(Post dataEntity, ViewHolder viewHolder) {
        if (dataEntity.getLike_num() > 0) {
            viewHolder.text_likeNum.setVisibility(View.VISIBLE);
            viewHolder.text_likeNum.setText(dataEntity.getLike_num() + "");
        } else {
            viewHolder.text_likeNum.setVisibility(View.GONE);
        }
        // 点赞头像
        if (Detect.isValid(dataEntity.getLikeUserList())) {
            viewHolder.field_like.setVisibility(View.VISIBLE);
            final int i1;
            // Example: 15 likers with room for 9 gives i1 = 9, so the strip never lays out more
            // avatars than fit.
            if (dataEntity.getLikeUserList().size() > viewHolder.maxAvatarConut) {
                i1 = viewHolder.maxAvatarConut;
            } else {
                i1 = dataEntity.getLikeUserList().size();
            }
            long likeTime = System.currentTimeMillis();
            viewHolder.indicator_avatars.setAdapter(new Indicator.IndicatorAdapter() {

                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.item_like_avatar, parent, false);
                    }
                    UserAvatarLayout userAvatarLayout = (UserAvatarLayout) convertView;
                    // Each avatar is initialised from the liker at that index, which is always
                    // below i1 and so inside the list.
                    userAvatarLayout.init(dataEntity.getLikeUserList().get(i).getUser_id(),
                            dataEntity.getLikeUserList().get(i).getAvatar(),
                            dataEntity.getLikeUserList().get(i).getNick(), context);
                    return convertView;
                }

                @Override
                public int getCount() {
                    return i1;
                }
            });
            Debug.i("likeTime(1):" + (System.currentTimeMillis() - likeTime));

            // The "more" button compares the total like count, not the size of the liker list,
            // with the capacity. It shows the total, carries the post id as its tag, and loses its
            // listener when hidden.
            if (dataEntity.getLike_num() > viewHolder.maxAvatarConut) {
                viewHolder.text_like_sum.setText(String.valueOf(dataEntity.getLike_num()));
                viewHolder.likeMoreBtn.setVisibility(View.VISIBLE);
                viewHolder.likeMoreBtn.setTag(dataEntity.getPost_id());
                viewHolder.likeMoreBtn.setOnClickListener(this);
            } else {
                viewHolder.likeMoreBtn.setVisibility(View.GONE);
                viewHolder.likeMoreBtn.setOnClickListener(null);
            }
        } else {
            viewHolder.field_like.setVisibility(View.GONE);
        }
    }

    /**
     * Cached child views of one row, plus the avatar capacity and thumbnail sizes computed once at
     * inflate time and reused on every rebind.
     */
    public class ViewHolder {
        UserLayout userLayout;
        ImageButton followBtn;
        TextView create_time;

        RelativeLayout videoview;
        DecoratorViewPager imgViewPager;
        VrPanoramaLayout layout_pano;
        LinearLayout field_takeTime;

        TextView takeTime;
        ScrollIndicatorView field_thumbnail;
        View filed_margin_nothumbnail;
        PoiLayout poiLayout;
        FrameLayout field_thought;
        TextView thought;
        TextView text_expand;
        LinearLayout field_like;
        ScrollIndicatorView indicator_avatars;
        View likeMoreBtn;
        TextView text_like_sum;
        LinearLayout.LayoutParams avatarLayoutParams;
        int maxAvatarConut;

        ListView list_comment;
        ImageView likeBtn;
        TextView text_likeNum;
        ImageView commentBtn;
        TextView text_commentNum;
        ImageView moreBtn;
        View border_post;
        int thumb_itemWidth;
        int thumb_itemHeight;

        public TextView getCreate_time() {
            return create_time;
        }

        /**
         * Releases a previous player through onDetached before emptying the video container, so
         * the player is not simply dropped while still attached.
         */
        public void clearChild() {
            if (videoview != null && videoview.getChildCount() > 0) {
                if (videoview.getChildAt(0) instanceof VideoPlayLayout) {
                    Debug.i("oldPlay release");
                    VideoPlayLayout oldPlay = (VideoPlayLayout) videoview.getChildAt(0);
                    oldPlay.onDetached();
                }
                videoview.removeAllViews();
            }
        }
    }

    /**
     * Every button click is forwarded unchanged. The callback reads the tag: a holder and position
     * map for follow, the same map plus "isLiked" for like, a post id, count and nick map for
     * comment, the Post for more, and a post id for the liker "more" button.
     */
    @Override
    public void onClick(View v) {
        mCallback.adapterViewClick(v);
    }

    /**
     * Returns the live list, so the caller sees later additions and removals made by getView.
     */
    public List<Long> getPreparePostIds() {
        return preparePostIds;
    }

    /**
     * Loads one page image and, after it loads, overlays its tag labels. For VR posts the URL is
     * cut at its last slash, so "a/b/c.jpg" becomes "a/b", and the image view is hidden; it
     * becomes visible again only if the load fails.
     */
    private void loadBigView(final ViewHolder viewHolder, final Photo photo, final FrameLayout drawableOverlay, final ImageView imageView, final Post post) {
        final List<TagItem> tagItemList = photo.getImageTagList();
        String temp = photo.getImage();
        if (post.isVr()) {
            temp = temp.substring(0, temp.lastIndexOf("/"));
            imageView.setVisibility(View.GONE);
        }
        final String image = temp;
        ImageUtils.loadUrl(image, TAG)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Labels are placed only when the photo has tag items; the height work
                        // runs off the main thread.
                        if (Detect.isValid(tagItemList)) {
                            new AsyncTask<Object, Integer, Object>() {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    Object result;
                                    // A known ratio is returned as a Float. Otherwise the cached
                                    // file path is looked up in the background, and onPostExecute
                                    // tells the two cases apart by type.
                                    if (photo.getRatio() > 0) {
                                        result = photo.getRatio();
                                    } else {
                                        Debug.i("onSuccess:");
                                        result = PicassoUtil.getCachePath(context, image);
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object obj) {
                                    if (obj != null) {
                                        int picHeight;
                                        if (obj instanceof Float) {
                                            // From a ratio: 1080 / 0.75 = 1440 px. From the file:
                                            // width times image height over image width, so a 1600
                                            // x 1200 image gives 1080 * 1200 / 1600 = 810 px.
                                            picHeight = (int) (dm.widthPixels / (Float) obj);
                                            Debug.i("height:" + picHeight);
                                        } else {
                                            int[] size = ImageUtils.getImageSize((String) obj);
                                            Debug.i("viewHolder.bigView:" + size[0] + "," + size[1]);
                                            picHeight = dm.widthPixels * size[1] / size[0];
                                        }
                                        final int viewHeight = picHeight;
                                        // Pages are recreated as the pager scrolls, so labels are
                                        // placed only if the overlay still carries this post's and
                                        // image's tag.
                                        if (!drawableOverlay.getTag().equals(geneOverLayTag(post.getPost_id(), photo.getImage()))) {
                                            Debug.i("holder view changed");
                                        } else {
                                            if (Detect.isValid(tagItemList)) {
                                                // Old labels are removed first so a reload does not
                                                // stack duplicates. The overlay is then resized to
                                                // the image height.
                                                drawableOverlay.removeAllViews();
                                                drawableOverlay.setVisibility(View.VISIBLE);
                                                ViewGroup.LayoutParams layoutParams = drawableOverlay.getLayoutParams();
                                                layoutParams.height = viewHeight;
                                                drawableOverlay.setLayoutParams(layoutParams);
                                                drawableOverlay.postInvalidate();
                                                // Labels are added in a posted runnable, after the
                                                // overlay has been laid out at its new height.
                                                // Coordinates are fractions of the image: cox 0.5
                                                // and coy 0.25 on 1080 x 1440 place a label at (540,
                                                // 360). Tag type 1 opens that tag's posts; any other
                                                // type opens the user page for the tag name.
                                                drawableOverlay.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        for (final TagItem tagItem : tagItemList) {
                                                            LabelView label = new LabelView(context, 1);
                                                            label.init(tagItem);
                                                            Debug.i("drawableOverlay:" + drawableOverlay.getWidth() + "," + drawableOverlay.getHeight() + "tagItem.getCox():" + tagItem.getCox() + ",tagItem.getCox():" + tagItem.getCoy());
                                                            EffectUtil.addLabel(drawableOverlay, label, (int) (tagItem.getCox() * dm.widthPixels), (int) (tagItem.getCoy() * viewHeight));
                                                            if (tagItem.getTagType() == 1) {
                                                                label.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        IntentConst.startTagPost(context, new Tag(tagItem.getTagName(), tagItem.getTagId()));
                                                                    }
                                                                });
                                                            } else {
                                                                label.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        IntentConst.startUserCenterWithNick(context, tagItem.getTagName());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                        Debug.i("Tag finish");
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }
                            }.execute();
                        }

                    }

                    @Override
                    public void onError() {
                        // A failed load shows the image view again, undoing the VR hiding above.
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Pager adapter for one post's photos. items is the post's own photo list object, so setData
     * also changes the post's list.
     */
    public class ImagePageAdapter extends PagerAdapter {
        private List<Photo> items = new ArrayList<>();
        private Post post;
        private ViewHolder viewHolder;

        public ImagePageAdapter(ViewHolder viewHolder, Post post) {
            this.viewHolder = viewHolder;
            this.post = post;
            items = post.getPhotoListV2();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the inflated view itself, so it is simply removed from the
            // container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A new page view is inflated for each page; pages are not reused.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_page_image, null);
            RecyclerImageView imageView = (RecyclerImageView) view.findViewById(R.id.image);
            FrameLayout overlay = (FrameLayout) view.findViewById(R.id.overlay);
            // Photos with a known ratio are cropped to fill, since the pager is sized to that
            // ratio; photos without one are fitted whole.
            if (items.get(position).getRatio() > 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            final String image = items.get(position).getImage();
            // The image view is tagged with its URL, which onPageScrolled uses to resize it. The
            // overlay gets the post-and-image tag, which the scroll listeners use for visibility
            // and loadBigView uses to detect a stale page.
            imageView.setTag(image);
            overlay.setTag(geneOverLayTag(post.getPost_id(), image));
            loadBigView(viewHolder, items.get(position), overlay, imageView, post);
            // The long click posts a save-image event with the URL from the plain URL list at the
            // same index and the author's nick. Returning false leaves the long click unconsumed,
            // so the registered context menu can still open.
            fragment.registerForContextMenu(imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new EventSaveImage(post.getPhotoList().get(position), post.getNick()));
                    return false;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a page opens the photo viewer at this index with the post's full
                    // photo list, suffix and nick.
                    IntentConst.startUrlPhotoView(context, post.getPhotoListV2(), position, post.getSuffix(), post.getNick());
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Matches because instantiateItem returns the page view as its key object.
            return view == o;
        }

        /**
         * Clears the list, copies in any non-empty input and refreshes the pager; a null or empty
         * input leaves no pages.
         */
        public void setData(List<Photo> adList) {
            items.clear();
            if (adList != null && (!adList.isEmpty())) {
                items.addAll(adList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The post id and image URL are joined with a dash, so post 42 with image "img/a.jpg" gives
     * "42-img/a.jpg". The post id keeps overlays apart when two posts share an image.
     */
    public String geneOverLayTag(long postId, String image) {
        return postId + "-" + image;
    }

    /**
     * Returns the stored value; it stays -1 until the setter is called.
     */
    public int getCurrentActivityPosition() {
        return currentActivityPosition;
    }

    /**
     * Only stores the value; nothing else in this class reads it.
     */
    public void setCurrentActivityPosition(int currentActivityPosition) {
        this.currentActivityPosition = currentActivityPosition;
    }
}
