/*
 * Picks the most visible post in a post-detail list and makes it the active item. When scrolling
 * stops, onScrollStateChanged calls startCurrentActivityView. It measures each visible post's
 * view, passes the chosen position to the adapter, stops other videos, and then starts the chosen
 * post's video or shows one shared panorama view for it. onScroll records the visible range, minus
 * list headers, that the selection reads. While a panorama post is active, onScroll also moves the
 * shared VrPanoramaView's top margin to follow that row. The last active id persists between calls
 * until reset.
 */
package com.sellavan.place.callback;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sellavan.place.adapter.PostDetailAdapter;
import com.sellavan.place.entity.Post;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.MediaUtils;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaView;

public class PostOnScrollListener extends PicassoOnScrollListener {
    /**
     * Visible range in adapter positions, with header rows already removed by onScroll.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Id of the post made active by the previous selection; 0 means none.
     */
    private long lastActivityItemId = 0;
    /**
     * Last margin applied, so layout params are set again only when the row has moved.
     */
    private int lastMargin = 0;
    /**
     * One panorama view shared by all panorama posts and placed by top margin to line up with the
     * active row.
     */
    private VrPanoramaView vrPanoramaView;
    private View currentActivityView;

    private PostDetailAdapter postDetailAdapter;

    public PostOnScrollListener(VrPanoramaView vrPanoramaView, Object tag, ListView listView, final PostDetailAdapter postDetailAdapter) {
        super(tag);
        this.vrPanoramaView = vrPanoramaView;
        this.postDetailAdapter = postDetailAdapter;

    }

    /**
     * Clears the range and the remembered selection, so the next call treats whatever post it
     * picks as newly active; lastMargin is kept.
     */
    public void reset() {
        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
        lastActivityItemId = 0;
        currentActivityView = null;
    }

    /**
     * @param currentView 需要判断的view
     * @return 可见高度的百分比
     */
    public int getVisibilityPercents(View currentView) {

        // The result is the on-screen (global) visible height over the full height. For example, a
        // 400px row with 300px on screen gives 300*100/400 = 75. A null view or zero height yields
        // 0, which also avoids dividing by zero.
        int percents = 0;
        Rect mGlobalRect = new Rect();
        Rect mLocalRect = new Rect();
        if (currentView != null) {
            currentView.getGlobalVisibleRect(mGlobalRect);
            currentView.getLocalVisibleRect(mLocalRect);
            int height = currentView.getHeight();
            if (height == 0) {
                percents = 0;
            } else {
                if (mLocalRect.bottom > height) {//view被滚动到不可见，如果bottom有值，说明有部分可见
                    percents = 0;
                } else {
                    percents = (mGlobalRect.bottom - mGlobalRect.top) * 100 / height;
                }
                Debug.i(mGlobalRect + "," + mLocalRect + ",height:" + height + ",percents:" + percents);
            }

        }
        return percents;
    }

    //开始显示当前的对象（自动播放音视频）
    public long startCurrentActivityView(AbsListView view) {
        // Returns the chosen post id, or 0 when no visible post has any visible height; the same
        // value becomes lastActivityItemId.
        Debug.i("mFirstVisibleItem:" + mFirstVisibleItem + ",mVisibleItemCount:" + mVisibleItemCount);
        int maxPercents = 0;
        long maxPercentItemId = -1;
        currentActivityView = null;
        int currentActivityPosition = -1;
        // With a single post and no visible count reported by onScroll yet, the range is forced to
        // one row so the lone post can still be chosen.
        if (postDetailAdapter.getCount() == 1 && mVisibleItemCount == 0) {
            mVisibleItemCount = 1;
            Debug.i("reset mVisibleItemCount = 1,postId:" + (postDetailAdapter.getItem(0) != null ? postDetailAdapter.getItem(0).getPost_id() : ""));
        }
        //选出可见比例最大的帖子作为当前对象
        for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount && i < postDetailAdapter.getCount(); i++) {
            // Only a strictly larger percentage replaces the best, so on a tie the earlier
            // position wins; rows whose view can't be found by the post's tag are skipped.
            if (postDetailAdapter != null && postDetailAdapter.getItem(i) != null) {
                Post post = postDetailAdapter.getItem(i);
                long postId = post.getPost_id();
                post.isVr();
                View tagview = view.findViewWithTag(CommonUtils.geneTag(postId));//根据id找到view
                if (tagview != null) {
                    int percent = getVisibilityPercents(tagview);
                    Debug.i(i + ":" + postId + ",percents" + percent);
                    if (percent > maxPercents) {//出现率最大的,将其设置为正在自动播放的
                        maxPercents = percent;
                        maxPercentItemId = postId;
                        currentActivityView = tagview;
                        currentActivityPosition = i;
                    }
                }
            }
        }
        Debug.i("setCurrentActivityPosition:" + currentActivityPosition + ",postId:" + (postDetailAdapter.getItem(0) != null ? postDetailAdapter.getItem(0).getPost_id() : ""));
        // Receives -1 when no row qualified.
        postDetailAdapter.setCurrentActivityPosition(currentActivityPosition);
        long currentActivityItem = 0;
        if (maxPercents > 0) {//有播放的
            currentActivityItem = maxPercentItemId;
        }
        Debug.i("lastActivityItemId:" + lastActivityItemId + ",currentActivityItem:" + currentActivityItem);
        MediaUtils.stopAllVideo(view, postDetailAdapter, currentActivityItem);//停止所有视频播放

        // The active post changed, so the shared panorama view is paused and hidden and the list
        // is brought in front of it.
        if (lastActivityItemId > 0 && lastActivityItemId != currentActivityItem && vrPanoramaView != null) {
            vrPanoramaView.pauseRendering();
            view.bringToFront();
            Debug.i("listview bringToFront:");
            vrPanoramaView.setVisibility(View.GONE);
        }

        if (currentActivityView != null) {
            //加载全景图
            if (currentActivityView instanceof VrPanoramaLayout) {
                // A newly active panorama post hands the shared view to its layout to start. The
                // same post again only re-shows it and resumes rendering, since onScroll may have
                // hidden it when the row left the list.
                if (lastActivityItemId != currentActivityItem) {
                    // Initialize the VrPanoramaView.
                    view.bringToFront();
                    Debug.i("listview bringToFront:");
                    ((VrPanoramaLayout) currentActivityView).start(vrPanoramaView);

                } else {
                    if (vrPanoramaView != null) {
                        vrPanoramaView.setVisibility(View.VISIBLE);//本来隐藏，需要重新显示
                        vrPanoramaView.resumeRendering();
                    }

                }
            }

            //播放视频
            if (lastActivityItemId != currentActivityItem && currentActivityItem > 0 && currentActivityView instanceof VideoPlayLayout) {

                // A video starts only for a newly chosen post with a positive id that isn't
                // already playing, so repeated idle events don't restart it.
                if (!((VideoPlayLayout) currentActivityView).isPlaying()) {
                    ((VideoPlayLayout)
                            currentActivityView).start();
                } else {
                    Debug.i(currentActivityView.getTag() + "," + ((VideoPlayLayout) currentActivityView).isPlaying());
                }
            }


        }
        // Stored so the next call can tell a new selection from a repeated one.
        lastActivityItemId = currentActivityItem;
        return lastActivityItemId;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Super keeps the Picasso pause and resume; selection runs only on idle, not on every
        // scroll state change.
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            startCurrentActivityView(view);
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (currentActivityView != null) {
                if (currentActivityView instanceof VrPanoramaLayout) {
                }

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Converts list positions to adapter positions by removing header rows. Example: with 1
        // header, firstVisibleItem 0 and 5 visible rows, the count is 4. With firstVisibleItem 3,
        // mFirstVisibleItem becomes 2 and the count stays 5.
        int headViewCount = 0;
        if (view instanceof ListView) {
            headViewCount = ((ListView) view).getHeaderViewsCount();
        }
        if (firstVisibleItem < headViewCount) {//顶部的隐藏掉一个
            mVisibleItemCount = visibleItemCount - (headViewCount - firstVisibleItem);
            if (mFirstVisibleItem > 0) {
                mFirstVisibleItem = 0;
            }
        } else {
            mFirstVisibleItem = firstVisibleItem - headViewCount;
            mVisibleItemCount = visibleItemCount;
        }

        // Keeps the panorama view's top margin equal to the row's offset inside the list. For
        // example, a row at screen y 700 in a list at y 200 gives a margin of 500.
        if (currentActivityView != null && currentActivityView instanceof VrPanoramaLayout && vrPanoramaView != null && vrPanoramaView.isShown()) {
            int[] location = new int[2];
            int[] location1 = new int[2];
            currentActivityView.getLocationOnScreen(location);
            view.getLocationOnScreen(location1);//listview的y值
            int margin = location[1] - location1[1];
            if (margin != lastMargin) {
                // The cast requires the panorama view's layout params to be FrameLayout params, or
                // a ClassCastException is thrown.
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) vrPanoramaView.getLayoutParams();
                layoutParams2.setMargins(0, margin, 0, 0);
                vrPanoramaView.setLayoutParams(layoutParams2);
            }
            Debug.i(lastActivityItemId + ":location:" + location[1] + "，margin:" + margin + ",vrPanoramaView.getVisibility:" + vrPanoramaView.getVisibility());
            // Hidden once the row is wholly below the list (margin beyond the list height) or
            // wholly above it (margin less than minus the row height).
            if (margin > view.getHeight() || margin < 0 - currentActivityView.getHeight()) {//不可见
                Debug.i("DetachedFromWindow");
                vrPanoramaView.setVisibility(View.GONE);
            }
            lastMargin = margin;
        }
    }
}
