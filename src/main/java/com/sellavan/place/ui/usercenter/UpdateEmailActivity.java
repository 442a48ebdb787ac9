/*
 * Lets the signed-in user set or change the account email. On creation the field is filled from
 * the locally kept email. If no email is kept, the field is disabled while the profile is fetched
 * from the server and saved, then refilled. The done button validates the address, sends it, keeps
 * it locally on success and finishes with RESULT_OK. The progress bar's visibility acts as the
 * in-flight flag that blocks repeated submissions.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.param.UserResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.RegexUtil;

import org.apache.http.Header;

public class UpdateEmailActivity extends BaseActivity implements TitleLayout.OnDoneClickListener {

	private TitleLayout title_updateEmail;
	private ProgressBar progressBar;
	private EditText edit_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateemail);
		initUI();
		geneUserInfo();
	}

	private void initUI() {
		title_updateEmail = (TitleLayout) findViewById(R.id.title_updateemail);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		edit_email = (EditText) findViewById(R.id.edit_email);
		title_updateEmail.setOnDoneClickListener(this);
	}

	/**
	 * A valid kept email means the account already has one, so the title switches to the modify
	 * wording. Otherwise the field stays locked until the profile request ends, so typed text
	 * can't be overwritten by the server value.
	 */
	private void geneUserInfo() {
		if (Detect.isValid(Keeper.readEmail())) {
			edit_email.setText(Keeper.readEmail());
			title_updateEmail.setTitle(getString(R.string.text_modify_email));
		} else {
			edit_email.setEnabled(false);
			WebAPI.getPersonalInfo(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler(false) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					UserResult dataEntity = JsonParser.getInstance().fromJson(responseBody, UserResult.class);

					if (processSimpleResult(dataEntity, UpdateEmailActivity.this)) {
						
						// The email is re-read from Keeper after saving, so the field is filled
						// only if the saved profile left a valid kept email.
						LoginManager.getInstance().saveUser(dataEntity.getData());
						if (Detect.isValid(Keeper.readEmail())) {
							edit_email.setText(Keeper.readEmail());
							title_updateEmail.setTitle(getString(R.string.text_modify_email));
						}
					}
				}

				@Override
				public void onFinish() {
					// Re-enabling happens here rather than in onSuccess, so the field is unlocked
					// even when the result fails processSimpleResult.
					if (edit_email != null) {
						edit_email.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void onClickDone(View v) {
		// A visible progress bar means an update request is already running, so the tap is ignored
		// rather than sending the address twice.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		final String  email = edit_email.getText().toString();

		// Emptiness is checked before format, so a blank field gets the empty-address warning
		// rather than the invalid-mail one.
		if (!Detect.isValid(email)) {
			CommonUtils.makeText(getString(R.string.WARN_EMPTY_EMAIL));
			return;
		}

		if (!RegexUtil.matchMail(email)) {
			CommonUtils.makeText(getString(R.string.WARN_INVALID_MAIL));
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		
		WebAPI.updateEmail(email, new PlaceAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				SimpleResult entity = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
				if (processSimpleResult(entity, UpdateEmailActivity.this)) {
					// The address is kept locally only after the server accepts it, so a rejected
					// update leaves the stored email as it was.
					Keeper.keepEmail(email);
					onUpdateSuccess();
				}
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The settings screen starts this screen with request code 10006 and relabels its email row
	 * when control returns.
	 */
	private void onUpdateSuccess() {
		CommonUtils.makeText(getString(R.string.INFO_UPDATEEMAIL_SUCCESS));
		setResult(RESULT_OK);
		finish();
	}
}
