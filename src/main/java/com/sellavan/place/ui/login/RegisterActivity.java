/*
 * Runs the sign-up screen. A shared TextWatcher enables the register button only while the
 * username and password fields are non-empty. register() checks both fields against RegexUtil,
 * encrypts the password and calls WebAPI.register. On an accepted reply it stores the login data
 * in LoginManager. afterRegisiter() then requests the personal profile, opens the
 * post-registration screen and closes every activity through LocationApplication.finishAll. The
 * progress bar and button are restored in the request's onFinish, which checks for the null views
 * left by onDestroy.
 */
package com.sellavan.place.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.sellavan.place.ui.customerview.SpannaleTextView;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.RegexUtil;
import com.sellavan.place.util.TextUtil;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity {

    private EditText mailTxt;
    private EditText usernameTxt;
    private EditText passwordTxt;
    private Button registerBtn;
    private SpannaleTextView text_agreement;
    private TitleLayout titleLayout;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the no-argument overload below, which inflates activity_register; every
        // findViewById that follows depends on this layout being set first.
        setContentView();

        // Set up the register form.
        mailTxt = (EditText) findViewById(R.id.mail);
        usernameTxt = (EditText) findViewById(R.id.nick);
        passwordTxt = (EditText) findViewById(R.id.password);
        registerBtn = (Button) findViewById(R.id.btn_register);
        progressBar = (ProgressBar)findViewById(R.id.register_progress);

        text_agreement = (SpannaleTextView) findViewById(R.id.txt_agreement);
        text_agreement.setText(TextUtil.generateAgreement(this));

        titleLayout = (TitleLayout) findViewById(R.id.title_register);
        // The title bar's done action switches to the login screen and finishes this activity, so
        // registration is not left underneath it.
        titleLayout.setOnDoneClickListener(new TitleLayout.OnDoneClickListener() {
            @Override
            public void onClickDone(View v) {
                IntentConst.startLogin(RegisterActivity.this);
                RegisterActivity.this.finish();
            }
        });

        // All three fields share one watcher, so a change in any of them re-runs the same enable
        // check.
        mailTxt.addTextChangedListener(textWatcher);
        usernameTxt.addTextChangedListener(textWatcher);
        passwordTxt.addTextChangedListener(textWatcher);
    }

    public void setContentView(){
        setContentView(R.layout.activity_register);
    }
    
    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the
     * fields.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only username and password are tested, so mail text never affects the button. For
            // example, username "ann" with an empty password keeps the button disabled.
            if(passwordTxt != null && Detect.isValid(passwordTxt.getText().toString()) && usernameTxt != null && Detect.isValid(usernameTxt.getText().toString() )){
                setBtnEnable(true);
            }else{
                setBtnEnable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setBtnEnable(boolean isEnable){
        registerBtn.setEnabled(isEnable);
    }

    public void register(View view) {
        // Store values at the time of the register attempt.
        String username = usernameTxt.getText().toString().trim();
        String pwd =  passwordTxt.getText().toString();
        String mail = mailTxt.getText().toString().trim();

        // Check for a valid username.
        if (!Detect.isValid(username) || !RegexUtil.matchUsername(username)) {
            CommonUtils.makeText(getString(R.string.WARN_INVALID_USERNAME));
            return;
        }

        // Check for a valid password.
        if (!Detect.isValid(pwd) || !RegexUtil.matchPassword(pwd)) {
            CommonUtils.makeText(getString(R.string.WARN_INVALID_PASSWORD));
            return;
        }

        // The spinner is shown and the button disabled before the request so a second tap cannot
        // start a parallel registration; onFinish reverses both.
        progressBar.setVisibility(View.VISIBLE);
        setBtnEnable(false);

        // Only this encrypted form of the password is passed to the web call.
        String eccryptPwd = EncryptUtil.eccrypt(pwd);
        WebAPI.register(username, eccryptPwd, mail, new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LoginItem mLoginItem = JsonParser.getInstance().fromJson(responseBody, LoginItem.class);
                // Login data is stored only when processSimpleResult accepts the parsed reply;
                // afterRegisiter reads the user id from this stored data.
                if (processSimpleResult(mLoginItem, RegisterActivity.this)) {
                    LoginManager.getInstance().setLoginData(mLoginItem);
                    CommonUtils.makeText(getString(R.string.INFO_REGISTER_SUCCESS));
                    afterRegisiter();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish(){
                // onDestroy nulls progressBar, so this check skips the UI reset when the response
                // arrives after the activity has been destroyed.
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    setBtnEnable(true);
                }
            }
        });
    }

    public void afterRegisiter() {
        // The user id comes from setLoginData in the register callback, so this must run after
        // that call.
        WebAPI.getPersonalInfo(LoginManager.getInstance().getUserId(), new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                UserResult personalInfo = JsonParser.getInstance().fromJson(responseBody, UserResult.class);
                if (processSimpleResult(personalInfo, RegisterActivity.this)) {
                    LoginManager.getInstance().saveUser(personalInfo.getData());
                }
            }
        });
        // These lines run right after the profile request is queued, not when it completes, so
        // saveUser happens later, whenever that response arrives.
        IntentConst.startAfterRegister(this);
        LocationApplication.finishAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watchers and drops the view references; the nulled progressBar is what the
        // onFinish null check detects.
        mailTxt.removeTextChangedListener(textWatcher);
        mailTxt = null;
        usernameTxt.removeTextChangedListener(textWatcher);
        usernameTxt = null;
        registerBtn = null;
        progressBar = null;
        gc(titleLayout);
        titleLayout = null;
    }

}
