/*
 * Lets a newly registered user pick an avatar and then continue. SetAvatarLayout gets the
 * logged-in user's id, the current avatar and the progress bar, and it receives the activity
 * results that its picking produces. Both the set-avatar button and the avatar view lead to the
 * same click handling. Continue opens the recommended-users screen.
 */
package com.sellavan.place.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.SetAvatarLayout;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.LoginManager;

/**
 * After registering: the new user may set an avatar (SetAvatarLayout uploads it), then goes on to
 * the recommended users.
 */
public class AfterRegisterActivity extends BaseActivity {

    private SetAvatarLayout setAvatar;
    private Button setAvatarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_register);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        // Starts hidden; the same bar is handed to SetAvatarLayout.init on the next lines.
        progressBar.setVisibility(View.GONE);
        setAvatar = (SetAvatarLayout) findViewById(R.id.set_avatar);
        setAvatar.init(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getAvatar(), progressBar, this);

        setAvatarBtn = (Button) findViewById(R.id.btn_set_avatar);
        setAvatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the avatar view's own click handling, so both entry points behave alike.
                setAvatar.getAvatarView().performClick();
            }
        });
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentConst.startRecommendOnce(AfterRegisterActivity.this);
                // Finished so that Back from the recommendations does not return to this step.
                finish();
            }
        });
    }

    /**
     * The set-avatar button, hidden by SetAvatarLayout once an avatar is uploaded.
     */
    public View getSetAvatarBtn() {
        return setAvatarBtn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SetAvatarLayout started the image picking, so it takes the result.
        setAvatar.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
