/*
 * Shows a paged list of users in an XListView: the accounts a user follows, that user's followers,
 * or the users who liked a post, chosen from intent extras. onCreate reads the extras, sets the
 * title and adapter, then loads page 1. Pull-to-refresh and load-more call geneItems again, which
 * picks one WebAPI call from followlistType, or from postId when neither list type matches. Each
 * response handler parses the body and, on success, replaces the shared items list on refresh or
 * appends to it otherwise. beforeLoad and afterLoad wrap every request and share the isWorking
 * flag, page and countBeforeLoad.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.UserFollowAdapter;
import com.sellavan.place.entity.User;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.FollowUserListResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserListActivity extends BaseActivity implements XListView.IXListViewListener {
	

	protected XListView mListView;
	protected ProgressBar progressBar;
	protected UserFollowAdapter mAdapter;
	/**
	 * Same list instance that is handed to mAdapter in initUI; the handlers change it in place and
	 * afterLoad calls notifyDataSetChanged, so it must never be swapped for a new list.
	 */
	protected List<User> items = new ArrayList<User>();
	/**
	 * Starts true so the first load clears items. afterLoad turns it off after each request, and
	 * only onRefresh sets it again.
	 */
	protected boolean isRefresh = true;
	/**
	 * Set in beforeLoad and cleared at the end of afterLoad; geneItems, onRefresh and onLoadMore
	 * all check it before doing anything.
	 */
	private boolean isWorking = false;
	private TitleLayout titleLayout;
	/**
	 * Always overwritten in onCreate from the "followlist_type" extra. A missing extra gives -1,
	 * which matches neither 1 nor 2, so the title and the request fall through to the postId
	 * branch.
	 */
	private int followlistType = 1; // 1关注列表， 2 粉丝列表
	private int page = 1;
	/**
	 * Size of items just before a request; afterLoad compares it with the new size to tell whether
	 * the page added any rows.
	 */
	private int countBeforeLoad;
	/**
	 * -1 when the extra is absent; only a value above zero selects the liked-users list.
	 */
	private long postId;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlist);
		followlistType = getIntent().getIntExtra("followlist_type", -1);
		postId = getIntent().getLongExtra("postId", -1);
		user = (User) getIntent().getSerializableExtra("user");
		initUI();
		initEvent();
		// Runs after initUI because the request's afterLoad uses mListView, mAdapter and
		// progressBar.
		geneItems();
	}
	
	private void initUI() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Stays visible until the first afterLoad hides it.
		progressBar.setVisibility(View.VISIBLE);	
		titleLayout = (TitleLayout) findViewById(R.id.title_followlist);	
		// Title choice, for example: list type 2 for someone other than the logged-in user gives
		// title_someoneFollowers filled with that user's nick. With no user and no positive
		// postId, the title is left unset.
		if(user != null) {
			if (followlistType == 1) {
				if (LoginManager.getInstance()
						.isCurrentUser(user.getUser_id())) {
					titleLayout.setTitle(getString(R.string.title_myFollows));
				} else {
					titleLayout.setTitle(getString(
							R.string.title_someoneFollows, user.getNick()));
				}
				
			} else if (followlistType == 2) {
				if (LoginManager.getInstance()
						.isCurrentUser(user.getUser_id())) {
					titleLayout.setTitle(getString(R.string.title_myFollowers));
				} else {
					titleLayout.setTitle(getString(
							R.string.title_someoneFollowers, user.getNick()));
				}
			}
		} else if (postId > 0) {
			titleLayout.setTitle(getString(R.string.title_liked_user));
		}
		mListView = (XListView) findViewById(R.id.xlist_follow);
		mAdapter = new UserFollowAdapter(this, items);
		mListView.setAdapter(mAdapter);
	}
	
	private void initEvent() {
		mListView.setXListViewListener(this);
		// Pull-refresh and load-more stay off until the first request finishes; afterLoad turns
		// both on.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.getmFooterView().hide();
	}
	
	public void geneItems() {
		// Requests do not overlap. If a call comes in while one is running, it is dropped;
		// onRefresh and onLoadMore then leave page and isRefresh as they are.
		if(!isWorking) {
			beforeLoad();
			if(followlistType == 1) {
				WebAPI.followedUser(page, user.getUser_id(), new PlaceAsyncHttpResponseHandler(false) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						FollowUserListResult item = JsonParser.getInstance().fromJson(responseBody,
								FollowUserListResult.class);
						// Rows change only when processSimpleResult accepts the parsed result.
						// Otherwise items stay as they were, and afterLoad's count check treats
						// the request like an empty page.
						if(processSimpleResult(item, UserListActivity.this)) {
							if (isRefresh) {
								items.clear();
							}
							items.addAll(item.getData());
						}

					}

					@Override
					public void onFinish() {
						// onFinish runs after success or failure, so isWorking is cleared and the
						// list views are reset either way.
						afterLoad();
					}

				});
			} else if(followlistType == 2) {
				WebAPI.followerUser(page, user.getUser_id(), new PlaceAsyncHttpResponseHandler(false) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						FollowUserListResult item = JsonParser.getInstance().fromJson(responseBody,
								FollowUserListResult.class);
						if(processSimpleResult(item, UserListActivity.this)) {
							if (isRefresh) {
								items.clear();
							}
							items.addAll(item.getData());
						}

					}

					@Override
					public void onFinish() {
						afterLoad();
					}

				});
			} else if (postId > 0) {
				WebAPI.getLikeUsers(page, postId, new PlaceAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						FollowUserListResult item = JsonParser.getInstance().fromJson(responseBody,
								FollowUserListResult.class);
						if(processSimpleResult(item, UserListActivity.this)) {
							if (isRefresh) {
								items.clear();
							}
							items.addAll(item.getData());
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						
					}
					
					@Override
					public void onFinish() {
						afterLoad();
					}
				});
			}
		}
	}
	
	public void beforeLoad() {
        isWorking = true;
        // Taken before the request starts, so afterLoad can measure what this request added.
        countBeforeLoad = items.size();
    }
	
	public void afterLoad() {
        // Both stop calls are made whichever action started the load, since afterLoad does not
        // know which one it was.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.getmFooterView().hide();
        mAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // Rolls back the page that onLoadMore advanced. Example: page goes to 2, items are 20
        // before and still 20 after, so page returns to 1. A refresh never rolls back, and page
        // never drops below 1.
        if (!isRefresh && items.size() <= countBeforeLoad && page > 1) {
            page--;
        }
        if (isRefresh) {
            isRefresh = false;
        }
        // Cleared last so that no new request can start while the state above is still being
        // updated.
        isWorking = false;
    }

	@Override
	public void onRefresh() {
		if (isWorking) {
			return;
		}
		// Back to page 1 with isRefresh set, so a successful response replaces the whole list
		// instead of appending.
		page = 1;
		isRefresh = true;
		geneItems();
		
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request. afterLoad rolls it back when no rows were
		// added, so the next load-more asks for the same page again.
		if (isWorking) {
			return;
		}
		page ++;
		// Footer is shown while the page loads; afterLoad hides it again.
		mListView.getmFooterView().show();
		geneItems();
	}

}
