/*
 * Pages through a list of posts passed as the "postList" long array, with one
 * RecommendFragment-based page per id. The pager starts at the optional "position" extra and shows
 * the optional "title". One VrPanoramaView owned by the activity is shared among the pages. The
 * adapter gives it to the primary page and takes it back from the page that was primary before.
 * The page-change listener slides the view along with a swipe, and hides it once a new page is
 * selected. It also stops the video on the page being left, then starts video on the new page,
 * retrying while that page's view is missing. Sharing fetches the current post's detail and is
 * limited by the isShare flag, which onResume clears.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PostResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.ShareUtils;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaView;
import com.tencent.bugly.crashreport.CrashReport;

import org.apache.http.Header;

public class PostViewActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private String title;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Post ids in page order: page i shows postIdList[i], and that id also builds the tag used to
     * find a page's view.
     */
    private long[] postIdList;
    /**
     * The start page from the intent, or -1 when the extra is absent.
     */
    private int position;
    protected VrPanoramaView vr_view;
    private VrPanoramaLayout.ImageLoaderTask task;
    /**
     * Captured once in onCreate; its width is used to offset the panorama while swiping back.
     */
    private DisplayMetrics dm;
    private boolean isShare = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = CommonUtils.getDisplayMetrics();
        initParam();
        if(postIdList!=null) {
            initUI();
        }
    }

    public void initParam(){
        postIdList = getIntent().getLongArrayExtra("postList");
        // finish() does not end onCreate, so onCreate skips initUI when postIdList is null.
        if(postIdList==null){
            finish();
        }
        // With -1, initUI skips setCurrentItem and the pager opens on page 0.
        position = getIntent().getIntExtra("position",-1);
        title = getIntent().getStringExtra("title");
    }

    public void initUI() {
        setContentView(R.layout.activity_postview);
        titleLayout = (TitleLayout) findViewById(R.id.title_post_view);
        if(Detect.isValid(title)){
            titleLayout.setTitle(title);
        }
        // The page count is fixed to the array length when the adapter is built.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),postIdList.length);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setPageMargin(1);
        // Keeps one page on each side alive; pages further away are removed through destroyItem.
        mViewPager.setOffscreenPageLimit(1);

        vr_view = (VrPanoramaView) findViewById(R.id.vr_view);
        int width_pixels =CommonUtils.getDisplayMetrics().widthPixels;
        // Height is two thirds of the screen width, e.g. round(1080 / 1.5) = 720 and round(1440 /
        // 1.5) = 960.
        int height_pixels = Math.round(width_pixels/1.5f);

        ViewGroup.LayoutParams layoutParams = vr_view.getLayoutParams();
        layoutParams.width = width_pixels;
        layoutParams.height = height_pixels;
        vr_view.setLayoutParams(layoutParams);

        initEvent();

        if(position>=0) {
            mViewPager.setCurrentItem(position);
        }
        ImageView imageView = (ImageView) findViewById(R.id.img_share_post);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postIdList!=null&&mViewPager.getCurrentItem()>=0&&postIdList.length>=mViewPager.getCurrentItem()) {
                    // While a share request is already started, a tap is only logged.
                    if(isShare){
                        Debug.i("ShareCancel:"+isShare);
                    }else {
                        isShare = true;
                        // Shares the page currently shown, not the start position.
                        WebAPI.postDetail(postIdList[mViewPager.getCurrentItem()], new PlaceAsyncHttpResponseHandler(false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                PostResult item = JsonParser.getInstance().fromJson(responseBody, PostResult.class);
                                if (processSimpleResult(item, PostViewActivity.this)) {
                                    Post post = item.getData();
                                    if (post != null) {
                                        ShareUtils.sharePost(post, PostViewActivity.this);
                                    }
                                }
                            }
                        });
                    }

                }
            }
        });
        getWindow().setBackgroundDrawable(null);
    }

    private void initEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at the opening page, with -1 clamped to 0 to match the page the pager shows;
            // it is updated in onPageSelected.
            private int lastPosition = Math.max(position, 0);

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Moves the panorama with the finger. When dragging toward the next page,
                // ViewPager reports lastPosition and the margin is -offset. When dragging back, it
                // reports the previous page, with the offset counted from that page. For example,
                // with a 1080 px width, dragging back 300 px gives position lastPosition-1, offset
                // 780 and margin -780 + 1080 = 300.
                if(vr_view.isShown()) {
                    // The cast assumes vr_view is a child of a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vr_view.getLayoutParams();
                    if(position==lastPosition) {
                        layoutParams.setMargins(-positionOffsetPixels,layoutParams.topMargin, 0, 0);
                    }else if(position==lastPosition-1){
                        layoutParams.setMargins(-positionOffsetPixels+dm.widthPixels,layoutParams.topMargin, 0, 0);
                    }
                    Debug.i("layoutParams.leftMargin:"+layoutParams.leftMargin);
                    vr_view.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Debug.i("position:"+position +",lastPosition:"+lastPosition);
                // A page change hides the panorama and pauses its rendering, and it raises the
                // pager above it.
                if(vr_view!=null&&vr_view.isShown()){
                    vr_view.pauseRendering();
                    vr_view.setVisibility(View.GONE);
                    mViewPager.bringToFront();
                }
                // Finds the view of the page being left by its "PostDetailAdapter"+id tag; only a
                // VideoPlayLayout is stopped.
                View view2 = (View)mViewPager.findViewWithTag("PostDetailAdapter"+ postIdList[lastPosition]);
                if(view2!=null&&view2 instanceof VideoPlayLayout){
                    Debug.i("onPageSelected stop");
                    VideoPlayLayout videoPlayLayout = (VideoPlayLayout)view2;
                    videoPlayLayout.stop();
                }
                // Updated before startVideo, so the delayed check compares against the newly
                // selected page.
                lastPosition = position;

                startVideo(position,0);
            }

            // Runs on the pager's message queue after the delay and acts only if the page is still
            // selected, so a start left over from a quick swipe just logs. Each retry waits 100 ms
            // longer than the one before (100, 200, … 1100 ms), which gives at most twelve tries.
            public void startVideo(final int position,final int delay){
                Debug.i("position:"+position +",delay:"+delay);
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls these fields, so a run still pending after destroy does
                        // nothing.
                        if(mViewPager!=null&&postIdList!=null) {
                            if(position==lastPosition) {
                                View view2 = (View) mViewPager.findViewWithTag("PostDetailAdapter" + postIdList[position]);
                                if (view2 != null) {
                                    if (view2 instanceof VideoPlayLayout) {
                                        VideoPlayLayout videoPlayLayout = (VideoPlayLayout) view2;
                                        videoPlayLayout.start();
                                    } else if (view2 instanceof VrPanoramaLayout) {
                                        Debug.i("view2 is VrPanoramaLayout");
                                    }
                                } else {
                                    // The page view may not be attached yet; retry for about a second
                                    if (delay <= 1000) {
                                        startVideo(position, delay + 100);
                                    }
                                }
                            }else{
                                Debug.i("position:"+position +",last:"+lastPosition);
                            }
                        }
                    }
                },delay);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state; once a swipe settles, any leftover margin is
                // cleared so the panorama sits flush again.
                if(state==0&&vr_view.isShown()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vr_view.getLayoutParams();
                        if(layoutParams.leftMargin!=0){
                            layoutParams.setMargins(0,layoutParams.topMargin, 0, 0);
                            vr_view.setLayoutParams(layoutParams);
                    }
            }
        }
    });
    }

    @Override
    public void finish() {
        // Opens home before closing when LocationApplication reports one activity or fewer.
        if(LocationApplication.getActivitySize()<=1) {
            IntentConst.startHome(this);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing postIdList and mViewPager here makes any pending startVideo run do nothing.
        postIdList = null;
        titleLayout = null;
        mSectionsPagerAdapter = null;
        mViewPager = null;
        if(vr_view!=null&&!vr_view.isPaused()) {
            vr_view.pauseRendering();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReport.setUserSceneTag(this,6330);
        // Allows a new share request each time the screen comes back to the front.
        isShare =false;
    }

    /**
     * Used as the page type, so that destroyItem can call cancelWork. newInstance takes a page
     * number but sets no arguments; getItem supplies them instead.
     */
    public static class PlaceholderFragment extends RecommendFragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        private int page;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            super.onCreateViewLazy(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        public void cancelWork(){
            // Called by destroyItem before the adapter removes the page.
            onDetach();
        }

    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The previous primary page; when another page becomes primary, this one's vr_view
         * reference is cleared.
         */
        RecommendFragment currentFragment = null;
        int mSize = 0;
        public SectionsPagerAdapter(FragmentManager fm,int size) {
            super(fm);
            mSize = size;
        }

        /**
         * When the primary page holds no panorama view, it is handed the activity's view and
         * startCurrentActivityView(0) is called. For example, on a swipe 0→1→0, page 1 already has
         * the view from getItem, so nothing starts there. Page 0 lost its view when page 1 became
         * primary, so it gets the view back and starts when it is shown again.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            RecommendFragment fragment = (RecommendFragment)object;
            if(fragment!=null&&fragment.getVr_view()==null) {
                fragment.setVr_view(vr_view);
                // Starts only if the fragment now reports a view, which does not happen while the
                // activity's vr_view is null.
                if(fragment.getVr_view()!=null){
                    fragment.startCurrentActivityView(0);
                }
            }
            if (fragment != currentFragment) {
                Debug.i("setPrimaryItem"+"："+position);
                if (currentFragment != null) {
                    currentFragment.setVr_view(null);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because every page comes from getItem. Work is cancelled before the
            // adapter detaches the fragment, e.g. moving from page 1 to 2 removes page 0.
            Debug.i("Detaching item #" + getItemId(position) + ": f=" + object + " v=" + ((Fragment)object).getView());
            PlaceholderFragment fragment = (PlaceholderFragment)object;
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            Fragment fragment = PlaceholderFragment.newInstance(position);
            // Passes the page's post id under the same "post_id" key that PostDetailActivity uses.
            Bundle args = new Bundle();
            args.putLong("post_id", postIdList[position]);
            args.putBoolean("intent_boolean_lazyLoad", false);
            fragment.setArguments(args);
            ((RecommendFragment)fragment).setVr_view(vr_view);
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals postIdList.length from construction.
            return mSize;
        }

        @Override
        public Object instantiateItem(ViewGroup container,int mPosition) {
            return super.instantiateItem(container, mPosition);
        }

    }

    public VrPanoramaLayout.ImageLoaderTask getTask() {
        return task;
    }

    public void setTask(VrPanoramaLayout.ImageLoaderTask task) {
        this.task = task;
    }
}
