/*
 * Shows a bottom action sheet for a post and turns the tapped button into a share, edit, delete or
 * report action. showActionSheet offers share, edit and delete when the post's user id equals the
 * logged-in id, and share and report otherwise. It stores the post and a sheet-type tag in the
 * sheet's arguments, and onOtherButtonClick reads that tag back to interpret the button index.
 * Open sheets are kept in actionSheetList until onDismiss removes them. When the host is
 * HomeActivity, its exit click flag is turned off while a sheet is open and turned back on when
 * the list empties.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PostUtil implements ActionSheet.ActionSheetListener {

	/**
	 * Sheets shown by this instance, added right after show() and removed in onDismiss; when
	 * Detect.isValid rejects this list, onDismiss re-enables HomeActivity's exit click.
	 */
	private List<ActionSheet> actionSheetList = new ArrayList<ActionSheet>();
	/**
	 * Every builder casts this to FragmentActivity to get the support fragment manager, so the
	 * activity passed in must be one.
	 */
	private Activity context;

	/**
	 * May be null; a successful delete is then simply not reported.
	 */
	private PostUtilCallback callback;

	public PostUtil(Activity context, PostUtilCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void showActionSheet(Post post) {
		// The theme is set on the activity before building so the sheet created next uses the
		// iOS7-style action sheet look.
		context.setTheme(R.style.ActionSheetStyleiOS7);
		if (post.getUser_id() == LoginManager.getInstance().getUserId()) {
			ActionSheet actionSheet = ActionSheet
					.createBuilder(
							context,
							((FragmentActivity) context)
									.getSupportFragmentManager())
					.setCancelButtonTitle(context.getString(R.string.menu_cancel))
					.setOtherButtonTitles(context.getString(R.string.menu_share),
							context.getString(R.string.menu_edit), context.getString(R.string.menu_delete))
					.setCancelableOnTouchOutside(true).setListener(this).show();
			// The bundle is filled after show(); onOtherButtonClick reads "post" and
			// KEY_SHEET_TYPE back from this same bundle, so these keys must stay in step with it.
			actionSheet.getArguments().putSerializable("post", post);
			actionSheet.getArguments().putString(
					ConstantUtils.KEY_SHEET_TYPE, ConstantUtils.TYPE_MORE_ME);
			// Tracked so onDismiss can tell when the last open sheet has closed.
			actionSheetList.add(actionSheet);
		} else {
			ActionSheet actionSheet = ActionSheet
					.createBuilder(
							context,
							((FragmentActivity) context)
									.getSupportFragmentManager())
					.setCancelButtonTitle(context.getString(R.string.menu_cancel))
					.setOtherButtonTitles(context.getString(R.string.menu_share),
							context.getString(R.string.menu_report))
					.setCancelableOnTouchOutside(true).setListener(this).show();
			actionSheet.getArguments().putSerializable("post", post);
			actionSheet.getArguments().putString(
					ConstantUtils.KEY_SHEET_TYPE, ConstantUtils.TYPE_MORE_OTHER);
			actionSheetList.add(actionSheet);
		}
		
		//HomeActivity的点击返回exit消息触发 的 点击监听 停止  这很重要
		if(this.context instanceof HomeActivity){
			HomeActivity activity = (HomeActivity)context;
			HomeActivity.setIsExitClickActive(false);
		}
	}

	/**
	 * index is the zero-based position among the buttons given to setOtherButtonTitles: on an
	 * owner sheet 0 is share, 1 edit and 2 delete; on another user's sheet 0 is share and 1
	 * report; on a report sheet it picks the reason through CommonUtils.getReportTxt.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String sheetType = actionSheet.getArguments().getString(
				ConstantUtils.KEY_SHEET_TYPE);
		if (ConstantUtils.TYPE_MORE_ME.equals(sheetType)) {
			// view more
			if (index == 0) {
				Post post = (Post) actionSheet.getArguments().getSerializable(
						"post");
				ShareUtils.sharePost(post, context);
			} else if (index == 1) {
				final Post post = (Post) actionSheet.getArguments()
						.getSerializable("post");
				// Ownership is checked again at click time against the current login, and nothing
				// happens for a null post.
				if (post != null
						&& post.getUser_id() == LoginManager.getInstance()
								.getUserId()) {
					IntentConst.startPhotoEdit(context, post);
				}
			} else if (index == 2) {
				final Post post = (Post) actionSheet.getArguments()
						.getSerializable("post");
				if (post != null
						&& post.getUser_id() == LoginManager.getInstance()
								.getUserId()) {
					new AlertDialog.Builder(context)
							.setMessage(context.getString(R.string.CONFIRM_DELETE_POST))
							.setTitle(context.getString(R.string.text_notice))
							.setPositiveButton(R.string.menu_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The delete request runs asynchronously, and the
											// dialog is dismissed straight after it is sent; the
											// callback fires only later, if the response passes
											// processSimpleResult.
											WebAPI.deletepost(
													post.getPost_id(),
													new PlaceAsyncHttpResponseHandler(
															false) {
														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																byte[] responseBody) {
															// The base handler's own success handling runs
															// before the body is parsed.
															super.onSuccess(
																	statusCode,
																	headers,
																	responseBody);
															SimpleResult result = JsonParser
																	.getInstance()
																	.fromJson(
																			responseBody,
																			SimpleResult.class);
															// processSimpleResult is called unqualified inside
															// the anonymous handler and PostUtil declares no
															// such method, so it comes from
															// PlaceAsyncHttpResponseHandler; onPostDelete is
															// reached only when it returns true.
															if (processSimpleResult(
																	result,
																	PostUtil.this.context)) {
																if (callback != null) {
																	callback.onPostDelete(post);
																}
															}
														}
													});
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.menu_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		} else if (ConstantUtils.TYPE_MORE_OTHER.equals(sheetType)) {
			if (index == 0) {
				Post post = (Post) actionSheet.getArguments().getSerializable(
						"post");
				ShareUtils.sharePost(post, context);
			} else if (index == 1) {// report
				// show report action sheet
				final Post post = (Post) actionSheet.getArguments()
						.getSerializable("post");
				// Opens a second sheet of type TYPE_REPORT, whose taps come back into this method.
				showReportActionSheet(context,post.getPost_id());
				
				//HomeActivity的点击返回exit消息触发 的 点击监听 停止  这很重要
				if(this.context instanceof HomeActivity){
					HomeActivity activity = (HomeActivity)context;
					HomeActivity.setIsExitClickActive(false);
					Debug.i("report click:"+actionSheet.getArguments().getString(ConstantUtils.KEY_SHEET_TYPE));
					// Returning here skips the re-enable at the end of the method, so the exit
					// click stays off while the report sheet just opened is showing.
					return;
				}
			}
		}
		else if(ConstantUtils.TYPE_REPORT.equals(sheetType)){
			
			// The post id comes from the "postId" key written by showReportActionSheet. The
			// handler adds no success logic, and the toast below is shown at once rather than
			// after the server replies.
			WebAPI.report(
					actionSheet.getArguments().getLong(
							"postId"), CommonUtils.getReportTxt(index),
							1,
					new PlaceAsyncHttpResponseHandler(
							false));
			
			CommonUtils.makeText(context.getString(R.string.INFO_REPORT_SUCCESS));
		}
		
		//HomeActivity的点击返回exit消息触发 的 点击监听 停止  这很重要
		if(this.context instanceof HomeActivity){
			HomeActivity activity = (HomeActivity)context;
			// Any tap that did not return early turns the exit click back on here, in addition to
			// onDismiss doing so when the list empties.
			HomeActivity.setIsExitClickActive(true);
		}
	}
	
	/**
	 * 显示举报对话框
	 * @param context
	 * @param postId
	 */
	public void showReportActionSheet(Activity context,long postId)
	{
		// Uses the context parameter, not the field, for the theme and builder. The listener is
		// still this, so a reason tap arrives in onOtherButtonClick under TYPE_REPORT.
		context.setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet actionSheet = ActionSheet
				.createBuilder(
						context,
						((FragmentActivity) context)
								.getSupportFragmentManager())
				.setCancelButtonTitle(context.getString(R.string.menu_cancel))
				.setOtherButtonTitles(context.getString(R.string.report_post1),
						context.getString(R.string.report_post2),
						context.getString(R.string.report_post3))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		
		// Read back with getLong in the TYPE_REPORT branch of onOtherButtonClick.
		actionSheet.getArguments()
				.putLong("postId", postId);
		
		actionSheet.getArguments().putString(
				ConstantUtils.KEY_SHEET_TYPE, ConstantUtils.TYPE_REPORT);
		
		//HomeActivity的点击返回exit消息触发 的 点击监听 停止  这很重要
		if(context instanceof HomeActivity){
			Debug.i("report click:"+actionSheet.getArguments().getString(ConstantUtils.KEY_SHEET_TYPE));
			HomeActivity activity = (HomeActivity)context;
			HomeActivity.setIsExitClickActive(false);
		}
		
		// Tracked so the exit click stays off until this sheet is dismissed too.
		actionSheetList.add(actionSheet);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		actionSheetList.remove(actionSheet);
		
		// The exit click is turned back on only when the host is HomeActivity and the remaining
		// list fails Detect.isValid, i.e. after the last tracked sheet has closed.
		if(this.context instanceof HomeActivity && !Detect.isValid(actionSheetList)){
			Debug.i("onDismiss:"+actionSheet.getArguments().getString(ConstantUtils.KEY_SHEET_TYPE));
			HomeActivity activity = (HomeActivity)context;
			HomeActivity.setIsExitClickActive(true);
		}
	}
	
	/**
	 * 帖子删除成功后的回调
	 *
	 */
	public interface PostUtilCallback {

		/**
		 * Receives the same Post object that was stored in the sheet, after the server result was
		 * accepted.
		 */
		public void onPostDelete(Post post);
	}

}
