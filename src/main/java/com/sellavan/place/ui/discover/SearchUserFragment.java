/*
 * Searches users as the user types and lists them page by page through UserFollowAdapter.
 * initEvent attaches a TextWatcher that passes each non-blank trimmed keyword to an
 * AutoQueryHandler, whose query callback runs onRefresh and so geneItems. geneItems calls
 * WebAPI.searchv2 with the page, keyword and type, and discards the response if the box text
 * changed meanwhile. Otherwise it replaces or extends the user rows in items. onFragmentStopLazy
 * detaches the watcher.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.UserFollowAdapter;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SearchUserListResult;
import com.sellavan.place.util.AutoQueryHandler;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;

import org.apache.http.Header;

public class SearchUserFragment extends AbstractSearchFragment {

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	public String getType() {
		return "user";
	}

	@Override
	public BaseAdapter getAdapter() {

		return new UserFollowAdapter(getActivity(), items);
	}

	@Override
	public String getSearchHint() {

		return getString(R.string.hint_search_user);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		handler = new AutoQueryHandler(edit_search) {

			@Override
			public void query() {
				onRefresh();
			}

		};

		// Removed first, so repeated initEvent calls leave a single watcher on the box.
		edit_search.removeTextChangedListener(textWatcher);
		edit_search.addTextChangedListener(textWatcher);
	}

	private AutoQueryHandler handler;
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
			// Trimmed text that is empty, including whitespace-only input, starts no query.
			String key = edit_search.getText().toString().trim();
			if (Detect.isValid(key)) {
				if (handler != null) {
					handler.query(key);
				}

			}

		}
	};

	@Override
	protected void geneItems() {
		final String keyword = edit_search.getText().toString().trim();
		if (!Detect.isValid(keyword)) {
			afterLoad();
		} else {
			beforeLoad();
			// Captures the page sent with this request, so a later rollback targets it even if
			// page has moved on.
			final int requestedPage = page;
			WebAPI.searchv2(page, keyword, type,
					new PlaceAsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							super.onSuccess(statusCode, headers, responseBody);
							String newKey = edit_search.getText().toString()
									.trim();
							// A reply for an older keyword is dropped: with "ann" sent and "anna"
							// now in the box, the rows are discarded and only afterLoad runs.
							if (!keyword.equals(newKey)) {
								Debug.i("key is changed,new:" + newKey
										+ ",old:" + keyword);
								afterLoad();

							} else {
								Debug.i("key" + newKey);
								SearchUserListResult result = JsonParser
										.getInstance().fromJson(responseBody,
												SearchUserListResult.class);
								if (processSimpleResult(result, getActivity())) {
									// A refresh replaces the rows, while a later page appends its
									// users after them.
									if (isRefresh) {
										items.clear();

									}
									if (Detect.isValid(result.getData()
											.getUserList())) {
										items.addAll(result.getData()
												.getUserList());

									}
									// An empty list after merging means no users at all; the hint
									// is set only while attached, since getString needs an
									// activity.
									if (Detect.isValid(items)) {
										text_searchlist_hint
												.setVisibility(View.GONE);
										xlist_search
												.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
									} else {
										text_searchlist_hint
												.setVisibility(View.VISIBLE);
										if (isAdded()) {
											text_searchlist_hint
													.setHint(getString(R.string.hint_no_user));
										}

										xlist_search.setVisibility(View.GONE);
									}

								} else {
									rollbackPage(requestedPage);
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							rollbackPage(requestedPage);
							// The error hint replaces the list only when nothing is listed and the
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

	@Override
	protected void onFragmentStopLazy() {
		// Detaching the watcher when the fragment stops means typing while stopped starts no
		// query.
		edit_search.removeTextChangedListener(textWatcher);
	}
}
