/*
 * Shows one topic's details and its posts, in either a grid inside a pull-to-refresh layout or an
 * inherited XListView. Each view carries its own copy of the same header layout. geneHeader points
 * the header fields at the copy that matches photoType, so geneTopic writes into the visible one.
 * geneItems requests the current mode's page through topicdetail, and the reply fills gridItems or
 * the inherited items list. A sequence counter discards stale replies, and a failed or discarded
 * load-more lowers the page counter again.
 */
package com.sellavan.place.ui.discover;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.adapter.SimplePostAdapter;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.entity.Topic;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.TopicDetailResult;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TopicDetailActivityFragment extends RecommendFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TitleLayout titleLayout;
	private GridViewWithHeaderAndFooter grid_post;
	private FrameLayout field_list;
	private PullToRefreshView mPullToRefreshView;
	private SimplePostAdapter simplePostAdapter;
	private int topicId;
	
	private View headView_grid;
	private RecyclerImageView img_banner;
	private TextView text_title;
	private TextView text_time;
	private TextView text_desc;
	private Button btn_showAll;
	private Button btn_join;
	private ImageView img_grid;
	private ImageView img_list;
	private ProgressBar progress_grid;
	private ProgressBar progress_list;
	private View headView_list;
	private Topic topic;
	/**
	 * Whether the description is expanded; geneHeader resets it to false on every rebind.
	 */
	private Boolean showAll = false;
	/**
	 * Page counter for grid mode only; list mode uses the inherited page field, so each mode keeps
	 * its own count.
	 */
	private int page_Grid = 1;
	/**
	 * Backs simplePostAdapter in grid mode; list mode fills the inherited items list instead.
	 */
	protected List<SimplePost> gridItems = new ArrayList<>();
	/**
	 * True from the start of geneItems until the newest request's onFinish; mode switches are
	 * ignored while it is set.
	 */
	protected boolean isWorking = false;
	private DisplayMetrics dm = CommonUtils.getDisplayMetrics();
	// 1 = grid mode, 2 = list mode
	private int photoType = 1;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		// Read before super.onCreateViewLazy, so topicId is already set when the superclass method
		// runs.
		topicId=getArguments().getInt("topicId"); 
		super.onCreateViewLazy(savedInstanceState);
	}

	/**
	 * Points every header field at the grid or list header copy according to photoType, then
	 * refills it from topic and reattaches the listeners, so it must run after photoType changes.
	 * The banner is half the screen width tall, e.g. 540 px on a 1080 px wide screen, which
	 * matches the 2:1 size requested in geneTopic.
	 */
	public void geneHeader(){
		if(photoType == 1){
			img_banner = (RecyclerImageView) headView_grid.findViewById(R.id.img_banner);
			img_banner.getLayoutParams().height = dm.widthPixels / 2;
			text_title = (TextView) headView_grid.findViewById(R.id.text_title);
			text_time = (TextView) headView_grid.findViewById(R.id.text_time);
			text_desc = (TextView) headView_grid.findViewById(R.id.text_desc);
			btn_showAll = (Button) headView_grid.findViewById(R.id.btn_showAll);
			btn_join = (Button) headView_grid.findViewById(R.id.btn_join);
			img_grid = (ImageView) headView_grid.findViewById(R.id.img_grid);
			img_list = (ImageView) headView_grid.findViewById(R.id.img_list);
			progress_grid = (ProgressBar) headView_grid.findViewById(R.id.progress_grid);
			progress_list = (ProgressBar) headView_grid.findViewById(R.id.progress_list);
		}else{
			img_banner = (RecyclerImageView) headView_list.findViewById(R.id.img_banner);
			img_banner.getLayoutParams().height = dm.widthPixels / 2;
			text_title = (TextView) headView_list.findViewById(R.id.text_title);
			text_time = (TextView) headView_list.findViewById(R.id.text_time);
			text_desc = (TextView) headView_list.findViewById(R.id.text_desc);
			btn_showAll = (Button) headView_list.findViewById(R.id.btn_showAll);
			btn_join = (Button) headView_list.findViewById(R.id.btn_join);
			img_grid = (ImageView) headView_list.findViewById(R.id.img_grid);
			img_list = (ImageView) headView_list.findViewById(R.id.img_list);
			progress_grid = (ProgressBar) headView_list.findViewById(R.id.progress_grid);
			progress_list = (ProgressBar) headView_list.findViewById(R.id.progress_list);
		}
		
		geneTopic();
		
		// Every rebind collapses the description to two lines.
		showAll = false;
		showAll(showAll);
		btn_showAll.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		// A click on btn_join opens this context menu, which onCreateContextMenu builds.
		registerForContextMenu(btn_join);
		
		img_grid.setOnClickListener(this);
		img_list.setOnClickListener(this);
	}
	
	@Override
	protected void initUI() {
		dm = CommonUtils.getDisplayMetrics();
		setContentView(R.layout.fragment_topic_detail);
		progressBar =(ProgressBar)findViewById(R.id.progress);
		titleLayout = (TitleLayout) findViewById(R.id.title_topic);
		
		// A view can have only one parent, so the grid and the list each get their own inflated
		// header.
		headView_grid = LayoutInflater.from(getActivity()).inflate(R.layout.header_topic, null, false);
		headView_list = LayoutInflater.from(getActivity()).inflate(R.layout.header_topic, null, false);
		// Runs before the grid and list exist; photoType is still 1 here, so the grid header is
		// bound first.
		geneHeader();
		

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		
		grid_post = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_post);
		grid_post.addHeaderView(headView_grid);
		simplePostAdapter = new SimplePostAdapter(getActivity(),gridItems);
		grid_post.setAdapter(simplePostAdapter);
		
		
		field_list = (FrameLayout) findViewById(R.id.field_list);
		mListView = (XListView) findViewById(R.id.xlist_post);
		mListView.addHeaderView(headView_list);		
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// 设置下拉刷新的监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		grid_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String title = titleLayout.getTitle();
				// Maps the tapped item to its index among the distinct post ids. For example, ids
				// {7, 9, 12} and a tapped post id of 9 give choosePosition 1. An absent id falls
				// back to 0, and nothing opens when ids is null.
				long[] ids = CommonUtils.getPostIdsDistinct(gridItems);
				if (ids != null) {
					int choosePosition = 0;
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] == gridItems.get(position).getPost_id()) {
							choosePosition = i;
							break;
						}
					}
					IntentConst.startPostView(getActivity(), title, ids,
							choosePosition);
				}

			}
		});
	}
	
	/**
	 * Switches to grid mode. It sets isRefresh so the next load replaces gridItems, rebinds the
	 * header, and swaps the grid icon for its spinner until afterLoad. It then shows the
	 * pull-to-refresh grid in place of the list.
	 */
	public void gridClick() {
		isRefresh=true;
		photoType = 1;
		geneHeader();
		progress_grid.setVisibility(View.VISIBLE);
		img_grid.setVisibility(View.INVISIBLE);
		img_grid.setColorFilter(getResources().getColor(R.color.THEME_COLOR_FONT_BLACK));
		img_list.setColorFilter(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));

		mPullToRefreshView.setVisibility(View.VISIBLE);
		field_list.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of gridClick for list mode: shows field_list and hides the grid.
	 */
	public void listClick() {
		isRefresh=true;
		photoType = 2;
		geneHeader();
		progress_list.setVisibility(View.VISIBLE);
		img_list.setVisibility(View.INVISIBLE);
		img_grid.setColorFilter(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
		img_list.setColorFilter(getResources().getColor(R.color.THEME_COLOR_FONT_BLACK));
		
		mPullToRefreshView.setVisibility(View.GONE);
		field_list.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the bound header from topic and does nothing until a reply has set topic. The banner
	 * appears only for a valid URL, and the time only when both start and end are valid. The join
	 * button appears only when isFinish is 0.
	 */
	private void geneTopic() {
		if(topic!=null){	
			if(Detect.isValid(topic.getBanner())){
				ImageUtils.loadUrl(topic.getBanner(), dm.widthPixels, dm.widthPixels/2,"RecommendFragment")
				.into(img_banner);
				img_banner.setVisibility(View.VISIBLE);
			}else{
				img_banner.setVisibility(View.GONE);
			}
			
			titleLayout.setTitle(topic.getTitle());
			text_title.setText(topic.getTitle());
			if(Detect.isValid(topic.getStartTime())&&Detect.isValid(topic.getEndTime())){
				text_time.setText(topic.getStartTime() + " - " + topic.getEndTime());
				text_time.setVisibility(View.VISIBLE);
			} else {
				text_time.setVisibility(View.GONE);
			}
			text_desc.setText(topic.getDescription());
			if(topic.getIsFinish()==0){
				btn_join.setVisibility(View.VISIBLE);
			}else{
				btn_join.setVisibility(View.GONE);
			}
			if(!btn_showAll.isShown()){
				btn_showAll.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void geneItems() {
		// Skips the call while a request is running, so one pull cannot start two loads; a
		// refresh replaces a running load-more, whose reply is then ignored.
		if (isWorking && !isRefresh) {
			return;
		}
		beforeLoad();
		isWorking = true;
		// Every call takes a new sequence number, and replies or finishes that carry an older
		// number are treated as stale.
		final int seq = ++loadSeq;
		if (topicId <= 0) {
			afterLoad();
		}
		// Kept so rollbackPage can tell whether the page counter still refers to this request.
		final int requestedPage = photoType==1?page_Grid:page;
		WebAPI.topicdetail(topicId, photoType,photoType==1?page_Grid:page, new PlaceAsyncHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				TopicDetailResult result = JsonParser.getInstance()
						.fromJson(responseBody, TopicDetailResult.class);
				// A stale or rejected reply goes to rollbackPage and leaves the lists untouched.
				if (seq == loadSeq && processSimpleResult(result, getActivity())) {
					topic = result.getData().getTopic();
					geneTopic();
					
					// A refresh clears the current mode's list before adding the new page; a
					// load-more appends.
					if (isRefresh) {
						if (photoType == 1) {
							gridItems.clear();
						} else {
							items.clear();
						}
					}
					if (photoType == 1) {
						gridItems.addAll(topic.getPhotoList());
					} else {
						items.addAll(topic.getPhotoList());
					}
				} else {
					rollbackPage(requestedPage);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				rollbackPage(requestedPage);
			}

			@Override
			public void onFinish() {
				// A stale request must not clear isWorking or end the progress UI, because the
				// newer request is still running.
				if (seq != loadSeq)
					return;
				isWorking = false;
				afterLoad();
			}
		});

	}

	@Override
	public void beforeLoad() {
		super.beforeLoad();
		
	}
	
	@Override
	public void afterLoad() {

		// Both spinners are hidden and both icons restored, whichever mode started the load; the
		// null checks cover calls made before the header is bound.
		if (progress_list != null && img_list != null) {
			progress_list.setVisibility(View.GONE);
			img_list.setVisibility(View.VISIBLE);
		}
		if (progress_grid != null && img_grid != null) {
			progress_grid.setVisibility(View.GONE);
			img_grid.setVisibility(View.VISIBLE);
		}
		
		if (mPullToRefreshView != null && mPullToRefreshView.isShown()) {
			// Ends whichever pull gesture reports state 4, checking the footer first.
			if (mPullToRefreshView.getmFooterState() == 4) {
				mPullToRefreshView.onFooterRefreshComplete();
			} else if (mPullToRefreshView.getmHeaderState() == 4) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			
			// The grid adapter is notified only while the grid view is shown, that is, in grid
			// mode.
			if (grid_post != null && grid_post.getOriginalAdapter() != null) {
				((BaseAdapter) grid_post.getOriginalAdapter()).notifyDataSetChanged();
			}
		}
		
		super.afterLoad();
	}
	
	/**
	 * Expanded shows up to 999 lines with the hide label; collapsed shows two lines with the
	 * show-all label.
	 */
	private void showAll(boolean status){
		if(status){
			btn_showAll.setText(getString(R.string.btn_hide));
			text_desc.setMaxLines(999);
		} else {
			btn_showAll.setText(getString(R.string.btn_showall));
			text_desc.setMaxLines(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showAll:
			showAll = !showAll;
			showAll(showAll);
			// Calls afterLoad to refresh the grid adapter and the pull state after the description
			// toggles.
			afterLoad();
			break;
		case R.id.btn_join:
			v.showContextMenu();
			break;
		case R.id.img_grid:
			// Acts only when switching modes with no load running. The grid restarts from page 1
			// and reloads, and gridItems is cleared because gridClick set isRefresh.
			if (photoType != 1 && !isWorking) {
				gridClick();
				grid_post.setAdapter(simplePostAdapter);
				page_Grid = 1;
				geneItems();
			}
			break;
		case R.id.img_list:
			if (photoType != 2 && !isWorking) {
				listClick();
				// Puts the list header into its refreshing state, then calls the inherited
				// onRefresh to reload the list.
				mListView.updateHeaderHeight(0);
				mListView.getmHeaderView().setState(2);
				mListView.mPullRefreshing=true;
				onRefresh();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down restarts the grid at page 1 and replaces gridItems.
		isRefresh=true;
		page_Grid = 1;
		geneItems();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page_Grid is raised before the request and is lowered again if the request fails.
		page_Grid++;
		geneItems();
	}

	/**
	 * Undoes a load-more increment for the active mode. For example, page_Grid raised from 2 to 3
	 * drops back to 2 when page 3 fails. Page 1 is never lowered, and the counter is left alone
	 * once it no longer equals the requested page, as after a refresh has reset it to 1.
	 */
	private void rollbackPage(int requestedPage) {
		if (photoType == 1 && requestedPage > 1 && page_Grid == requestedPage) {
			page_Grid = requestedPage - 1;
		} else if (photoType != 1 && requestedPage > 1 && page == requestedPage) {
			page = requestedPage - 1;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only btn_join gets the photo menu.
		if (v.getId() == R.id.btn_join) {
			((Activity)context).getMenuInflater().inflate(R.menu.menu_take_photo, menu);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result=false;
		if(!result){
			result=super.onContextItemSelected(item);
		}
		// Photo-group items are handled only when the superclass did not consume the selection.
		// The topic's tag is stored first with one leading '#' removed, e.g. '#sunset' becomes
		// 'sunset'. MediaUtils.cameraMenu then acts on the chosen item.
		if (!result && item.getGroupId() == R.id.group_photo) {
			if (topic != null && Detect.isValid(topic.getTopic())) {
				String tag = topic.getTopic();
				if(topic.getTopic().startsWith("#"))
					tag = tag.substring(1, tag.length());
				Keeper.keepPhotoTag(tag);
			}
			result = MediaUtils.cameraMenu(getActivity(), item.getItemId());
		}
		return result;
	}
}
