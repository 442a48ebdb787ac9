/*
 * Edits the signed-in user's avatar, nickname and description, with each field prefilled from
 * LoginManager. Avatar work goes to SetAvatarLayout, which receives the user id, current avatar,
 * shared progress bar and this activity, and every activity result is forwarded to it. The done
 * button validates the nickname and finishes at once if nothing changed. Otherwise it sends the
 * update, saves the new values in LoginManager and finishes with RESULT_OK. It also posts
 * EventUpdatePersonalData on the EventBus so that subscribers get the new nick and description.
 */
package com.sellavan.place.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventUpdatePersonalData;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.SetAvatarLayout;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.layout.UserAvatarLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.RegexUtil;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class UserCenterEditActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnDoneClickListener {

	private static final String TAG = UserCenterEditActivity.class.getSimpleName();
	private TitleLayout titleLayout;
	private UserAvatarLayout avatar;
	private LinearLayout field_avatar;
	private LinearLayout field_nick;
	private EditText edit_nick;
	private LinearLayout field_description;
	private EditText edit_description;
	private ProgressBar progressBar;
	private SetAvatarLayout setAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_edit);
		initUI();
	}

	public void initUI() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);

		titleLayout = (TitleLayout) findViewById(R.id.title_updateuser);
		field_avatar = (LinearLayout) findViewById(R.id.field_avatar);
		setAvatar = (SetAvatarLayout) findViewById(R.id.set_avatar);
		setAvatar.init(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getAvatar(), progressBar, this);

		field_nick = (LinearLayout) findViewById(R.id.field_nick);
		edit_nick = (EditText) findViewById(R.id.edit_nick);
		edit_nick.setText(LoginManager.getInstance().getNick());

		field_description = (LinearLayout) findViewById(R.id.field_description);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_description.setText(LoginManager.getInstance().getDescription());

		titleLayout.setOnDoneClickListener(this);
		field_avatar.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(requestCode + "," + requestCode);
		// No filtering on requestCode happens here, so any result reaching this activity is passed
		// to SetAvatarLayout before the base handling.
		setAvatar.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.field_avatar:
			// Makes a tap anywhere on the avatar row act like a tap on the avatar view itself,
			// reusing whatever click handling that view has.
			setAvatar.getAvatarView().performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickDone(View v) {
		final String nick = edit_nick.getText().toString();
		final String desc = edit_description.getText().toString();

		// The nickname must be non-empty and match RegexUtil.matchUsername. The description is not
		// validated and may be empty.
		if (!Detect.isValid(nick)) {
			CommonUtils.makeText(getString(R.string.WARN_EMPTY_NAME));
			return;
		}

		if (!RegexUtil.matchUsername(nick)) {
			CommonUtils.makeText(getString(R.string.WARN_INVALID_USERNAME));
			return;
		}

		// The no-change test below uses these stored values, the same ones that prefilled the
		// fields. Descriptions count as equal when both are valid and equal, or when neither
		// passes Detect.isValid; for example, an empty field with an invalid stored description
		// counts as unchanged. Any change to the nick always sends a request.
		final String oldNick = LoginManager.getInstance().getNick();
		final String oldDesc = LoginManager.getInstance().getDescription();

		// Nothing changed: finish without sending a request
		if (nick.equals(oldNick) && ((Detect.isValid(desc) && desc.equals(oldDesc)) || (!Detect.isValid(desc) && !Detect.isValid(oldDesc)))) {
			CommonUtils.makeText(getString(R.string.INFO_UPDATE_USER_SUCCESS));
			setResult(RESULT_OK);
			finish();
			return;
		}
		// The request carries the description, the stored nick and the new nick, in that order.
		WebAPI.updateUser(desc, oldNick, nick, new PlaceAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				SimpleResult entity = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
				if (processSimpleResult(entity, UserCenterEditActivity.this)) {
					CommonUtils.makeText(getString(R.string.INFO_UPDATE_USER_SUCCESS));

					// Local copies are updated only after the server accepts the change, so
					// LoginManager keeps the old values when the result fails processSimpleResult.
					LoginManager.getInstance().saveNick(nick);
					LoginManager.getInstance().saveDescription(desc);
					setResult(RESULT_OK);
					UserCenterEditActivity.this.finish();

					// Subscribers receive the same nick and desc just saved to LoginManager, so
					// the event matches what a later read from it returns.
					EventBus.getDefault().post(new EventUpdatePersonalData(nick, desc));
				}
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * After the base teardown, the title, avatar and avatar-setter layouts are passed to the
	 * inherited gc, and all view references are dropped.
	 */
	public void onDestroy() {
		super.onDestroy();
		gc(titleLayout);
		titleLayout = null;
		field_avatar = null;
		gc(avatar);
		avatar = null;
		gc(setAvatar);
		setAvatar = null;
		field_nick = null;
		edit_nick = null;
		field_description = null;
		edit_description = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets a fixed crash-report scene tag each time this screen comes to the front.
		CrashReport.setUserSceneTag(this, 6314);
	}
}
