/*
 * Searches places and areas by the typed keyword and lists them page by page, opening a detail
 * screen when a row is tapped. geneItems sends the page, keyword and type to WebAPI.searchv2. On
 * success, areas are added before places into the shared items list that the SearchPoiAdapter from
 * getAdapter shows. Failure or an empty result swaps the list for a hint explaining why.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.SearchPoiAdapter;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SearchPoiListResult;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import org.apache.http.Header;

public class SearchPoiFragment extends AbstractSearchFragment {

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	public String getType() {

		// The sibling tabs return "tag" and "user" here.
		return "poi";
	}

	@Override
	public BaseAdapter getAdapter() {

		return new SearchPoiAdapter(getActivity(), items);
	}

	@Override
	public String getSearchHint() {

		return getString(R.string.hint_search_poi);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List position 0 is not an item, so a tapped position p reads items.get(p - 1);
				// tapping position 3 opens items[2]. Areas and places share one list, and the
				// instanceof checks pick the matching detail screen.
				if (Detect.isValid(items) && items.size() >= position) {
					if (position > 0) {
						Object entity = items.get(position - 1);
						if (entity instanceof Poi) {
							IntentConst.startPoiDetail(getActivity(),
									(Poi) entity);
						}
						if (entity instanceof Area) {
							IntentConst.startAreaDetail(getActivity(),
									(Area) entity);
						}
					}

				}

			}

		});
	}

	@Override
	protected void geneItems() {
		String keyword = edit_search.getText().toString();
		// An empty keyword sends no request but still calls afterLoad to close the load cycle.
		if (!Detect.isValid(keyword)) {
			afterLoad();
			return;
		}
		// While a request is in flight, another call returns without starting a second one.
		if (isWorking) {
			return;
		}
		beforeLoad();
		// Captures the page sent with this request, so a rollback in the callbacks targets that
		// page even if page has changed in the meantime.
		final int requestedPage = page;
		WebAPI.searchv2(page, keyword, type, new PlaceAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				super.onSuccess(statusCode, headers, responseBody);
				SearchPoiListResult result = JsonParser.getInstance().fromJson(
						responseBody, SearchPoiListResult.class);
				if (processSimpleResult(result, getActivity())) {
					// A refresh replaces the old rows, while a next-page load appends to them.
					// With 2 areas and 5 places, the areas fill items[0..1] and the places fill
					// items[2..6].
					if (isRefresh) {
						items.clear();

					}
					if (Detect.isValid(result.getData().getAreaList())) {
						items.addAll(result.getData().getAreaList());

					}
					if (Detect.isValid(result.getData().getPoiList())) {
						items.addAll(result.getData().getPoiList());
					}
					if (Detect.isValid(items)) {
						text_searchlist_hint.setVisibility(View.GONE);
						xlist_search.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						text_searchlist_hint.setVisibility(View.VISIBLE);
						if (isAdded()) {
							text_searchlist_hint
									.setHint(getString(R.string.hint_no_poi));
						}

						xlist_search.setVisibility(View.GONE);
					}

				} else {
					rollbackPage(requestedPage);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				rollbackPage(requestedPage);
				// The full-screen error hint is used only when nothing is listed yet and the
				// fragment is attached, since getString needs an activity. Otherwise the existing
				// rows stay and the base handler deals with the failure.
				if (!Detect.isValid(items) && isAdded()
						&& getActivity() != null) {
					text_searchlist_hint.setVisibility(View.VISIBLE);
					xlist_search.setVisibility(View.GONE);
					if (!CommonUtils.isNetworkConnected(LocationApplication
							.getContext())) {
						text_searchlist_hint
								.setHint(getString(R.string.ERROR_NO_NETWORK));
					} else {
						text_searchlist_hint
								.setHint(getString(R.string.ERROR_NETWORK));
					}
				} else {
					super.onFailure(statusCode, headers, responseBody, error);
				}

			}

			// Closes the load cycle opened by beforeLoad.
			@Override
			public void onFinish() {

				afterLoad();
			}

		});
	}
}
