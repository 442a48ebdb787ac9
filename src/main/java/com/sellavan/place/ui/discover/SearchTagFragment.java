/*
 * Searches tags as the user types and lists the matches page by page. initEvent attaches a
 * TextWatcher that passes each non-blank trimmed keyword to an AutoQueryHandler, whose query
 * callback runs onRefresh and so geneItems. geneItems sends the keyword and page to
 * WebAPI.searchtag and drops a response whose keyword no longer matches the box. Otherwise it runs
 * the tag list through dealKeyItem before adding it to items. dealKeyItem and setItemClick are the
 * points SearchTagChooseFragment overrides.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.SearchTagAdapter;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SearchTagResult;
import com.sellavan.place.util.AutoQueryHandler;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import java.util.List;

import org.apache.http.Header;

public class SearchTagFragment extends AbstractSearchFragment {

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	public String getType() {
		return "tag";
	}

	@Override
	public BaseAdapter getAdapter() {

		return new SearchTagAdapter(getActivity(), items);
	}

	@Override
	public String getSearchHint() {
		return getString(R.string.hint_search_tag);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// The overridden query() reloads through onRefresh, and the watcher below feeds this
		// handler each keyword.
		handler = new AutoQueryHandler(edit_search) {

			@Override
			public void query() {
				onRefresh();
			}

		};

		// Removing before adding leaves a single copy of the watcher if initEvent runs again on
		// the same EditText, so one keystroke does not start several queries.
		edit_search.removeTextChangedListener(textWatcher);
		edit_search.addTextChangedListener(textWatcher);

		setItemClick();
	}

	/**
	 * 设置item点击事件
	 */
	public void setItemClick() {
		xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is not a tag, so position p reads items.get(p - 1).
				if (Detect.isValid(items) && items.size() >= position) {
					if (position > 0) {
						Object entity = items.get(position - 1);
						if (entity instanceof Tag) {
							IntentConst.startTagPost(getActivity(), (Tag) entity);
						}
					}

				}

			}

		});
	}

	private AutoQueryHandler handler;
	/**
	 * Only afterTextChanged acts: blank or whitespace-only text starts no query, and nothing is
	 * queried while handler is still null before initEvent.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = edit_search.getText().toString().trim();
			if (Detect.isValid(key)) {
				if (handler != null) {
					handler.query(key);
				}

			}

		}
	};

	/**
	 * Returns the list unchanged here; SearchTagChooseFragment overrides it to add a new-tag row.
	 * The raw List return type lets either version feed the List<Tag> assignment in geneItems.
	 */
	public List dealKeyItem(List<Tag> list, String keyword) {
		return list;
	}

	@Override
	protected void geneItems() {
		// Trimmed so that " art " and "art" send the same query, and final so the callback can
		// compare it with the box text later.
		final String keyword = edit_search.getText().toString().trim();
		if (!Detect.isValid(keyword)) {
			afterLoad();
		} else {
			beforeLoad();
			final int requestedPage = page;
			WebAPI.searchtag(keyword, page,
					new PlaceAsyncHttpResponseHandler(false) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							super.onSuccess(statusCode, headers, responseBody);
							String newKey = edit_search.getText().toString()
									.trim();
							// If the box text changed while this request ran, its rows belong to
							// an old keyword, so they are discarded and only afterLoad runs.
							if (!keyword.equals(newKey)) {
								Debug.i("key is changed");
								afterLoad();

							} else {
								SearchTagResult result = JsonParser
										.getInstance().fromJson(responseBody,
												SearchTagResult.class);
								if (processSimpleResult(result, getActivity())) {
									if (isRefresh) {
										items.clear();

									}

									// In this branch newKey equals keyword, so the list is
									// adjusted for the keyword that was actually sent.
									List<Tag> list = dealKeyItem(result
											.getData().getTagList(), newKey);
									if (Detect.isValid(list)) {
										items.addAll(list);

									}
									if (Detect.isValid(items)) {
										text_searchlist_hint
												.setVisibility(View.GONE);
										xlist_search
												.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
									} else {
										text_searchlist_hint
												.setVisibility(View.VISIBLE);
										if(isAdded()){
											text_searchlist_hint
													.setHint(getString(R.string.hint_no_tag));
										}
										

										xlist_search.setVisibility(View.GONE);
									}

								} else {
									// A rejected result rolls back the page captured before the
									// request.
									rollbackPage(requestedPage);
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							rollbackPage(requestedPage);
							// The error hint replaces the list only when it is empty and the
							// fragment is attached; otherwise the base handler takes the failure.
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
								super.onFailure(statusCode, headers,
										responseBody, error);
							}

						}

						@Override
						public void onFinish() {

							afterLoad();
						}

					});

		}
	}
}
