/*
 * Nearby sub-page that lists posts near the user in a pull-to-refresh grid, with a header section
 * for nearby places. Each load first gets a location through MapLocationHandle, then calls WebAPI
 * and fills chosenItems or nearbyItems. Each load sets its own in-flight flag, and afterLoad
 * renders only after every flag is clear. isRefresh decides whether fetched posts replace the
 * list, and it drops to false after the first render. Refresh events sent from HomeFragment put
 * the grid back into header refresh.
 */
package com.sellavan.place.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sellavan.place.R;
import com.sellavan.place.adapter.CellEntityAdapter;
import com.sellavan.place.adapter.CellPoiAdapter;
import com.sellavan.place.adapter.SimplePostAdapter;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.eventbus.EventRefreshPage;
import com.sellavan.place.eventbus.EventRefreshSecordPage;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.map.MapLocationHandle;
import com.sellavan.place.param.DiscoverPostListResult;
import com.sellavan.place.param.NearbyPoiListResult;
import com.sellavan.place.ui.TabLazyFragment;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NearbyFragment extends TabLazyFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	public static final String TAG = "NearbyFragment";
	private TextView title_nearby;
	private GridView nearbyGrid;
	
	private View headView;
	
	private ImageView img_refresh;
	
	private GridViewWithHeaderAndFooter gridView;
	private ProgressBar progressBar;
	private PullToRefreshView mPullToRefreshView;
	private CellEntityAdapter nearbyAdapter;
	private SimplePostAdapter chosenPostAdapter;
	private TextView hint_no_photo;
	private View nearbyView;
	private int areaItemWidth;
	private TextView text_chosenpost_title;
	/**
	 * True at first, so the first load clears chosenItems before filling it.
	 */
	private boolean isRefresh=true;
	private boolean isNearbyRefresh=false;
	/**
	 * Starts true because onCreateViewLazy immediately begins a post load.
	 */
	private boolean isChosenRefresh=true;
	private List<Poi> nearbyItems = new ArrayList<Poi>();
	private List<SimplePost> chosenItems = new ArrayList<SimplePost>();
	private int page=1;
	DisplayMetrics dm =CommonUtils.getDisplayMetrics();
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		// initUI must run before initEvent and the first load, because both use the views it looks
		// up.
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_home_nearby);
		initUI();
		initEvent();
		geneChosenItems();
	}

	
	/**
	 * 定义初始化UI
	 */
	protected void initUI(){
		progressBar = (ProgressBar) findViewById(R.id.progress);
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.pull_refresh_view);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_chosenphotos);
		hint_no_photo=(TextView)findViewById(R.id.hint_no_photo);
	}
	
	/**
	 * Builds the grid header with a nearby-places strip and a posts title.
	 */
	public void initHead(){
		headView=LayoutInflater.from(getActivity()).inflate(R.layout.head_home_nearby, null);
		
		areaItemWidth=getResources().getDimensionPixelSize(R.dimen.width_img_area);
		
		nearbyView=headView.findViewById(R.id.field_nearby);
		// Stays hidden until afterLoad finds nearby places.
		nearbyView.setVisibility(View.GONE);
		nearbyAdapter = new CellPoiAdapter(getActivity(),nearbyItems,areaItemWidth);
		title_nearby=(TextView) nearbyView.findViewById(R.id.cell_grid_title);
		title_nearby.setText(getString(R.string.grid_title_nearby));
		nearbyGrid = (GridView) nearbyView.findViewById(R.id.thumbnailGrid);
		nearbyGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_hot_area));
		nearbyGrid.setSelector(new ColorDrawable(0));
		text_chosenpost_title = (TextView) headView.findViewById(R.id.text_chosen_post_title);
		text_chosenpost_title.setText(getString(R.string.grid_title_discover));
		img_refresh = (ImageView) headView.findViewById(R.id.img_refresh);
		// The header is attached before afterLoad gives the grid its adapter.
		gridView.addHeaderView(headView);
		img_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the posts only. Whether the list is replaced still depends on isRefresh.
				isChosenRefresh=true;
				geneChosenItems();
			}
		});
	}
	
	/**
	 * Sizes a single-row grid to fit areaSize fixed-width columns.
	 */
	public void initAreaGridView(GridView areaGrid,int areaSize,BaseAdapter adapter){
		int itemWidth=getResources().getDimensionPixelSize(R.dimen.width_img_area);
		// n items plus n-1 gaps. Example: 100 px items with 10 px margins and 3 items give
		// (100+10)*3-10 = 320 px.
		int gridviewWidth = (itemWidth  + getResources().getDimensionPixelSize(R.dimen.margin_hot_area)) * areaSize - getResources().getDimensionPixelSize(R.dimen.margin_hot_area); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		areaGrid.setLayoutParams(params);
		areaGrid.setColumnWidth(itemWidth);
		areaGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_hot_area));
		// NO_STRETCH keeps each column exactly itemWidth wide within the computed width.
		areaGrid.setStretchMode(GridView.NO_STRETCH);
		areaGrid.setNumColumns(areaSize);
		areaGrid.setAdapter(adapter);
	}
	
	
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the viewer on the distinct post ids. If the clicked post's id is not
				// found, the viewer starts at index 0.
				long[] ids=CommonUtils.getPostIdsDistinct(chosenItems);
				int choosePosition=0;
				for(int i=0;i<ids.length;i++){
					if(ids[i]==chosenItems.get(position).getPost_id()){
						choosePosition=i;
						break;
					}
				}
				IntentConst.startPostView(getActivity(), getString(R.string.title_nearby_photo), ids, choosePosition);
			}
		
		});
		
		// The parent must be a HomeFragment, or this cast throws.
		CommonUtils.homeLogoEvent(gridView, (HomeFragment) getParentFragment());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	
	/**
	 * Loads nearby posts for the current page and location. The result arrives asynchronously in
	 * onLocationComplete.
	 */
	public void geneChosenItems(){
		beforeLoad();
		isChosenRefresh=true;
		new MapLocationHandle(){
			@Override
			public void onLocationComplete(AMapLocation location) {
				// Without a location, no request is made and the flag is cleared at once, so
				// afterLoad can still render whatever data is held.
				if(location!=null){
					WebAPI.nearbypost(page, location,new PlaceAsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							DiscoverPostListResult result=JsonParser.getInstance().fromJson(responseBody, DiscoverPostListResult.class);
							if(processSimpleResult(result,getActivity())){
								final DiscoverPostListResult.DataEntity dataEntity=result.getData();
								// A refresh replaces the list. Otherwise the new posts are
								// appended.
								if (isRefresh) {
									chosenItems.clear();
								}
								// An empty or missing post list leaves chosenItems as it is, which
								// may already be cleared.
								if(Detect.isValid(dataEntity.getPostList())){
									chosenItems.addAll(dataEntity.getPostList());
									if (chosenPostAdapter!=null) {
										chosenPostAdapter.notifyDataSetChanged();
									}
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							if (Detect.isValid(chosenItems)) {	
							}else{
							}
						}
						@Override
						public void onFinish() {
							// onFinish runs whether the request succeeded or failed, so the flag
							// is always released.
							isChosenRefresh=false;
							afterLoad();
						}
					});
				}else{
					isChosenRefresh=false;
					afterLoad();
				}
			}
		};
	}
	
	/**
	 * Loads nearby places, using the same flag-then-afterLoad pattern as geneChosenItems.
	 */
	public void geneNearbyItems(){
		beforeLoad();
		isNearbyRefresh=true;
		new MapLocationHandle(){
			@Override
			public void onLocationComplete(AMapLocation location) {
				if(location!=null){
					WebAPI.nearby(location, "poi", new PlaceAsyncHttpResponseHandler(false){
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							NearbyPoiListResult result=JsonParser.getInstance().fromJson(responseBody, NearbyPoiListResult.class);
							if(processSimpleResult(result,getActivity())){
								NearbyPoiListResult.DataEntity dataEntity=result.getData();
								// The place list is always replaced, never appended.
								nearbyItems.clear();
								if(Detect.isValid(dataEntity.getPoiList())){
									nearbyItems.addAll(dataEntity.getPoiList());
									// Resizes the strip to the new count before the adapter
									// redraws.
									initAreaGridView(nearbyGrid,nearbyItems.size(),nearbyAdapter);
									nearbyAdapter.notifyDataSetChanged();
								}
							}
						}
						@Override
						public void onFinish() {
							isNearbyRefresh=false;
							afterLoad();
						}
					});
				}else{
					isNearbyRefresh=false;
					afterLoad();
				}
			}
		};
	}
	
	public void beforeLoad(){
	}
	
	public void afterLoad(){
		// Returns while another load is still running, or once the fragment is detached. Example:
		// when both loads run, the first to finish returns here and the second does the rendering.
		if (isNearbyRefresh||isChosenRefresh||!isAdded()) {
			return;
		}
		if(nearbyView!=null){
			if (Detect.isValid(nearbyItems)) {
				nearbyView.setVisibility(View.VISIBLE);
			}else{
				nearbyView.setVisibility(View.GONE);
			}
		}	
		// The adapter is created on the first render and only notified after that.
		if(chosenPostAdapter==null){
			chosenPostAdapter= new SimplePostAdapter(getActivity(),chosenItems);
			gridView.setAdapter(chosenPostAdapter);
		}else{
			chosenPostAdapter.notifyDataSetChanged();
		}		
		if(Detect.isValid(chosenItems)){
			hint_no_photo.setVisibility(View.GONE);
		}else{
			hint_no_photo.setVisibility(View.VISIBLE);
		}
		// 4: 刷新中的状态
		if (mPullToRefreshView.getmFooterState() == 4) {
			// The footer is checked first, so each call completes at most one of the two refresh
			// states.
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (mPullToRefreshView.getmHeaderState() == 4) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		progressBar.setVisibility(View.GONE);
		// After the first render, later loads without a header refresh append rather than replace.
		if (isRefresh) {
			isRefresh=false;
		}
		
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull from the top restarts at page 1 and replaces the list.
		isRefresh=true;
		page=1;
		geneChosenItems();
		if(showLogHandler!=null){
			// Shows the parent's logo again 50 ms after the refresh starts.
			showLogHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getParentFragment()!=null&&getParentFragment() instanceof HomeFragment){
						((HomeFragment) getParentFragment()).showLogo();		
					}
				}
			}, 50);
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No new data is fetched here. When no load is running, this only completes the footer
		// refresh state.
		afterLoad();
	}
	
	public void onEventMainThread(EventRefreshPage event) {
		if (getApplicationContext() == null) {
			this.unregister();
		}
		// Ignored while either load is running, so overlapping refreshes are not started.
		if (event.getFirstTabPosition() == tabPosition&&!isNearbyRefresh&&!isChosenRefresh) {
			// Setting the adapter again returns the grid to its top before the header refresh
			// begins.
			gridView.setAdapter(chosenPostAdapter);
			mPullToRefreshView.headerRefreshing();
		}
	}
	
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper.
	 */
	protected Handler showLogHandler = new Handler();
	
	@Override
	public void onPauseLazy() {
		super.onPauseLazy();
	}
	
	public void onEventMainThread(EventRefreshSecordPage event) {
		// Only reacts when the home tab at first position 0 is the one refreshing. For example,
		// event (0, 2) matches when this page's tabPosition is 2.
		if (event.getFirstTabPosition() == 0) {
			Debug.i("选中页码："+event.getSecondTabPosition()+", 当前页码:"+tabPosition);
			if (event.getSecondTabPosition() == tabPosition) {
				Debug.i("CurrentItem():"+event.getSecondTabPosition());
				// Skipped until the first render, while isRefresh is still true.
				if(!isRefresh){
					gridView.setAdapter(chosenPostAdapter);
					mPullToRefreshView.headerRefreshing();
				}
			}
		}

	}
	
}
