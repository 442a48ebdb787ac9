/*
 * Lists places near a point or matching typed text so the user can pick one. A tap puts the chosen
 * PoiItem into the host activity's intent as "poi", sets RESULT_OK and finishes the activity. The
 * mode is held in type: PHOTO searches around the "latlng" argument, GPS around a fresh or stored
 * location, and KEYWORD by the text in the activity's search box. Points inside China, and first
 * keyword pages, go to MapAPI; other requests go to WebAPI, which pages with a pagetoken cursor,
 * and an empty MapAPI keyword result falls back to WebAPI. Loads set isWorking in beforeLoad and
 * clear it in afterLoad, and while it is set the searches, onRefresh and onLoadMore return at
 * once.
 */
package com.sellavan.place.ui.camera;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.map.MapAPI;
import com.sellavan.place.map.MapLocationHandle;
import com.sellavan.place.map.PoiSearchHandle;
import com.sellavan.place.param.GooglePoiResult;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.MapUtils;
import com.sellavan.place.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the location icon and the
 * history header.
 */
public class SearchMarkPoiActivityFragment extends LazyFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Values for type. PHOTO is the default, and initUI switches to GPS when no "latlng" argument
	 * was given.
	 */
	public static final short PHOTO = 1;
	public static final short GPS = 2;
	public static final short KEYWORD = 3;

	/**
	 * Null when no "latlng" argument was passed; the fragment then stays in GPS mode, because
	 * onClick toggles modes only while this is set.
	 */
	private LatLng photoLatLng;
	private ImageView img_location;
	/**
	 * Starts as the "mapLocation" argument and is replaced by each non-null fix, so a failed fix
	 * reuses the previous position.
	 */
	private Location aMapLocation;
	private EditText edit_search;
	public XListView xlist_search;
	public View field_history;
	public TextView text_searchlist_hint;
	protected ProgressBar progressBar;

	/**
	 * The adapter is built on this list. Nearby results are appended here, while keyword results
	 * collect in keywordItems and reach the adapter only through afterkeyWordSearch.
	 */
	public List nearbyItems = new ArrayList();
	public List keywordItems = new ArrayList();
	public CommonAdapter adapter;
	/**
	 * True from beforeLoad until afterLoad. Searches, refresh, load-more, item taps and the
	 * location toggle all do nothing while it is set.
	 */
	protected boolean isWorking = false;
	/**
	 * True when the next result should replace the list instead of being appended; onRefresh sets
	 * it and afterLoad clears it.
	 */
	protected boolean isRefresh = true;
	/**
	 * 1-based page number for MapAPI requests; onLoadMore increments it and onRefresh resets it to
	 * 1.
	 */
	protected int page = 1;
	private int pageSize = 20;
	private short lastType = 0;
	public short type = PHOTO;
	/**
	 * Set on a keyboard search; afterkeyWordSearch uses it once to point the adapter at
	 * keywordItems, then clears it.
	 */
	private boolean keySearchByInput = true;
	/**
	 * Paging cursor for WebAPI requests. onRefresh empties it, so a refreshed keyword search
	 * starts again at MapAPI.
	 */
	private String pagetoken;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);

		// Requires that arguments were set; either key may be absent and then yields null.
		photoLatLng = (LatLng) getArguments().getParcelable("latlng");
		aMapLocation = (Location) getArguments().getParcelable("mapLocation");
		initUI();
		initEvent();
		geneItems();
	}

	private void initUI() {
		setContentView(R.layout.fragment_search_mark_poi);

		// edit_search and img_location come from the host activity's layout, not this fragment's,
		// which is why initEvent null-checks them.
		edit_search = (EditText)getActivity().findViewById(R.id.edit_search);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		progressBar.setVisibility(View.VISIBLE);

		text_searchlist_hint = (TextView) findViewById(R.id.text_searchlist_hint);
		text_searchlist_hint.setVisibility(View.GONE);
		xlist_search = (XListView) findViewById(R.id.xlist_search);
		adapter = getAdapter();
		xlist_search.setAdapter(adapter);
		// Pulling stays off until afterLoad turns it on, so no refresh or load-more can start
		// before the first load ends.
		xlist_search.setPullLoadEnable(false);
		xlist_search.setPullRefreshEnable(false);
		xlist_search.getmFooterView().hide();

		img_location = (ImageView) getActivity()
				.findViewById(R.id.img_location);
		// White tint marks GPS mode and THEME_COLOR_LIGHT marks PHOTO mode, matching the toggle in
		// onClick.
		if (photoLatLng == null) {
			type = GPS;
			if (img_location != null) {
				img_location.setColorFilter(getResources().getColor(
						R.color.white));
			}
		}
		
		// Inflated without a parent so it can be added as a list header; afterkeyWordSearch
		// removes it again.
		field_history = LayoutInflater.from(getActivity()).inflate(R.layout.header_history, null);
		addHeaderView();
	}

	public void initEvent() {
		xlist_search.setXListViewListener(this);
		if (img_location != null)
			img_location.setOnClickListener(this);
		if (edit_search != null) {
			edit_search
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Only the search action starts a load, but returning true consumes
							// every editor action.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								progressBar.setVisibility(View.VISIBLE);
								keySearchByInput = true;
								// onRefresh resets paging and reruns geneItems, so this searches
								// by keyword only when type is KEYWORD.
								SearchMarkPoiActivityFragment.this.onRefresh();
							}
							return true;
						}
					});
		}

		xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps are ignored while a load is running.
				if (isWorking)

					return;
				Intent intent = getActivity().getIntent();

				// Positions include header views, so the header count is subtracted. With the
				// list's own header and the history header, position 2 maps to item 0.
				intent.putExtra(
						"poi",
						(PoiItem) adapter.getItem(position
								- xlist_search.getHeaderViewsCount()));

				getActivity().setResult(FragmentActivity.RESULT_OK, intent);

				getActivity().finish();

			}
		});
		
		field_history.setOnClickListener(this);

	}

	/**
	 * Starts the load for the current type. onRefresh and onLoadMore set page and pagetoken before
	 * calling it.
	 */
	public void geneItems() {

		((SearchMarkPoiActivity) getActivity()).showSearchFragment();
		if (type == PHOTO) {
			searchPoi(photoLatLng);
		}

		else if (type == GPS) {
			new MapLocationHandle() {
				@Override
				public void onLocationComplete(AMapLocation location) {
					// A null fix keeps the earlier aMapLocation; if there is none at all, the load
					// just ends.
					if (location != null)
						aMapLocation = location;
					if (aMapLocation != null) {
						searchPoi(new LatLng(aMapLocation.getLatitude(),
								aMapLocation.getLongitude()));
					} else {
						afterLoad();
					}
				}
			};
		} else if (type == KEYWORD) {
			searchKeyword();
		}

	}

	public void searchPoi(LatLng latLngToSearch) {
		if (isWorking)
			return;
		beforeLoad();

		if (MapUtils.IsInsideChina(latLngToSearch)) {

			// Captured so the callback rolls page back only if no other load has moved it. For
			// example, load-more to page 3 that returns null sets page back to 2, so the next pull
			// asks for page 3 again.
			final int requestedPage = page;
			MapAPI.searchNearbyPoi(latLngToSearch, page, pageSize,
					new PoiSearchHandle() {
						@Override
						public void onCompleted(PoiResult poiResult) {
							if (poiResult == null
									|| !Detect
											.isValid(poiResult.getPois())) {
								// Only a null result rolls back; an empty page keeps the
								// incremented page number.
								if (poiResult == null && requestedPage > 1 && page == requestedPage)
									page = requestedPage - 1;
								afterLoad();
								return;
							}

							setUpPoi(poiResult.getPois());
							Debug.i("poiResult.getPageCount():"
									+ poiResult.getPageCount());
							// setUpPoi has already run afterLoad, which re-enables pull-load, so
							// the last-page check must come after it. With 2 pages reported and
							// page 2 loaded, pulling is switched off.
							if (poiResult.getPageCount() <= page) {
								xlist_search.setPullLoadEnable(false);
							}

						}

					});
		} else {
			// A failed parse calls afterLoad directly; otherwise it is reached through setUpPoi or
			// onFailure.
			WebAPI.nearbypoi(latLngToSearch, pagetoken,
					new PlaceAsyncHttpResponseHandler(false) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);

							GooglePoiResult gpoiResult = JsonParser
									.getInstance().fromJson(responseBody,
											GooglePoiResult.class);
							if (processSimpleResult(gpoiResult,
									LocationApplication.getContext())) {

								// Stored before the list updates so the next load-more sends this
								// token.
								pagetoken = gpoiResult.getNextPageToken();

								setUpPoi(CommonUtils.convertGoogleToPoiItem(gpoiResult
										.getData()));

								if (!Detect.isValid(gpoiResult
										.getNextPageToken()))

									xlist_search.setPullLoadEnable(false);

							} else {
								afterLoad();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							
							afterLoad();

						}
					});

		}
	}

	/**
	 * Appends one page of nearby results, clearing the list first on a refresh. An invalid or
	 * empty page leaves the current items in place. The load always ends through afterLoad.
	 */
	public void setUpPoi(List<PoiItem> newSearchList) {

		if (Detect.isValid(newSearchList)) {

			if (isRefresh && !nearbyItems.isEmpty()) {

				nearbyItems.clear();
				xlist_search.setPullLoadEnable(true);
				xlist_search.getmFooterView().hide();

			}

			nearbyItems.addAll(newSearchList);

		}

		afterLoad();

	}

	public void searchKeyword() {

		if (isWorking)
			return;
		beforeLoad();

		// An empty box ends the load without sending a request.
		String key = edit_search.getText().toString();

		if (!Detect.isValid(key)) {
			
			afterLoad();
			return;

		}

		// Shows the "enter a keyword" hint while nothing is listed yet.
		if (adapter.getCount() == 0) {

			text_searchlist_hint.setVisibility(View.VISIBLE);
			text_searchlist_hint.setHint(getString(R.string.text_search_key));

		}
		
		
		final int requestedPage = page;
		// A load-more with a stored token continues WebAPI paging; a refresh always starts at
		// MapAPI, since onRefresh empties pagetoken.
		if (Detect.isValid(pagetoken) && !isRefresh)
			searchKeywordGoogle();
		else
			MapAPI.searchKeyword(key, page, pageSize, new PoiSearchHandle() {
				@Override
				public void onCompleted(PoiResult poiResult) {

					boolean hasMore = true;
					if (isRefresh && !keywordItems.isEmpty()) {

						keywordItems.clear();
						hasMore = true;

					}

					if (poiResult != null) {

						if (Detect.isValid(poiResult.getPois()))
							keywordItems.addAll(poiResult.getPois());

						// There are more pages when MapAPI reports a page count above the current
						// page; a count of 3 at page 1 gives true.
						if (poiResult.getPageCount() > page)
							hasMore = true;
						else
							hasMore = false;
					} else if (requestedPage > 1 && page == requestedPage)
						page = requestedPage - 1;

					// If nothing has been collected, the WebAPI search takes over and ends the
					// load in its onFinish, so isWorking stays set in the meantime.
					if (keywordItems.isEmpty())
						searchKeywordGoogle();
					else {

						if (hasMore) {

							xlist_search.setPullLoadEnable(true);
							xlist_search.getmFooterView().hide();

						} else {

							xlist_search.setPullLoadEnable(false);

						}

						afterkeyWordSearch();

						afterLoad();

					}

				}

			});

	}

	/**
	 * Hands keywordItems to the adapter only on the first result after a keyboard search. Later
	 * pages are appended to that same list, so the plain redraw in afterLoad is enough for them.
	 * It then shows or hides the no-result hint and drops the history header.
	 */
	public void afterkeyWordSearch() {

		if (keySearchByInput) {
			keySearchByInput = false; 
			adapter.notifyDataSetChanged(keywordItems);

		}

		if (keywordItems.isEmpty()) {

			// getString needs the fragment to be attached; the hint is shown either way.
			if (isAdded())
				text_searchlist_hint
						.setHint(getString(R.string.INFO_NO_SEARCH_RESULT));

			text_searchlist_hint.setVisibility(View.VISIBLE);

		} else {

			text_searchlist_hint.setVisibility(View.GONE);

		}
		
		removeHeaderView();

	}

	/**
	 * Sends the box text with the current pagetoken, which is empty after a refresh. onFinish runs
	 * after both success and failure, so the load always ends there.
	 */
	public void searchKeywordGoogle() {

		WebAPI.gpoisearch(edit_search.getText().toString(), pagetoken,
				new PlaceAsyncHttpResponseHandler(false) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						GooglePoiResult gpoiResult = JsonParser.getInstance()
								.fromJson(responseBody, GooglePoiResult.class);
						if (processSimpleResult(gpoiResult, LocationApplication.getContext())) {
							// On a refresh, WebAPI results replace any earlier keyword items
							// instead of being appended.
							if (isRefresh && !keywordItems.isEmpty()) {

								xlist_search.setPullLoadEnable(true);
								xlist_search.getmFooterView().hide();

								keywordItems.clear();

							}

							pagetoken = gpoiResult.getNextPageToken();

							List<PoiItem> gPoiList = CommonUtils
									.convertGoogleToPoiItem(gpoiResult
											.getData());

							if (Detect.isValid(gPoiList)) {

								keywordItems.addAll(gPoiList);

							}

							if (!Detect.isValid(gpoiResult.getNextPageToken())) {

								xlist_search.setPullLoadEnable(false);

							} else {

								xlist_search.setPullLoadEnable(true);
								xlist_search.getmFooterView().hide();

							}
						}
					}

					@Override
					public void onFinish() {

						afterkeyWordSearch();

						afterLoad();

					}

				});

	}

	/**
	 * The row shows the title, then city, district and snippet joined with nulls treated as empty:
	 * city "A", a null adName and snippet "B" give "AB". When all three are invalid, the address
	 * line is hidden.
	 */
	public CommonAdapter getAdapter() {

		return new CommonAdapter<PoiItem>(getActivity(), nearbyItems,
				R.layout.list_item_search_mark_poi) {
			@Override
			public void convert(ViewHolder helper, PoiItem item) {

				TextView text_poi_name = (TextView) helper.getView(R.id.poi_name);
				text_poi_name.setText(item.getTitle());
				text_poi_name.setTextColor(getResources().getColor(
						R.color.THEME_COLOR_BLACK));

				TextView text_searchpoi_address = (TextView) helper.getView(R.id.poi_desc);

				if (!Detect.isValid(item.getCityName())
						&& !Detect.isValid(item.getAdName())
						&& !Detect.isValid(item.getSnippet())) {

					text_searchpoi_address.setVisibility(View.GONE);

				} else {

					text_searchpoi_address.setText((item.getCityName() != null ? item
							.getCityName() : "")
							+ (item.getAdName() != null ? item.getAdName() : "")
							+ (item.getSnippet() != null ? item.getSnippet()
									: ""));
					text_searchpoi_address.setVisibility(View.VISIBLE);

				}

			}
		};

	}

	public void beforeLoad() {

		isWorking = true;

	}

	/**
	 * Resets the list after any load, successful or not. It hides the progress bar, stops both
	 * pull indicators, re-enables pulling, redraws the list, ends refresh mode and releases
	 * isWorking.
	 */
	public void afterLoad() {

		progressBar.setVisibility(View.GONE);
		xlist_search.stopRefresh();
		xlist_search.stopLoadMore();
		xlist_search.setPullLoadEnable(true);
		xlist_search.setPullRefreshEnable(true);
		xlist_search.getmFooterView().hide();
		adapter.notifyDataSetChanged();
		
		if (isRefresh)
			isRefresh = false;
		isWorking = false;

	}

	/**
	 * Restarts from page 1 with no token; it is ignored while a load is running.
	 */
	@Override
	public void onRefresh() {
		if (isWorking)
			return;
		page = 1;
		pagetoken = "";
		isRefresh = true;
		geneItems();

	}

	/**
	 * Requests the next page and shows the footer while loading. A null MapAPI result rolls page
	 * back.
	 */
	@Override
	public void onLoadMore() {
		if (isWorking)
			return;
		page++;
		xlist_search.getmFooterView().show();
		geneItems();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_location: {
			// The toggle works only in the location modes; without photoLatLng it stays in GPS
			// mode and just reloads.
			if (isWorking || type == KEYWORD)
				return;
			progressBar.setVisibility(View.VISIBLE);
			if (photoLatLng != null) {
				if (type == PHOTO) {

					type = GPS;
					img_location.setColorFilter(getResources().getColor(
							R.color.white));

				} else if (type == GPS) {
					type = PHOTO;
					img_location.setColorFilter(getResources().getColor(
							R.color.THEME_COLOR_LIGHT));
				}
			}
			// The old results are cleared and redrawn before the reload so they do not stay
			// visible during the new search.
			nearbyItems.clear();
			adapter.notifyDataSetChanged();
			onRefresh();

		}
			break;
			
		case R.id.field_history:{
			// The history header is handled only when the host is a SearchMarkPoiActivity.
			if(getActivity() instanceof SearchMarkPoiActivity)
				((SearchMarkPoiActivity) getActivity()).showHistoryFragment();
		}
		break;

		default:
			break;
		}

	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short getLastType() {
		return lastType;
	}

	public void setLastType(short lastType) {
		this.lastType = lastType;
	}

	public boolean isKeywordFirstSearch() {
		return keySearchByInput;
	}

	public void setKeywordFirstSearch(boolean keywordFirstSearch) {
		this.keySearchByInput = keywordFirstSearch;
	}

	public String getPagetoken() {
		return pagetoken;
	}

	public void setPagetoken(String pagetoken) {
		this.pagetoken = pagetoken;
	}
	
	/**
	 * Adds the history header only when exactly one header is present, so repeated calls do not
	 * stack it; removeHeaderView removes it only when more than one is present.
	 */
	public void addHeaderView() {
		
		if(xlist_search.getHeaderViewsCount() == 1)
			xlist_search.addHeaderView(field_history);
	
	}
	
	public void removeHeaderView() {
		
		if(xlist_search.getHeaderViewsCount() > 1)
			xlist_search.removeHeaderView(field_history);
	
	}

}
