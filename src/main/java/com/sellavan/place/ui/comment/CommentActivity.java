/*
 * Hosts the comment thread of one post: it pages comments from the server into a pull-to-refresh
 * list, lets the user post, reply to, resend, copy, report and delete comments, and offers an
 * @-mention popup while typing. New comments are added to the list at once with a "sending"
 * status, and the server reply later marks them sent or failed. geneItems, putComment and
 * deleteComment each turn off list pulling before their request, and onLoad turns it back on when
 * the request finishes. finish reports the changed count and the newest sent comments to other
 * screens through EventBus.
 */
package com.sellavan.place.ui.comment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.CommentDetailAdapter;
import com.sellavan.place.callback.AdapterCallback;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventCommentChanged;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.CheckMailParam;
import com.sellavan.place.param.CommentListResult;
import com.sellavan.place.param.PutCommentResult;
import com.sellavan.place.param.SearchUserListResult;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.camera.UserPopupWindow;
import com.sellavan.place.ui.customerview.xlistview.XListViewWithSwipeMenu;
import com.sellavan.place.util.AutoQueryHandler;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.RegexUtil;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 功能：圈子评论
 */
public class CommentActivity extends BaseActivity implements ActionSheet.ActionSheetListener, XListViewWithSwipeMenu.IXListViewListener, AdapterCallback, UserPopupWindow.OnItemSelected {

	public static final String TAG = "CommentActivity";
	public static final String INTENT_COMMENT = "intent_comment";

	public static final String INTENT_REPLYUSER = "intent_replyUser";

	/**
	 * Read from the "postId" extra in onCreate, with -1 when the extra is absent; sent with every
	 * fetch and post.
	 */
	private long postId;// 手帧/吐槽 id
	/**
	 * Nick used as the default @ target when a comment is sent with no reply user set.
	 */
	private String postUser;// 手帧/吐槽 作者用户名
	/**
	 * Running count, raised on each confirmed post and lowered on each confirmed delete; finish
	 * clamps it at 0 before publishing.
	 */
	private int commentNum;// 评论数

	private DisplayMetrics dm;
	private List<Comment> items = new ArrayList<Comment>();
	private XListViewWithSwipeMenu mListView;
	private ProgressBar progressBar;
	private CommentDetailAdapter mAdapter;
	private boolean isRefresh = false;
	/**
	 * Size of the last fetched page; onLoad scrolls to this index so that, after older comments
	 * are put on top, the view stays where the user was.
	 */
	private int lastPosition;
	/**
	 * Set only by server-confirmed posts or deletes; finish publishes a change event only when it
	 * is true.
	 */
	private boolean isChanged = false;// 是否改变

	private View btn_put;
	private EditText edit_content;
	/**
	 * Page number of the next fetch: onRefresh raises it to load older comments, onLoadMore sets
	 * it back to 1.
	 */
	private int page = 1;

	private UserPopupWindow userPopupWindow;
	/**
	 * Shared with userPopupWindow, which shows this list; the @ search callback refills it in
	 * place.
	 */
	private List<User> atUserList = new ArrayList<User>();// @用户列表

	/**
	 * Person the next comment replies to; null means a plain comment whose @ target is the post
	 * author.
	 */
	private User replyUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before setContentView, so the fields are set before geneItems and
		// setReplyFocus use them.
		postId = getIntent().getLongExtra("postId", -1);
		postUser = getIntent().getStringExtra("postUser");
		commentNum = getIntent().getIntExtra("commentNum", 0);
		if (getIntent().hasExtra(INTENT_REPLYUSER)) {
			replyUser = (User) getIntent().getSerializableExtra(INTENT_REPLYUSER);
		}
		dm = CommonUtils.getDisplayMetrics();
		setContentView(R.layout.activity_comment);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		edit_content = (EditText) findViewById(R.id.edit_content);
		// Popup width is 70% of the screen and its height fits three rows; both are resized when
		// search results arrive.
		userPopupWindow = new UserPopupWindow((int) (dm.widthPixels * 0.7), CommonUtils.getPopHeight(3), atUserList,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_pop, null));

		btn_put = findViewById(R.id.btn_put);
		mListView = (XListViewWithSwipeMenu) findViewById(R.id.xlist_comment);
		// The footer stays hidden until onLoadMore shows it, and onLoad hides it again.
		mListView.getmFooterView().hide();// 取消回弹
		mAdapter = new CommentDetailAdapter(this, items, this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);// 设置上拉可以加载
		mListView.setPullLoadEnable(true);

		initEvent();
		// The first fetch runs with page 1 and isRefresh false, so the page's comments go straight
		// into the empty list.
		geneItems();

		if (replyUser != null) {
			setReplyFocus();
		}
	}

	/**
	 * Reuses the existing User object when there is one, so a comment already holding it is not
	 * given a new instance.
	 */
	private void setReplyUser(long replyUserId, String replyUserNick, String replyUserAvatar) {
		if (replyUser == null) {
			replyUser = new User(replyUserId, replyUserNick, replyUserAvatar);
		} else {
			replyUser.setUser_id(replyUserId);
			replyUser.setNick(replyUserNick);
			replyUser.setAvatar(replyUserAvatar);
		}
	}

	/**
	 * Makes the edit box focusable, opens the keyboard and shows the reply target's nick as the
	 * hint; replyUser must not be null here.
	 */
	private void setReplyFocus() {
		// 获得焦点
		edit_content.setFocusable(true);
		edit_content.setFocusableInTouchMode(true);
		edit_content.requestFocus();
		// 弹出键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_content, InputMethodManager.SHOW_FORCED);
		edit_content.setHint(getString(R.string.text_replay) + replyUser.getNick() + "：");
	}

	private void initEvent() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header view, so position 1 is items[0]; taps on the
				// header or footer fall outside the range and are ignored.
				if (position - 1 >= 0 && position - 1 < items.size()) {
					Comment comment = items.get(position - 1);
					// Tapping your own comment clears the reply target. Tapping another person's
					// comment sets them as target when there is none. Tapping a different person
					// while a target is set only clears it, so a second tap is needed to reply to
					// them.
					if (LoginManager.getInstance().isCurrentUser(comment.getUser_id())) {
						replyUser = null;
						edit_content.setHint(getString(R.string.hint_comment));
					} else {
						if (replyUser == null) {
							setReplyUser(comment.getUser_id(), comment.getNick(), comment.getAvatar());
							setReplyFocus();
						} else if (comment.getUser_id() != replyUser.getUser_id()) { // 回复下个人时
							// 隐藏键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
							replyUser = null;
							edit_content.setHint(getString(R.string.hint_comment));
						}
					}
				}
			}
		});

		btn_put.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = edit_content.getText().toString();
				// Empty or invalid text shows a warning and sends nothing.
				if (!Detect.isValid(comment)) {
					CommonUtils.makeText(getString(R.string.WARN_INVALID_CONTENT));
					return;
				}
				// 判断@个数
				List<String> atList = RegexUtil.matchAtList(comment);
				if (Detect.isValid(atList)) {
					// At most 20 @ mentions are allowed; 21 or more stops the send before anything
					// is added to the list.
					if (atList.size() > 20) {
						CommonUtils.makeText(getString(R.string.WARN_TOO_MUCH_AT));
						return;
					}
				}
				String atStr = CommonUtils.generateAtStr(comment, replyUser != null ? "@" + replyUser.getNick() : "@" + postUser);
				// Makes the list scroll to the bottom so the new comment is visible; onRefresh
				// switches back to normal mode.
				mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				Comment newComment = new Comment();
				newComment.setUser_id(LoginManager.getInstance().getUserId());
				newComment.setAvatar(LoginManager.getInstance().getAvatar());
				newComment.setNick(LoginManager.getInstance().getNick());
				newComment.setComment(comment);
				// Shows a "just now" label until the list is reloaded from the server. Status 2
				// marks the comment as sending, and its comment_id stays unset until the server
				// confirms it.
				newComment.setCreate_time(getString(R.string.INFO_JUSTNOW));
				newComment.setPost_id(postId);
				newComment.setStatus((short) 2);
				newComment.setAt(atStr);
				if (replyUser != null) {
					newComment.setReplyUserId(replyUser.getUser_id());
					newComment.setReplyUserNick(replyUser.getNick());
					newComment.setReplyUserAvatar(replyUser.getAvatar());
				}
				// The comment is shown before the request starts. The reply target and text are
				// then cleared, so the next comment starts fresh while this one is in flight.
				items.add(newComment);
				mAdapter.notifyDataSetChanged();
				replyUser = null;
				edit_content.setHint(getString(R.string.hint_comment));
				edit_content.setText("");
				putComment(newComment);
			}
		});

		initMenuCreator();
		registerForContextMenu(mListView);

		// at弹框逻辑======================================================
		AutoQueryHandler handler = new AutoQueryHandler(edit_content) {
			@Override
			public void query() {
				// The search key is taken when the request is made; if the box has changed by the
				// time the response arrives, that stale result is dropped.
				final String atKey = CommonUtils.getAtSearchKey(edit_content);
				WebAPI.searchat(atKey, new PlaceAsyncHttpResponseHandler(false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (!atKey.equals(CommonUtils.getAtSearchKey(edit_content))) {
							Debug.i("key is changed");
							return;
						}
						SearchUserListResult result = JsonParser.getInstance().fromJson(responseBody, SearchUserListResult.class);
						// A successful result replaces the whole shared list, so an empty result
						// leaves it empty and closes the popup.
						if (processSimpleResult(result, CommentActivity.this)) {
							atUserList.clear();
							if (Detect.isValid(result.getData().getUserList())) {
								atUserList.addAll(result.getData().getUserList());
							}

							if (Detect.isValid(atUserList)) {
								userPopupWindow.setHeight(CommonUtils.getPopHeight(atUserList.size()));
								userPopupWindow.setWidth(edit_content.getWidth());
								// On first show the list is reset to the top. While the popup is
								// open, new results are pushed in and the popup is resized in
								// place.
								if (!userPopupWindow.isShowing()) {
									userPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
									userPopupWindow.showAsDropDown(edit_content, 0, 0);
									if (userPopupWindow.getmList().getFirstVisiblePosition() != 0) {
										userPopupWindow.getmList().setSelection(0);
									}
								} else {
									userPopupWindow.notifyDataSetChanged(atUserList);
									userPopupWindow.getmList().setSelection(0);
									userPopupWindow.update(userPopupWindow.getWidth(), userPopupWindow.getHeight());
								}
							} else {
								if (userPopupWindow.isShowing()) {
									userPopupWindow.dismiss();
								}
							}
						}
					}
				});
			}
		};

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// enableTextListener is false while afterTextChanged rewrites the text, and
				// enablePopup is false while selected() inserts a nick, so neither change starts a
				// search.
				if (enableTextListener) {
					if (enablePopup && userPopupWindow != null) {
						String atKey = CommonUtils.getAtSearchKey(edit_content);
						// If no @ key is at the cursor, any open popup is closed and no search is
						// queued.
						if (!Detect.isValid(atKey) || handler == null) {
							if (userPopupWindow.isShowing()) {
								userPopupWindow.dismiss();
							}
							return;
						}
						if (userPopupWindow.isShowing()) {
							// Uses the default delay while the popup is open and FAST_DELAY for
							// the first show, so the popup appears quickly and later keystrokes
							// are grouped together.
							handler.query(edit_content.getText().toString().trim());
						} else {
							// 第一次弹出delay
							handler.query(edit_content.getText().toString().trim(), AutoQueryHandler.FAST_DELAY);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (enableTextListener) {
					// Colors each @ mention in the text with the theme color, based on where
					// CheckMailParam reports it begins and ends; matches it rejects or reports
					// with a negative start are left plain.
					String thought = edit_content.getText().toString();
					SpannableString ss = new SpannableString(thought);
					List<String> matchAtList = RegexUtil.matchAtList(thought);
					if (Detect.isValid(matchAtList)) {

						CheckMailParam checkMailParam = new CheckMailParam(0, thought);
						// 设置选中指定位置文本的前景色
						int color_theme = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR);
						for (String match : matchAtList) {
							if (!checkMailParam.checkNick(match)) {
								if (checkMailParam.getBegin() >= 0) {
									ss.setSpan(new ForegroundColorSpan(color_theme), checkMailParam.getBegin(), checkMailParam.getOffset(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}

						// setText would call this watcher again and move the cursor, so the
						// listener is switched off and the cursor is put back at its earlier
						// offset.
						enableTextListener = false;
						int begin = edit_content.getSelectionStart();
						edit_content.setText(ss);
						edit_content.setSelection(begin);
						enableTextListener = true;

					}
				}
			}
		};
		edit_content.addTextChangedListener(textWatcher);
		userPopupWindow.setOnItemSelected(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (menuInfo == null) {
			return;
		}
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Pressing the header or footer gives a position outside items, so no menu is built.
			if (info.position - 1 < 0 || info.position - 1 >= items.size()) {
				return;
			}
			// 判断是否当前用户
			if (!LoginManager.getInstance().isCurrentUser(items.get(info.position - 1).getUser_id())) {
				getMenuInflater().inflate(R.menu.menu_comment_other, menu);
			} else {
				getMenuInflater().inflate(R.menu.menu_comment_me, menu);
			}
		}
	}

	/**
	 * Comment picked from the main context menu. It stays set so that a later group_report item,
	 * which is handled in a separate call, still knows its target.
	 */
	Comment selectComment = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// This local variable hides the field, so copying or reporting here never marks the thread
		// as changed.
		boolean isChanged = false;
		if (item.getGroupId() == R.id.group_comment || item.getGroupId() == R.id.group_report) {
			if (item.getGroupId() == R.id.group_comment) {
				selectComment = null;
				if (item.getMenuInfo() != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
					AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					// Subtracts 1 because of the header view, the same as in the item click
					// handler.
					int position = menuInfo.position - 1;// 减去头部视图
					selectComment = items.get(position);
				}
			}
			if (selectComment == null) {
				return true;
			}
			// Returns true for copy, delete and report. Returns false after other items, which
			// include the report reasons sent to the server with the item title as the reason.
			switch (item.getItemId()) {
			case R.id.menu_copy:
				CommonUtils.copy(selectComment.getComment());
				isChanged = true;
				break;
			case R.id.menu_delete:
				if (items != null) {
					deleteComment(items.indexOf(selectComment));
				}
				isChanged = true;
				break;
			case R.id.menu_report:
				isChanged = true;
				break;
			default:
				if (item.getGroupId() == R.id.group_report) {
					if (item.getItemId() != R.id.report_cancel) {
						// The success toast is shown right after the request is queued, without
						// waiting for the server's answer.
						WebAPI.report(selectComment.getComment_id(), item.getTitle().toString(), 2, new PlaceAsyncHttpResponseHandler(false));
						CommonUtils.makeText(getString(R.string.INFO_REPORT_SUCCESS));
					}
				}
				isChanged = false;
				break;
			}
		}
		return isChanged;
	}

	public void initMenuCreator() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only rows of view type 1 get a swipe menu, so other rows cannot be swiped open.
				if (menu.getViewType() == 1) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(R.color.VIEW_COLOR_DELETE);
					// set item width
					deleteItem.setWidth(CommonUtils.dip2px(getResources().getInteger(R.integer.width_btn_delete)));
					// set a title
					deleteItem.setTitle(getString(R.string.menu_delete));
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			}
		};
		// step 2. listener item click event
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the single delete button added by the creator above.
				case 0:
					deleteComment(position);
					break;
				}
				return false;
			}
		});
	}

	private void deleteComment(final int position) {

		// Only the current user's comments can be deleted; for others a toast is shown.
		if (LoginManager.getInstance().isCurrentUser(items.get(position).getUser_id())) {
			// A comment_id of 0 or less means the server never confirmed the comment, so it is
			// removed only from the list.
			if (items.get(position).getComment_id() <= 0) {// 本地删除
				items.remove(position);
				mAdapter.notifyDataSetChanged();
			} else {
				// Pulling is turned off so that no page reload can reorder items before the
				// captured position is used in the callback; onLoad turns it back on.
				mListView.setPullRefreshEnable(false);// 防止数组越界
				mListView.setPullLoadEnable(false);
				WebAPI.deleteComment(items.get(position).getComment_id(), new PlaceAsyncHttpResponseHandler(false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						SimpleResult result = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
						if (processSimpleResult(result, CommentActivity.this)) {
							// Removes by the index captured when the delete started, and lowers
							// the count only after the server confirms.
							items.remove(position);
							mAdapter.notifyDataSetChanged();
							isChanged = true;
							commentNum--;
						}
					}

					@Override
					public void onFinish() {
						onLoad();
					}
				});
			}
		} else {
			CommonUtils.makeText(getString(R.string.ERROR_DELETE_COMMENT));
		}
	}

	/**
	 * Status 1 = sent, 2 = sending, 3 = failed. Sent comments are skipped, and a failed one goes
	 * back to sending before the retry.
	 */
	private void putComment(final Comment comment) {
		if (comment == null || !Detect.isValid(comment.getComment())) {
			return;
		}
		// 状态：1 已发送，2 发送中，3 发送失败
		if (comment.getStatus() != 1) {
			if (comment.getStatus() == 3) {
				comment.setStatus((short) 2);
				mAdapter.notifyDataSetChanged();
			}
			mListView.setPullRefreshEnable(false);// 防止数组越界
			mListView.setPullLoadEnable(false);
			WebAPI.putComment(postId, comment.getReplyUserId(), comment.getComment(), comment.getAt(), new PlaceAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					PutCommentResult result = JsonParser.getInstance().fromJson(responseBody, PutCommentResult.class);
					if (processSimpleResult(result, CommentActivity.this)) {
						// The server's returned id replaces the unset one, so later deletes go
						// through the server path.
						comment.setComment_id(result.getData());
						comment.setStatus((short) 1);
						isChanged = true;
						commentNum++;
					} else {
						comment.setStatus((short) 3);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					comment.setStatus((short) 3);
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure; onLoad notifies the adapter, which
					// redraws the comment's new status.
					onLoad();
				}
			});
		}
	}

	private void geneItems() {
		mListView.setPullRefreshEnable(false);// 防止数组越界
		mListView.setPullLoadEnable(false);
		// Records which page this request was for, so a failure rolls back only this request's
		// page increase and only if no other request changed page since.
		final int requestedPage = page;
		WebAPI.getComments(page, postId, new PlaceAsyncHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				CommentListResult result = JsonParser.getInstance().fromJson(responseBody, CommentListResult.class);
				if (processSimpleResult(result, CommentActivity.this)) {
					// Collects all comments not yet marked sent (sending or failed), because the
					// server list does not contain them.
					List<Comment> failComment = new ArrayList<Comment>();// 保证发送失败的评论不会被新生成的列表覆盖，待下次发送
					for (int i = 0; i < items.size(); i++) {
						Comment comment = items.get(i);
						if (comment.getStatus() != 1) {
							failComment.add(comment);
						}
					}
					if (isRefresh) {// 下拉刷新时
						items.clear();
					}
					// The fetched page goes first and the existing items after it. For example, 10
					// older comments on top of 15 shown ones give 25 items with the old ones from
					// index 10 on, and lastPosition 10 keeps them in view.
					List<Comment> tempList = new ArrayList<Comment>();
					lastPosition = result.getData() != null ? result.getData().size() : 0;
					if (Detect.isValid(result.getData())) {
						tempList.addAll(result.getData());
					}
					if (Detect.isValid(items)) {// 上拉刷新时
						tempList.addAll(items);
					} else {// 第一次进入
						// When items are empty, either on the first load or after a reset by
						// onLoadMore, the unsent comments are added at the end so they can still
						// be resent.
						if (Detect.isValid(failComment)) {
							tempList.addAll(failComment);
						}
					}
					items.clear();
					items.addAll(tempList);
				} else if (requestedPage > 1 && page == requestedPage) {
					// A failed fetch of page 3 sets page back to 2, so the next onRefresh asks for
					// page 3 again.
					page = requestedPage - 1;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (requestedPage > 1 && page == requestedPage) {
					page = requestedPage - 1;
				}
			}

			@Override
			public void onFinish() {
				onLoad();
			}
		});
	}

	/**
	 * Called from every request's onFinish: it re-enables pulling, refreshes the adapter and, in
	 * normal transcript mode only, keeps the scroll position.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setPullRefreshEnable(true);// 设置上拉可以加载
		mListView.setPullLoadEnable(true);
		mListView.getmFooterView().hide();
		mAdapter.notifyDataSetChanged();
		if (mListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_NORMAL) {
			mListView.setSelection(lastPosition);
		}
		progressBar.setVisibility(View.GONE);
		if (isRefresh) {
			isRefresh = false;
		}
	}

	@Override
	public void onRefresh() {
		// Pulling down loads the next older page, which geneItems puts above the current items.
		page++;
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		geneItems();

	}

	@Override
	public void onLoadMore() {
		// Pulling up reloads from page 1; isRefresh makes geneItems clear the list before adding
		// the result.
		page = 1;
		isRefresh = true;
		geneItems();
		mListView.getmFooterView().show();
	}

	@Override
	public void adapterViewClick(View v) {
		switch (v.getId()) {
		case R.id.nick:
			// The adapter tags each view with its index in items.
			Comment comment = items.get((Integer) v.getTag());
			IntentConst.startUserCenter(this, comment.getUser_id());
			break;
		case R.id.btn_reput:
			showActionSheet(items.get((Integer) v.getTag()));
			break;
		}
	}

	public void showActionSheet(Comment comment) {
		setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.menu_cancel)).setOtherButtonTitles(getString(R.string.menu_delete), getString(R.string.menu_reput))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		// The comment is stored in the sheet's arguments after show(), and onOtherButtonClick
		// reads it back from there.
		actionSheet.getArguments().putSerializable(INTENT_COMMENT, comment);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * 当ActionSheet中的某个按钮被点击时触发
	 * 
	 * @param actionSheet
	 * @param index
	 *            从上到下，从0开始
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Comment comment = (Comment) actionSheet.getArguments().getSerializable(INTENT_COMMENT);
		if (comment == null) {
			return;
		}
		// Index 0 (delete) removes the comment only from the list; index 1 resends it through
		// putComment.
		switch (index) {
		case 0:
			items.remove(comment);
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			putComment(comment);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);

		// Unsent comments are removed before the event is posted, so other screens only get
		// comments the server holds.
		if (isChanged) {
			for (Iterator<Comment> it = items.iterator(); it.hasNext();) {
				Comment comment = it.next();
				if (comment.getStatus() != 1) {
					it.remove();
				}
			}
			List<Comment> list = new ArrayList<Comment>();
			int size = items.size();
			int maxDisplaySize = getResources().getInteger(R.integer.max_displace_comment);
			String more = "fasle";
			// Keeps only the newest max_displace_comment entries. With 12 items and a limit of 3,
			// items 9–11 are sent and more is "true".
			if (size > maxDisplaySize) {
				more = "true";
				for (int i = size - maxDisplaySize; i < size; i++) {
					list.add(items.get(i));
				}
			} else {
				if (Detect.isValid(items)) {
					list.addAll(items);
				}
			}
			EventBus.getDefault().post(new EventCommentChanged(postId, commentNum > 0 ? commentNum : 0, list, more));
		}
		unregisterForContextMenu(mListView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tags crash reports from this screen with a fixed scene number.
		CrashReport.setUserSceneTag(this, 6398);
	}

	/**
	 * Replaces the @ key before the cursor with the chosen nick and a space. For example, with a
	 * 2-character key and the cursor at 6, the first 4 characters are kept and the cursor moves to
	 * 4 plus the length of the inserted nick and space.
	 */
	@Override
	public void selected(User user) {

		String key = CommonUtils.getAtSearchKey(edit_content);

		String nickInfo = user.getNick() + " ";// 显示在编辑框里的选中的名字

		// If no key is left at the cursor, the popup closes and the text is not changed.
		if (!Detect.isValid(key)) {
			userPopupWindow.dismiss();
			return;
		}
		int start = edit_content.getSelectionStart();
		String str = edit_content.getText().toString();

		String begin = str.substring(0, start - key.length());
		String end = "";
		if (start < str.length()) {
			end = str.substring(start, str.length());
		}
		Debug.i("key=" + key + "begin=" + begin + ",end=" + end);

		String result = begin + nickInfo + end;
		// Turning enablePopup off stops this rewrite from starting a new search; the text listener
		// still runs and colors the inserted mention.
		enablePopup = false;
		edit_content.setText(result);
		edit_content.setSelection(start - key.length() + nickInfo.length());
		enablePopup = true;
		userPopupWindow.dismiss();

	}

	/**
	 * Turned off only while selected() inserts a nick.
	 */
	protected boolean enablePopup = true;

	/**
	 * Turned off only while afterTextChanged rewrites the colored text.
	 */
	boolean enableTextListener = true;
}
