/*
 * Signs a user in with the name field and the password field. login() rejects an empty field,
 * shows the progress bar and disables the button, then sends the name and EncryptUtil.eccrypt of
 * the password to WebAPI.login. onFinish undoes the busy state whatever the outcome. A reply
 * accepted by processSimpleResult is stored in LoginManager; afterLogin then requests the profile,
 * opens home and calls LocationApplication.finishAll. The title bar's done action switches to
 * registration instead.
 */
package com.sellavan.place.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.param.UserResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;

import org.apache.http.Header;

/**
 * Log in with an e-mail address or a nick and the password. On success the login data is stored
 * as after registering, the profile is fetched in the background and home opens.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameTxt;
    private EditText passwordTxt;
    private Button loginBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameTxt = (EditText) findViewById(R.id.nick);
        passwordTxt = (EditText) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_login);
        titleLayout.setOnDoneClickListener(new TitleLayout.OnDoneClickListener() {
            @Override
            public void onClickDone(View v) {
                // Finished so that Back from registration does not come back to this login screen.
                IntentConst.startRegister(LoginActivity.this);
                LoginActivity.this.finish();
            }
        });
    }

    public void login() {
        // The name is trimmed, so a name of only spaces counts as empty; the password is taken
        // exactly as typed.
        String username = usernameTxt.getText().toString().trim();
        String pwd = passwordTxt.getText().toString();
        if (!Detect.isValid(username)) {
            CommonUtils.makeText(getString(R.string.WARN_EMPTY_NAME));
            return;
        }
        if (!Detect.isValid(pwd)) {
            CommonUtils.makeText(getString(R.string.WARN_INVALID_PASSWORD));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Stays disabled until onFinish, so a second tap cannot send a second request while one is
        // pending.
        loginBtn.setEnabled(false);
        WebAPI.login(username, EncryptUtil.eccrypt(pwd), new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LoginItem mLoginItem = JsonParser.getInstance().fromJson(responseBody, LoginItem.class);
                // processSimpleResult decides whether the reply counts as success; when it does
                // not, nothing is stored and home is not opened.
                if (processSimpleResult(mLoginItem, LoginActivity.this)) {
                    // Stored before afterLogin, which reads the user id back from LoginManager for
                    // the profile request.
                    LoginManager.getInstance().setLoginData(mLoginItem);
                    afterLogin();
                }
            }

            @Override
            public void onFinish() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    loginBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * As after registering: the profile is saved whenever its reply comes, home opens at once.
     */
    private void afterLogin() {
        WebAPI.getPersonalInfo(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                UserResult personalInfo = JsonParser.getInstance().fromJson(responseBody, UserResult.class);
                // A rejected profile reply only skips saveUser; the login data stored earlier is
                // kept.
                if (processSimpleResult(personalInfo, LoginActivity.this)) {
                    LoginManager.getInstance().saveUser(personalInfo.getData());
                }
            }
        });
        // The profile request above is not awaited; home is requested right after it is sent.
        IntentConst.startHome(this);
        // Comes after startHome, so the home screen is already requested when finishAll runs.
        LocationApplication.finishAll();
    }
}
