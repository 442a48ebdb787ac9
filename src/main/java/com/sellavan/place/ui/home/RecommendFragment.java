/*
 * Shows a feed of recommended posts fetched page by page, or a single post when the fragment's
 * arguments carry a positive "post_id". onCreateViewLazy builds the list, an optional panorama
 * view and the listeners, then calls geneItems. beforeLoad and afterLoad bracket each request and
 * share the fields page, isRefresh, isWorking and loadSeq, so that only the newest request's reply
 * changes items or the page number. Adapter clicks change posts locally and then send like, unlike
 * or follow calls, and onEventMainThread handlers update items when comments, edits, saved images
 * or tab refreshes are announced. onPauseLazy stops playback, startCurrentActivityView restarts it
 * after a delay, and gc drops view references on detach.
 */
package com.sellavan.place.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sellavan.place.R;
import com.sellavan.place.adapter.PostDetailAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.callback.PostOnScrollListener;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventCommentChanged;
import com.sellavan.place.eventbus.EventEditPostSuccess;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.eventbus.EventSaveImage;
import com.sellavan.place.eventbus.EventUpdatePersonalData;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PostResult;
import com.sellavan.place.param.RecommendResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.usercenter.PostDetailActivity;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.MediaUtils;
import com.sellavan.place.util.PostUtil;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaView;
import com.squareup.picasso.PicassoUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 首页--推荐 
 */
public class RecommendFragment extends TabLazyFragment implements AdapterCallback {
	public static final String TAG = "RecommendFragment";

	/**
	 * Backing list handed to the adapter. A refresh reply clears it, a load-more reply appends to
	 * it, and click and event handlers edit its posts in place.
	 */
	protected List<Post> items = new ArrayList<>();

	protected ProgressBar progressBar;

	protected Context context;

	protected XListView mListView;
	protected PostDetailAdapter mAdapter;
	protected VrPanoramaView vr_view;

	/**
	 * Page number sent with the next feed request. It starts at 1, is raised by onLoadMore and is
	 * reset by onRefresh.
	 */
	protected int page = 1;
	/**
	 * True while the next reply should replace the list rather than append to it. It starts true
	 * so the first load fills an empty list, and afterLoad turns it off.
	 */
	protected boolean isRefresh = true;
	/**
	 * Set by beforeLoad and cleared by afterLoad. While it is set, geneItems sends nothing and
	 * onLoadMore returns.
	 */
	protected boolean isWorking = false;
	/**
	 * Raised once per feed request. Each reply compares its captured value with this field and is
	 * ignored if a newer request has started.
	 */
	protected int loadSeq = 0;

	protected Handler showLogHandler = new Handler();
	/**
	 * Any message to this handler just redraws the list. The comment-changed handler uses it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	protected PostOnScrollListener postOnScrollListener;
	/**
	 * Stays 0 unless the arguments contain "post_id". A positive value puts the fragment in
	 * single-post mode.
	 */
	private long postId;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);

		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		if (getArguments() != null && getArguments().containsKey("post_id")) {// 表示为帖子详情界面嵌入

			postId = getArguments().getLong("post_id");
		}

		initUI();
		initVrUI();
		// In single-post mode there is only one row, so load-more and the scroll bars are turned
		// off.
		if (postId > 0) {
			mListView.setPullLoadEnable(false);
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setHorizontalScrollBarEnabled(false);
		}

		context = getActivity();
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// Both pull gestures stay disabled until the first afterLoad turns them on, so the user
		// cannot start a second load while the first is running.
		mListView.getmFooterView().hide();
		mAdapter = new PostDetailAdapter(this, context, items, this);

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		// The request is asynchronous, so items is still empty when the adapter is set. afterLoad
		// redraws the list once data arrives.
		geneItems();

		mListView.setAdapter(mAdapter);

		initEvent();
	}

	private VrPanoramaLayout.ImageLoaderTask task;
	/**
	 * Adds a hidden panorama view above the list's parent, as wide as the screen and two thirds as
	 * high (1080 px wide gives 720 px). Its top margin is the height_avatar dimension. The scroll
	 * listener decides when to show it.
	 */
	private void initVrUI() {
		if(isNeedVrView()){
			vr_view = new VrPanoramaView(getActivity());
			vr_view.setVisibility(View.GONE);
			
			int screenWidth = CommonUtils.getDisplayMetrics().widthPixels;
			int mWidth = screenWidth;
			int mHeight = Math.round(mWidth * 1f / 1.5f);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mHeight);
			lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.height_avatar), 0, 0);
			((ViewGroup) mListView.getParent()).addView(vr_view, lp);
		}
	}
	
	/**
	 * True in feed mode, or when the host is PostDetailActivity. A single post embedded in any
	 * other activity gets no panorama.
	 */
	private boolean isNeedVrView(){
		return postId <= 0 || getActivity() instanceof PostDetailActivity;
	}

	/**
	 * Must run after mAdapter and vr_view exist, because the scroll listener is built from both.
	 */
	protected void initEvent() {
			mListView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					RecommendFragment.this.onRefresh();
				}
	
				@Override
				public void onLoadMore() {
					RecommendFragment.this.onLoadMore();
				}
			});
		if(isNeedVrView()){
			postOnScrollListener = new PostOnScrollListener(vr_view, "PostDetailAdapter", mListView, mAdapter);
			mListView.setOnScrollListener(postOnScrollListener);
		}
		if (postId <= 0 && getParentFragment() instanceof HomeFragment) {
			CommonUtils.homeLogoEvent(mListView, (HomeFragment) getParentFragment());
		}
		// The delete callback removes the post and stops playback before redrawing, then restarts
		// the current item and announces new personal data. In single-post mode it closes the
		// activity, since nothing is left to show.
		postUtil = new PostUtil(getActivity(), new PostUtil.PostUtilCallback() {
			
			@Override
			public void onPostDelete(Post post) {
				if(isAdded()){
					if(items!=null){
						items.remove(post);
					}
					
					// Resets the scroll listener and sets the adapter's current position to -1
					// before the row disappears, so no stale index points at a shifted row.
					onPauseLazy();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					startCurrentActivityView();
					if(isAdded()){
						CommonUtils.makeText(getString(R.string.INFO_DELETE_SUCCESS));
					}
					EventBus.getDefault().post(new EventUpdatePersonalData());
					if(postId > 0 && getActivity() != null){
						getActivity().finish();
					}
				}
			}
		});
	}

	protected void initUI() {
		setContentView(R.layout.fragment_home_recommend);
		mListView = (XListView) findViewById(R.id.xList_recommend);
	}

	/**
	 * Each feed request captures its own seq and requested page. For example, a load-more for page
	 * 3 is sent as seq 5; the user then refreshes, which clears isWorking and sends page 1 as seq
	 * 6. When the seq-5 reply arrives, it neither adds items nor touches page, and its onFinish
	 * skips afterLoad.
	 */
	protected void geneItems() {
		if (!isWorking) {
			beforeLoad();
			final int seq = ++loadSeq;
			if(postId <=0){
				// Captured because page may be changed by onRefresh or onLoadMore before this
				// reply arrives.
				final int requestedPage = page;
				WebAPI.recommendUpdate(page, new PlaceAsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						RecommendResult item = JsonParser.getInstance().fromJson(responseBody,
								RecommendResult.class);
						// A reply that cannot be processed rolls the page back. A failed request
						// for page 3 sets page to 2, so the next load-more asks for 3 again. Page
						// 1 is never rolled back.
						if (seq == loadSeq && processSimpleResult(item, context)) {
							if (isRefresh) {
								items.clear();
							}
							items.addAll(item.getData());
						} else if (seq == loadSeq && requestedPage > 1) {
							page = requestedPage - 1;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						if (seq == loadSeq && requestedPage > 1) {
							page = requestedPage - 1;
						}
					}

					@Override
					public void onFinish() {
						if (seq == loadSeq) {
							afterLoad();
						}
					}

				});
			}else{
				// The single-post request has no seq check. Its reply replaces the whole list with
				// the one post, and is dropped if the fragment is no longer added.
				WebAPI.postDetail(postId, new PlaceAsyncHttpResponseHandler(false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(isAdded()){
							super.onSuccess(statusCode, headers, responseBody);
							PostResult item = JsonParser.getInstance().fromJson(responseBody,PostResult.class);
							if (processSimpleResult(item, context)) {
								items.clear();
								items.add(item.getData());
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs whether or not the fragment is added. afterLoad itself returns
						// early once the fragment is detached.
						afterLoad();
					}

				});
			}
		}

	}

	/**
	 * Stops video and hides the panorama before the list contents change underneath them.
	 */
	public void beforeLoad() {

		isWorking = true;
		onPauseLazy();
	}

	/**
	 * Returns early when detached, because gc has already set mListView and progressBar to null.
	 * After the first load, isRefresh stays false, so later replies append unless onRefresh sets
	 * it again.
	 */
	public void afterLoad() {
		if(isDetached()){
			return;
		}
		isWorking = false;
		if (isRefresh) {
			isRefresh = !isRefresh;
		}
		if(mListView!=null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setPullRefreshEnable(true);
			if (postId <= 0) {// 帖子详情不开启上拉加载
				mListView.setPullLoadEnable(true);
			}
			mListView.getmFooterView().hide();
			progressBar.setVisibility(View.GONE);
			
			mAdapter.notifyDataSetChanged();
			startCurrentActivityView();
		}
	}

	/**
	 * If a load-more is in flight, clears isWorking so the refresh can be sent; loadSeq then makes
	 * the older reply ignored. A refresh during another refresh leaves isWorking set, so geneItems
	 * sends nothing.
	 */
	public void onRefresh() {
		if (isWorking && !isRefresh) {// 放弃正在进行的加载更多
			isWorking = false;
		}
		page = 1;
		isRefresh = true;
		geneItems();
		// After 50 ms, asks the parent HomeFragment, if there is one, to show its logo.
		if (showLogHandler != null) {// 延迟显示logo动画
			showLogHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (RecommendFragment.this.getParentFragment() != null
							&& RecommendFragment.this.getParentFragment() instanceof HomeFragment) {
						((HomeFragment) RecommendFragment.this.getParentFragment()).showLogo();
					}
				}
			}, 50);
		}
	}

	public void onLoadMore() {
		// The page number is raised before the request and is rolled back if it fails. A
		// load-more while a request runs is not sent, and the page stays.
		if (isWorking) {
			return;
		}
		page++;
		mListView.getmFooterView().show();
		geneItems();
	}

	/**
	 * The adapter puts the needed data in each button's tag: a Long id, a Post, or a map holding
	 * the row's holder, its position and other fields. Follow, like and unlike change the UI and
	 * the Post first, and send the request with a handler that does not touch the UI.
	 */
	@Override
	public void adapterViewClick(View v) {
		switch (v.getId()) {
		case R.id.likeMoreBtn:
			IntentConst.startUserList(context, (Long) v.getTag());
			break;

		case R.id.followBtn:
			Map m1 = ((Map) v.getTag());
			PostDetailAdapter.ViewHolder holder1 = (PostDetailAdapter.ViewHolder) m1.get("holder");
			int position_follow = (Integer) m1.get("position");
			Post dd = items.get(position_follow);
			WebAPI.follow(dd.getUser_id(), new PlaceAsyncHttpResponseHandler(false));
			v.setVisibility(View.GONE);
			holder1.getCreate_time().setVisibility(View.VISIBLE);
			holder1.getCreate_time().setText(dd.getCreate_time());
			break;

		case R.id.likeBtn:
			Map m = ((Map) v.getTag());
			PostDetailAdapter.ViewHolder holder = (PostDetailAdapter.ViewHolder) m.get("holder");
			int position = (Integer) m.get("position");
			Post d = items.get(position);
			// Whether to like or unlike is decided by comparing the tag's label with the btn_like
			// string. Liking puts the current user first in the liker list and adds one to the
			// count. Unliking removes the first entry that is the current user and subtracts one
			// only if one was found. When the liker list is not valid, nothing changes and no
			// request is sent.
			String isliked = (String) m.get("isLiked");
			if (isliked.equals(context.getString(R.string.btn_like))) {
				((ImageView) v).setImageResource(R.drawable.ico_love_red);
				m.put("isLiked", context.getString(R.string.btn_isliked));
				d.setIsliked(1);
				d.setLike_num(d.getLike_num() + 1);

				User user = new User(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getNick(),
						LoginManager.getInstance().getAvatar());
				d.getLikeUserList().add(0, user);
			
				mAdapter.initLikeField(d, holder);
				WebAPI.like(d.getPost_id(), new PlaceAsyncHttpResponseHandler(false));
			} else {
				// 点赞人中删除本人
				if(Detect.isValid(d.getLikeUserList())){
					Iterator<User> i = d.getLikeUserList().iterator();
					while (i.hasNext()) {
						User u = i.next();
						if (LoginManager.getInstance().isCurrentUser(u.getUser_id())) {
							i.remove();
							d.setLike_num(d.getLike_num() - 1);
							break;
						}
					}

					((ImageView) v).setImageResource(R.drawable.ico_love);
					m.put("isLiked", context.getString(R.string.btn_like));
					d.setIsliked(0);
					mAdapter.initLikeField(d, holder);
					WebAPI.unlike(d.getPost_id(), new PlaceAsyncHttpResponseHandler(false));
				}
			}
			break;

		case R.id.commentBtn:
			Map map = (Map) v.getTag();
			IntentConst.startComment(context, (Long) map.get("postId"), (String) map.get("postUser"),
					(Integer) map.get("commentNum"));
			break;

		case R.id.moreBtn:// 更多
			postUtil.showActionSheet((Post) v.getTag());
			break;

		default:
			break;
		}

	}

	/**
	 * Uses the post's thought as the share text, or the share title when the thought is not valid.
	 * The photo URL serves as both the title link and the image.
	 */
	private void showShare(Post p) {
		setReportTag(6322);
		// 初始化ShareSDK
		ShareSDK.initSDK(getActivity());

		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 关闭sso授权
		oks.setTitle(getString(R.string.title_share));
		oks.setTitleUrl(p.getPhoto());

		if (Detect.isValid(p.getThought())) {
			oks.setText(p.getThought());
		} else {
			oks.setText(getString(R.string.title_share));
		}
		oks.setImageUrl(p.getPhoto());
		oks.setComment(getResources().getString(R.string.put_comment));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app-site.example");

		oks.show(getActivity());
	}

	/**
	 * Runs on the main thread, where items is cleared and refilled; the empty message to mHandler
	 * redraws the list. Only the first post with a matching id is updated.
	 */
	public void onEventMainThread(EventCommentChanged event) {
		if (getApplicationContext() == null) {
			unregister();
		}
		if (event != null) {
			for (Post p : items) {
				if (Long.compare(p.getPost_id(), event.getPostId()) == 0) {
					p.setMore_comments(event.getMore_comments());
					p.setComment_list(event.getCommentList());
					p.setComment_num(event.getCommentNum());

					this.mHandler.sendEmptyMessage(0);
					return;
				}
			}
		}
	}

	/**
	 * Acts only when the first top tab and this fragment's second-tab position are both named, and
	 * no refresh is already running. Before calling onRefresh, it shows the header in its
	 * refreshing state, as if the user had pulled.
	 */
	public void onEventMainThread(EventRefreshSecordPage event) {
		if (event.getFirstTabPosition() == 0) {// 第一个tab
			if (getApplicationContext() == null) {
				unregister();
			}
			if (event.getSecondTabPosition() == tabPosition && !isRefresh) {
				mListView.updateHeaderHeight(mListView.getmHeaderViewHeight());
				mListView.getmHeaderView().setState(2);
				mListView.mPullRefreshing = true;
				onRefresh();
			}
		}
	}
	private PostUtil postUtil;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the visible tab reacts. The save menu appears only when the current user's nick
		// equals the nick stored by the last EventSaveImage.
		if(getUserVisibleHint()){
			if (v.getId() == R.id.image) {
				if(LoginManager.getInstance().getNick().equals(imagetoSaveNick)){
					((Activity) context).getMenuInflater().inflate(R.menu.menu_save_image, menu);
				}
			}
		}
	}
	private String imageToSaveUrl;
	private String imagetoSaveNick;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(getUserVisibleHint()){
			if (item.getGroupId() == R.id.group_save_image) {
				switch (item.getItemId()) {
				case R.id.menu_save_image:
					if(Detect.isValid(imageToSaveUrl)){
						File f = CommonUtils.getPhotoSavePath();
						Bitmap b = PicassoUtil.getCache(imageToSaveUrl);
						if(b == null){
							return true;
						}
						b = ImageUtils.watermarkBitmap(b, imagetoSaveNick, context);
						try {
							FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
							b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							Handler mHandler = new Handler();
							MediaScannerConnection.scanFile(context, new String[] {f.toString()}, null,
							        new MediaScannerConnection.OnScanCompletedListener() {
							            public void onScanCompleted(final String path, Uri uri) {
							            	mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													if(isAdded()){
														CommonUtils.makeText(getString(R.string.INFO_SAVEPHOTO_SUCCESS) + path);
													}
												}
											});
							            }
							     });
							fos.close();
						} catch (FileNotFoundException e) {
							Debug.e(TAG, "FileNotFoundException: " + e.getMessage());
						} catch (IOException e) {
							Debug.e(TAG, "IOException: " + e.getMessage());
						}
					}
					return true;
	
				default:
					break;
				}
			}
		}
		// Returns false for other items or when not visible, so another fragment can handle the
		// selection.
		return false;
	}
	
	/**
	 * Stores the URL and nick for the next context menu. An event with a null URL keeps the
	 * previous pair.
	 */
	public void onEventMainThread(EventSaveImage event) {
		if (getApplicationContext() == null) {
			unregister();
		}
		if(event.url != null){
			imageToSaveUrl = event.url;
			imagetoSaveNick = event.nick;
		}
	}
	
	public void onEventMainThread(EventEditPostSuccess event){
		if (getApplicationContext() == null) {
			unregister();
		}
		if(event.post != null){
			final int position;
			final Post edited = event.post;
			// The index is looked up again when the reply lands, so a refresh or delete in between
			// does not replace a different post.
			if((position = items.indexOf(event.post)) >= 0){//是这一页的数据
				WebAPI.postDetail(event.post.getPost_id(), new PlaceAsyncHttpResponseHandler(false){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						PostResult item = JsonParser.getInstance().fromJson(responseBody,
								PostResult.class);
						// The server copy replaces the post at the index it has now, so the list
						// keeps its order.
						if (processSimpleResult(item, context)) {
							Post p = item.getData();
							int index = items.indexOf(edited);
							if(p != null && index >= 0 && mAdapter != null){
								items.remove(index);
								items.add(index, p);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		resetOnScrollListener();
		MediaUtils.stopAllVideo(mListView, mAdapter, 0L);
		if (vr_view != null) {
			vr_view.pauseRendering();
			vr_view.setVisibility(View.GONE);
		}
		if(mListView != null){
			mListView.bringToFront();
		}
	}
	
	public void resetOnScrollListener(){
		if (postOnScrollListener != null) {
			postOnScrollListener.reset();
		}
		if(mAdapter != null){
			mAdapter.setCurrentActivityPosition(-1);
		}
	}

	@Override
	public void onResumeLazy() {
		super.onResumeLazy();
		Debug.i("onResumeLazy:");
		if (postOnScrollListener != null) {
			startCurrentActivityView();
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Waits 200 ms when the tab is visible and 600 ms when it is not. The listener is checked
	 * again inside the runnable because gc or setVr_view may clear it during the delay.
	 */
	public void startCurrentActivityView() {
		if (postOnScrollListener != null && mListView!=null) {
			mListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (postOnScrollListener != null) {
						postOnScrollListener.startCurrentActivityView(mListView);
					}
				}
			}, getUserVisibleHint() ? 200 : 600);
		}
	}

	/**
	 * Same as the method above, but the caller chooses the delay.
	 */
	public void startCurrentActivityView(long delayMillis) {
		if (postOnScrollListener != null && mListView!=null) {
			mListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (postOnScrollListener != null) {
						postOnScrollListener.startCurrentActivityView(mListView);
					}
				}
			}, delayMillis);
		}
	}
	
	public void notifyDataSetChanged(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDetach() {
		Debug.i("onDetaching");
		super.onDetach();
		gc();
	}

	/**
	 * Detaches the listeners, drops the views and adapter, and empties items. Later callbacks
	 * therefore find an empty list, and afterLoad returns early for a detached fragment.
	 */
	public void gc() {
		progressBar=null;
		if(mListView!=null){
			mListView.setOnScrollListener(null);
			mListView.setXListViewListener(null);
			mListView = null;
		}
		mAdapter = null;
		items.clear();
		if (vr_view != null) {
			vr_view.pauseRendering();
		}
		postUtil = null;
	}
	
	public PostDetailAdapter getmAdapter(){
		return mAdapter;
	}
	
	public VrPanoramaView getVr_view() {
		return vr_view;
	}

	/**
	 * Passing null drops the scroll listener. Passing a view builds a new listener bound to the
	 * current list and adapter; if the list is already gone, the view is not kept.
	 */
	public void setVr_view(VrPanoramaView vr_view) {
		this.vr_view = vr_view;
		if(vr_view == null){//setValue as Null,释放引用的
			this.postOnScrollListener = null;
			if(mListView != null){
				mListView.setOnScrollListener(null);
			}
		}else{
			if(mListView != null){
				this.postOnScrollListener = new PostOnScrollListener(vr_view, "PostDetailAdapter", mListView, mAdapter);
				mListView.setOnScrollListener(this.postOnScrollListener);
			}else{
				this.vr_view = null;
			}
		}
	}

	public VrPanoramaLayout.ImageLoaderTask getTask() {
		return task;
	}

	/**
	 * The task is only stored and returned here; this class does nothing else with it.
	 */
	public void setTask(VrPanoramaLayout.ImageLoaderTask task) {
		this.task = task;
	}
	
}
