/*
 * Drives the settings screens the way a user would, through Robolectric, and cross-checks each
 * outcome against the server with direct API calls. Every test resets app state. Most tests then
 * sign in through openSettings, which stores the account in me and reaches
 * UserCenterSettingActivity via Me tab index 4 and the settings button. The third-party test
 * builds me from an oauthLogin answer instead and calls openSettingsSignedIn directly. Server
 * state is read with loginWorks and profile, and replies that come later are awaited before
 * asserting.
 */
package com.sellavan.place.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.GuideActivity;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.SlideSwitch;
import com.sellavan.place.util.CacheManger;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static com.sellavan.place.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings jobs from the Me tab's settings button: log out, change the password, set or
 * change the e-mail, the local settings and the user agreement and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by openSettings or by the third-party test; profile() and the assertions read its id,
     * token and nick, so it must be set before either runs.
     */
    private LoginItem me;

    @Before
    public void setUp() throws Exception {
        // Only the reset is shared; signing in is left to each test because the third-party test
        // signs in another way.
        AppTestSupport.reset();
    }

    /** Signs in, starts the app and opens settings from the Me tab, as a person does. */
    private UserCenterSettingActivity openSettings() throws Exception {
        // Stores the account in me before any screen opens, since later checks read its nick and
        // token.
        me = AppTestSupport.signIn(AppTestSupport.newNick("set"));
        return openSettingsSignedIn();
    }

    private static UserCenterSettingActivity openSettingsSignedIn() {
        HomeActivity home = AppTestSupport.startHome();
        // Index 4 is the Me tab; the idle lets the tab switch settle before the settings button is
        // looked up in home.
        AppTestSupport.homeTab(home, 4).performClick();
        AppTestSupport.idle(300);
        home.findViewById(R.id.usercenter_setting).performClick();
        // next returns the activity of the given class that home started, so the click above must
        // come first.
        return AppTestSupport.next(home, UserCenterSettingActivity.class);
    }

    private static boolean loginWorks(String nick, String password) throws Exception {
        // Logs in by nick with user id 0 and no token, as a signed-out client would; the password
        // goes through eccrypt as the app sends it, and success is compared as the string "true"
        // because the envelope carries it as text.
        return AppTestSupport.call("POST", "login", 0, null, "type", "nick", "username", nick, "pwd", EncryptUtil.eccrypt(password))
                .get("success").getAsString().equals("true");
    }

    private JsonObject profile() throws Exception {
        // Needs both id and token; once the token is ended the same call answers with code 110.
        return AppTestSupport.call("GET", "personalinfo/" + me.getUser_id(), me.getUser_id(), me.getToken());
    }

    private static void waitForToast(String text) {
        // Used for messages that appear only after a server reply, so reading the latest toast at
        // once would find an older one or none.
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void logoutFromSettingsOpensGuideAndEndsTheToken() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.field_exit).performClick();
        // Logging out starts a new screen; the wait lets that start happen before the next
        // activity is looked up.
        AppTestSupport.waitForStart(settings);
        AppTestSupport.next(settings, GuideActivity.class);
        // The stored token is cleared locally, and the server refuses the old one with code 110,
        // so the session ended on both sides.
        assertEquals("", Keeper.readToken());
        assertEquals(110, profile().get("code").getAsInt());
    }

    // ---------------------------------------------------------------- change password

    @Test
    public void changePasswordFromSettings() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.field_updatepwd).performClick();
        UpdatePasswordActivity update = AppTestSupport.next(settings, UpdatePasswordActivity.class);
        type(update, R.id.edit_oldpwd, AppTestSupport.PASSWORD);
        type(update, R.id.edit_newpwd, "newsecret");
        type(update, R.id.edit_confirmpwd, "newsecret");
        update.findViewById(R.id.title_done).performClick();
        // The screen finishes only after a successful change, so waiting on isFinishing is waiting
        // for the reply.
        AppTestSupport.waitFor(update::isFinishing);
        assertEquals(update.getString(R.string.INFO_UPDATEPWD_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertTrue(loginWorks(me.getNick(), "newsecret"));
        // The old password must stop working, not merely the new one start working.
        assertFalse(loginWorks(me.getNick(), AppTestSupport.PASSWORD));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.field_updatepwd).performClick();
        UpdatePasswordActivity update = AppTestSupport.next(settings, UpdatePasswordActivity.class);
        type(update, R.id.edit_oldpwd, AppTestSupport.PASSWORD);
        type(update, R.id.edit_newpwd, "newsecret");
        // The two entries differ only in the case of the last letter, so the match check is
        // case-sensitive.
        type(update, R.id.edit_confirmpwd, "newsecreT");
        update.findViewById(R.id.title_done).performClick();
        // Asserted without waiting: a mismatch is refused on the device before any request is
        // sent.
        assertEquals(update.getString(R.string.WARN_DIFFERPWD), ShadowToast.getTextOfLatestToast());

        // The new-password field still holds "newsecret" from before, so only the old password is
        // wrong this time.
        type(update, R.id.edit_oldpwd, "not-my-password");
        type(update, R.id.edit_confirmpwd, "newsecret");
        update.findViewById(R.id.title_done).performClick();
        waitForToast("The old password is wrong");
        assertFalse(update.isFinishing());
        // After the refusal the screen stays open and the original password still logs in.
        assertTrue(loginWorks(me.getNick(), AppTestSupport.PASSWORD));
    }

    @Test
    public void thirdPartyAccountSetsPasswordWithoutOldOne() throws Exception {
        String openid = AppTestSupport.newNick("wb");
        // A type 3 sign-in with the openid also used as nick and empty unionid and avatar.
        JsonObject answer = AppTestSupport.call("POST", "oauthLogin", 0, null, "type", "3", "nick", openid,
                "openid", openid, "unionid", "", "avatar", "", "token", "wbtoken");
        // Parsed the way the app reads login replies, then stored as the current session.
        me = JsonParser.getInstance().fromJson(answer.toString().getBytes(StandardCharsets.UTF_8), LoginItem.class);
        LoginManager.getInstance().setLoginData(me);
        // With auth type 3 stored, the password screen hides the old-password field, as checked
        // below.
        Keeper.keepAuthType(3);
        UserCenterSettingActivity settings = openSettingsSignedIn();
        settings.findViewById(R.id.field_updatepwd).performClick();
        UpdatePasswordActivity update = AppTestSupport.next(settings, UpdatePasswordActivity.class);
        assertEquals(View.GONE, update.findViewById(R.id.field_oldpwd).getVisibility());
        type(update, R.id.edit_newpwd, "firstpwd");
        type(update, R.id.edit_confirmpwd, "firstpwd");
        update.findViewById(R.id.title_done).performClick();
        AppTestSupport.waitFor(update::isFinishing);
        // The account can now log in by nick and the password just set.
        assertTrue(loginWorks(me.getNick(), "firstpwd"));
    }

    // ---------------------------------------------------------------- e-mail

    @Test
    public void setEmailFromSettingsThenRowReadsChange() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        TextView row = (TextView) settings.findViewById(R.id.text_setemail);
        // Before an e-mail is set the row must not read the modify label, so the later change
        // proves the result was handled.
        assertNotEquals(settings.getString(R.string.text_modify_email), row.getText().toString());
        settings.findViewById(R.id.field_setemail).performClick();
        // The started intent is read before next() consumes it, because receiveResult later needs
        // that same intent to send the result back.
        Intent started = shadowOf(settings).peekNextStartedActivity();
        UpdateEmailActivity update = AppTestSupport.next(settings, UpdateEmailActivity.class);
        EditText email = (EditText) update.findViewById(R.id.edit_email);
        // The field is awaited until enabled, since the screen enables it only after its data has
        // loaded.
        AppTestSupport.waitFor(email::isEnabled);
        String mail = me.getNick() + "@example.org";
        email.setText(mail);
        update.findViewById(R.id.title_done).performClick();
        AppTestSupport.waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals(mail, profile().getAsJsonObject("data").get("email").getAsString());
        // Robolectric does not send the result back by itself; delivering RESULT_OK here makes
        // settings relabel the row.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(settings.getString(R.string.text_modify_email), row.getText().toString());
    }

    @Test
    public void emailScreenShowsStoredEmailAndRefusesInvalidOrTakenOnes() throws Exception {
        String other = AppTestSupport.newNick("owner");
        // Another account registers with an address first, so that address is taken when this user
        // tries it.
        AppTestSupport.call("POST", "register", 0, null, "nick", other, "pwd", EncryptUtil.eccrypt(AppTestSupport.PASSWORD),
                "email", other + "@example.org");
        UserCenterSettingActivity settings = openSettings();
        // Sets my address through the API after sign-in, so the screen has a stored value to
        // prefill.
        AppTestSupport.call("POST", "updateemail", me.getUser_id(), me.getToken(), "email", me.getNick() + "@example.org");
        settings.findViewById(R.id.field_setemail).performClick();
        UpdateEmailActivity update = AppTestSupport.next(settings, UpdateEmailActivity.class);
        EditText email = (EditText) update.findViewById(R.id.edit_email);
        // prefilled from the server's profile
        AppTestSupport.waitFor(() -> (me.getNick() + "@example.org").equals(email.getText().toString()));

        email.setText("no-at-sign");
        update.findViewById(R.id.title_done).performClick();
        // Asserted at once: an address without an at sign is refused on the device.
        assertEquals(update.getString(R.string.WARN_INVALID_MAIL), ShadowToast.getTextOfLatestToast());

        email.setText(other + "@example.org");
        update.findViewById(R.id.title_done).performClick();
        waitForToast("This e-mail is already registered");
        // The screen stays open after the refusal, and the server still holds my earlier address.
        assertFalse(update.isFinishing());
        assertEquals(me.getNick() + "@example.org", profile().getAsJsonObject("data").get("email").getAsString());
    }

    // ---------------------------------------------------------------- local settings, agreement

    @Test
    public void savePhotoSwitchClearCacheAndPostSettings() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        // The current flag is read rather than a default assumed, so the check is that one click
        // flips it.
        boolean savePhoto = Keeper.readSavePhoto();
        settings.findViewById(R.id.switch_save_photo).performClick();
        assertEquals(!savePhoto, Keeper.readSavePhoto());

        File cached = new File(settings.getCacheDir(), "cached.bin");
        // A 4096-byte file in the cache directory gives the clear action something to delete.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        settings.findViewById(R.id.field_clear_cache).performClick();
        // Lets the confirmation sheet appear before its button is searched for by label.
        AppTestSupport.idle(200);
        AppTestSupport.sheetButton(settings, settings.getString(R.string.menu_clear_confirm)).performClick();
        assertFalse(cached.exists());
        // The size label must show what CacheManger computes after clearing.
        assertEquals(CacheManger.getTotalCacheSize(settings),
                ((TextView) settings.findViewById(R.id.text_cache_size)).getText().toString());

        settings.findViewById(R.id.field_post_setting).performClick();
        PostSettingActivity post = AppTestSupport.next(settings, PostSettingActivity.class);
        // Post settings shows the same save-photo flag that was just toggled on the settings
        // screen.
        assertEquals(!savePhoto, ((SlideSwitch) post.findViewById(R.id.switch_save_photo)).getState());
        boolean qzone = Keeper.readSyncQzone();
        post.findViewById(R.id.switch_qzone).performClick();
        // The qzone switch flips its stored flag in the same way.
        assertEquals(!qzone, Keeper.readSyncQzone());
    }

    @Test
    public void userAgreementOpensInWebView() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.field_user_protocal).performClick();
        WebViewActivity web = AppTestSupport.next(settings, WebViewActivity.class);
        assertEquals(settings.getString(R.string.title_userprotocal),
                ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // The agreement is a bundled asset loaded into the WebView, not a remote page.
        assertEquals("file:///android_asset/userProtocal.txt",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- feedback

    @Test
    public void feedbackIsSentAndScreenCloses() throws Exception {
        UserCenterSettingActivity settings = openSettings();
        settings.findViewById(R.id.field_feedback).performClick();
        FeedbackActivity feedback = AppTestSupport.next(settings, FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback).performClick();
        // An empty submission is refused at once, before any request.
        assertEquals(feedback.getString(R.string.WARN_EMPTY_FEEKBACK), ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.edit_content, "The map is slow");
        type(feedback, R.id.edit_contact, "me@example.org");
        feedback.findViewById(R.id.btn_feedback).performClick();
        // The screen closes only after the feedback is accepted.
        AppTestSupport.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.INFO_FEEDBACK_SUCCESS), ShadowToast.getTextOfLatestToast());
    }
}
