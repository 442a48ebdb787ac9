/*
 * Changes the account password, with Keeper.readAuthType choosing the mode. At 0 the old password
 * is shown, required and sent encrypted; above 0 its field is hidden. The done button runs its
 * checks in a fixed order and stops at the first failure with a warning. It then encrypts the
 * passwords with EncryptUtil.eccrypt and posts them, finishing with RESULT_OK once the result
 * passes processSimpleResult. The progress bar's visibility guards against a second submission
 * while a request runs.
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
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.RegexUtil;

import org.apache.http.Header;

public class UpdatePasswordActivity extends BaseActivity implements TitleLayout.OnDoneClickListener {
	private TitleLayout title_updatepwd;
	private View field_oldpwd;
	private EditText edit_oldpwd;
	private EditText edit_newpwd;
	private EditText edit_confirmpwd;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initUI();
	}

	private void initUI() {
		title_updatepwd = (TitleLayout) findViewById(R.id.title_updatepwd);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		field_oldpwd = findViewById(R.id.field_oldpwd);
		edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
		// Only the container is hidden. edit_oldpwd is still looked up and read in onClickDone,
		// and its text is discarded there for auth types other than 0.
		if (Keeper.readAuthType() > 0) {
			field_oldpwd.setVisibility(View.GONE);
		} 
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_confirmpwd = (EditText) findViewById(R.id.edit_confirmpwd);
		
		title_updatepwd.setOnDoneClickListener(this);
	}

	@Override
	public void onClickDone(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}

		String oldpwd = edit_oldpwd.getText().toString();
		String newpwd = edit_newpwd.getText().toString();
		String confirmpwd = edit_confirmpwd.getText().toString();

		if (Keeper.readAuthType() == 0 && !Detect.isValid(oldpwd)) {
			CommonUtils.makeText(getString(R.string.WARN_EMPTY_OLDPWD));
			return;
		}

		if (!Detect.isValid(newpwd)) {
			CommonUtils.makeText(getString(R.string.WARN_EMPTY_NEWPWD));
			return;
		}

		if (!Detect.isValid(confirmpwd)) {
			CommonUtils.makeText(getString(R.string.WARN_EMPTY_CONFIRMPWD));
			return;
		}

		// Only the new password is format-checked. The confirmation must then equal it exactly,
		// including case and spaces, so "Abc123" against "abc123" gives the differing-password
		// warning.
		if (!RegexUtil.matchPassword(newpwd)) {
			CommonUtils.makeText(getString(R.string.WARN_INVALID_PASSWORD));
			return;
		}

		if (!confirmpwd.equals(newpwd)) {
			CommonUtils.makeText(getString(R.string.WARN_DIFFERPWD));
			return;
		}

		// Encryption runs only after every check passes, so the warnings are based on the typed
		// text. For any auth type other than 0, an empty string is sent as the old password
		// whatever was typed.
		if (Keeper.readAuthType() == 0) {
			oldpwd = EncryptUtil.eccrypt(oldpwd);
		}else {
			oldpwd = "";
		}

		newpwd = EncryptUtil.eccrypt(newpwd);

		progressBar.setVisibility(View.VISIBLE);
		WebAPI.updatepwd(oldpwd, newpwd, new PlaceAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				SimpleResult entity = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
				if (processSimpleResult(entity, UpdatePasswordActivity.this)) {
					onUpdateSuccess();
				}
			}

			@Override
			public void onFinish() {
				// Hiding the bar on finish re-opens the guard in onClickDone, so a failed update
				// can be retried.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void onUpdateSuccess() {
		CommonUtils.makeText(getString(R.string.INFO_UPDATEPWD_SUCCESS));
		setResult(RESULT_OK);
		finish();
	}
}
