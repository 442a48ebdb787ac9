/*
 * Settings screen of the user center. initUI builds each row from stored state: the save-photo
 * switch mirrors and writes Keeper's flag, and the cache row shows CacheManger's total size. The
 * password and email rows take alternate labels depending on the auth type and on whether an email
 * is kept. onClick routes rows to other screens, sharing, an update check or logout. Clearing the
 * cache goes through an ActionSheet whose confirm button clears the cache and refreshes the size.
 * The email screen is started for a result with request code 10006, so its label can be refreshed
 * on return.
 */
package com.sellavan.place.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.SlideSwitch;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CacheManger;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.ShareUtils;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;

public class UserCenterSettingActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	private static final String TAG = UserCenterEditActivity.class.getSimpleName();
	private TitleLayout titleLayout;
	private View field_edit_personal_data;
	private View field_post_setting;
	private LinearLayout field_save_photo;
	private SlideSwitch switch_save_photo;
	private SlideSwitch switch_save_tag;
	private LinearLayout field_clear_cache;
	private TextView text_cache_size;

	private LinearLayout field_updateEmail;
	private LinearLayout field_updatepwd;
	private TextView text_updateEmail;
	private TextView text_updatepwd;
	private LinearLayout field_share;
	private LinearLayout field_feedback;
	private LinearLayout field_user_protocal;
	private View field_check_update;
	private TextView text_version;
	private LinearLayout field_exit;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_setting);
		initUI();
	}

	public void initUI() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		titleLayout = (TitleLayout) findViewById(R.id.title_updateuser);
		field_edit_personal_data = findViewById(R.id.field_edit_personal_data);
		field_post_setting = findViewById(R.id.field_post_setting);
		field_save_photo = (LinearLayout) findViewById(R.id.field_save_photo);
		switch_save_photo = (SlideSwitch) findViewById(R.id.switch_save_photo);
		// The switch starts from the stored flag, and each slide writes the flag back at once, so
		// there is no separate save step.
		switch_save_photo.setState(Keeper.readSavePhoto());
		switch_save_photo.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				Keeper.keepSavePhoto(true);
			}

			@Override
			public void close() {
				Keeper.keepSavePhoto(false);
			}
		});
		field_clear_cache = (LinearLayout) findViewById(R.id.field_clear_cache);
		text_cache_size = (TextView) findViewById(R.id.text_cache_size);
		// The size is computed here and again only after a clear in onOtherButtonClick, so cache
		// growth while the screen stays open is not shown.
		text_cache_size.setText(CacheManger.getTotalCacheSize(this));

		field_user_protocal = (LinearLayout) findViewById(R.id.field_user_protocal);
		field_share = (LinearLayout) findViewById(R.id.field_share);
		field_feedback = (LinearLayout) findViewById(R.id.field_feedback);
		field_updatepwd = (LinearLayout) findViewById(R.id.field_updatepwd);
		text_updatepwd = (TextView) findViewById(R.id.text_updatepwd);
		// Above auth type 0 the password screen hides the old-password field, and this row shows
		// the title_updatepwd label instead of its layout default.
		if (Keeper.readAuthType() > 0) {
			text_updatepwd.setText(getString(R.string.title_updatepwd));
		}
		field_updateEmail = (LinearLayout) findViewById(R.id.field_setemail);
		text_updateEmail = (TextView) findViewById(R.id.text_setemail);
		// A valid kept email switches the row to the modify wording; without one, the layout's own
		// text stays.
		if (Detect.isValid(Keeper.readEmail())) {		
			text_updateEmail.setText(getString(R.string.text_modify_email));
		}
		field_check_update = findViewById(R.id.field_check_update);
		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText("1.2.5");
		field_exit = (LinearLayout) findViewById(R.id.field_exit);

		field_edit_personal_data.setOnClickListener(this);
		field_post_setting.setOnClickListener(this);
		field_exit.setOnClickListener(this);
		field_clear_cache.setOnClickListener(this);
		field_user_protocal.setOnClickListener(this);
		field_share.setOnClickListener(this);
		field_feedback.setOnClickListener(this);
		field_updatepwd.setOnClickListener(this);
		field_updateEmail.setOnClickListener(this);
		field_check_update.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(requestCode + "," + requestCode);
		// 10006 is the request code used when starting UpdateEmailActivity. The label is updated
		// whatever the result code, but only when a valid email is now kept and the label doesn't
		// already show the modify wording.
		if (requestCode == 10006) {
			if (Detect.isValid(Keeper.readEmail()) && !getString(R.string.text_modify_email).equals(text_updateEmail.getText().toString())) {		
				text_updateEmail.setText(getString(R.string.text_modify_email));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.field_share:
			ShareUtils.shareApp(this);
			break;
		case R.id.field_edit_personal_data:
			IntentConst.startEditUserInfo(this);
			break;
		case R.id.field_updatepwd:
			Intent intent = new Intent(this, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.field_setemail:
			Intent bindEmailIntent = new Intent(this, UpdateEmailActivity.class);
			// Started for a result so that onActivityResult can relabel the email row after an
			// email is first set.
			startActivityForResult(bindEmailIntent, 10006);
			break;
		case R.id.field_post_setting:
			IntentConst.startPostSetting(this);
			break;
		case R.id.field_feedback:
			Intent intentFeedBack = new Intent(this, FeedbackActivity.class);
			startActivity(intentFeedBack);
			break;
		case R.id.field_user_protocal:
			IntentConst.startUserProtocal(this);
			break;
		case R.id.field_clear_cache:
			showActionSheet();
			break;
		case R.id.field_check_update:
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.field_exit:
			progressBar.setVisibility(View.VISIBLE);
			WebAPI.logout(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					SimpleResult entity = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
					// Local logout, closing activities through finishAll and opening the guide
					// screen all happen only when the server result passes processSimpleResult.
					// Otherwise the user stays signed in and only the progress bar is hidden.
					if (processSimpleResult(entity, UserCenterSettingActivity.this)) {
						LoginManager.getInstance().exitLogin();
						LocationApplication.getInstance().finishAll();
						IntentConst.startGuide(UserCenterSettingActivity.this);
					}
				}

				@Override
				public void onFinish() {
					progressBar.setVisibility(View.GONE);
				}
			});
			break;
		}
	}

	public void showActionSheet() {
		// The theme is set before the builder is created, so the sheet is built under the
		// ActionSheetStyleiOS7 style.
		setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.menu_cancel)).setOtherButtonTitles(getString(R.string.menu_clear_confirm)).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Cancelling or dismissing needs no action, since nothing changes until the confirm button is
	 * pressed.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the single other button, the clear-confirm entry set in showActionSheet. The
		// size is re-read right after clearing so the row shows the new total.
		switch (index) {
		case 0:
			CacheManger.clearAllCache(this);
			text_cache_size.setText(CacheManger.getTotalCacheSize(this));
			break;
		}
	}

	/**
	 * After the base teardown, only the title layout goes through the inherited gc; the other
	 * views are just dereferenced.
	 */
	public void onDestroy() {
		super.onDestroy();
		gc(titleLayout);
		titleLayout = null;
		field_edit_personal_data = null;
		field_post_setting = null;
		field_save_photo = null;
		switch_save_photo = null;
		field_clear_cache = null;
		text_cache_size = null;
		field_updatepwd = null;
		field_feedback = null;
		field_user_protocal = null;
		field_check_update = null;
		text_version = null;
		field_exit = null;
	}
}
