/*
 * Walks account flows from the guide screen under Robolectric against the server reached through
 * AppTestSupport: registering, setting an avatar, logging in by nick, e-mail or a third-party
 * platform, and being sent back to the guide when the token stops working. Each test types into
 * fields, clicks, follows the started activities with AppTestSupport.next, and then checks the
 * toast and the server's view through call and personalInfo. setUp clears the signed-in ShareSDK
 * account of all three platforms, so a third-party click finds no account unless the test sets
 * one. LoginManager and Keeper hold what the app kept, and tests compare them with the server.
 */
package com.sellavan.place.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.GuideActivity;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;

import static com.sellavan.place.AppTestSupport.sheetButton;
import static com.sellavan.place.AppTestSupport.startGuide;
import static com.sellavan.place.AppTestSupport.type;
import static com.sellavan.place.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the app's start: register with the avatar and the recommended users after
 * it, log in, third-party log in and the forced re-login on an invalid token.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        for (String platform : new String[]{"Wechat", "QQ", "SinaWeibo"}) {
            // Null arguments leave the platform with no signed-in account, which the QQ test's
            // cancel case relies on.
            ShareSDK.setSignedInAccount(platform, null, null, null, null, null);
        }
    }

    private static String string(int id) {
        // Strings are read through a throwaway Activity, so a resource id can be resolved at any
        // point in a test.
        return Robolectric.setupActivity(Activity.class).getString(id);
    }

    private static JsonObject personalInfo() throws Exception {
        // Uses the id and token that LoginManager holds, so the profile is read as the signed-in
        // app would read it.
        long me = LoginManager.getInstance().getUserId();
        return AppTestSupport.call("GET", "personalinfo/" + me, me, LoginManager.getInstance().getToken());
    }

    // ---------------------------------------------------------------- register, avatar, recommended users

    @Test
    public void registerWithNickAndPasswordOpensAfterRegisterThenRecommendedUsers() throws Exception {
        GuideActivity guide = startGuide();
        guide.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = AppTestSupport.next(guide, RegisterActivity.class);
        String nick = AppTestSupport.newNick("reg");
        type(register, R.id.mail, nick + "@example.com");
        type(register, R.id.nick, nick);
        type(register, R.id.password, "secret1");
        Button registerBtn = (Button) register.findViewById(R.id.btn_register);
        // With mail, nick and password filled, the register button is enabled; the next test
        // checks that it starts disabled.
        assertTrue(registerBtn.isEnabled());
        registerBtn.performClick();
        // waitForStart waits until the register screen starts its next activity, after the server
        // has answered.
        waitForStart(register);
        AfterRegisterActivity after = AppTestSupport.next(register, AfterRegisterActivity.class);
        assertEquals(string(R.string.INFO_REGISTER_SUCCESS), ShadowToast.getTextOfLatestToast());

        // the server holds the account: its password logs in, the e-mail is stored
        JsonObject login = AppTestSupport.call("POST", "login", 0, null, "type", "nick", "username", nick,
                "pwd", com.sellavan.place.util.EncryptUtil.eccrypt("secret1"));
        // The login call encrypts the password with EncryptUtil.eccrypt, and the user id it
        // returns must equal the one the app stored.
        assertEquals(LoginManager.getInstance().getUserId(), login.getAsJsonObject("data").get("user_id").getAsLong());
        assertEquals(nick + "@example.com", personalInfo().getAsJsonObject("data").get("email").getAsString());

        // continue: the recommended users, then home
        after.findViewById(R.id.btn_continue).performClick();
        RecommendOnceActivity recommend = AppTestSupport.next(after, RecommendOnceActivity.class);
        recommend.findViewById(R.id.title_done).performClick();
        AppTestSupport.next(recommend, HomeActivity.class);
    }

    /**
     * ImageView.setImageURI of the uploaded file needs java.io opened to Robolectric
     * (--add-opens java.base/java.io=ALL-UNNAMED in the surefire argLine).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterRegisterSetsAvatarThroughUploadAndHidesButton() throws Exception {
        AppTestSupport.signIn(AppTestSupport.newNick("avatar"));
        // AfterRegisterActivity is built directly with a user already signed in, skipping
        // registration.
        AfterRegisterActivity after = Robolectric.buildActivity(AfterRegisterActivity.class).setup().get();
        // set an avatar: from the album, cropped, uploaded, registered
        after.findViewById(R.id.btn_set_avatar).performClick();
        AppTestSupport.idle(200);
        sheetButton(after, string(R.string.menu_fromalbum)).performClick();
        AppTestSupport.idle(200);
        // Choosing the album starts an ACTION_PICK for a result; the test hands back a media
        // content Uri as the picked photo.
        Intent pick = shadowOf(after).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(after).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(after).getNextStartedActivityForResult().intent;
        // The crop request names the file to write in EXTRA_OUTPUT, and the same Uri is returned
        // as the crop result.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the crop screen's part: it writes the cropped square to the output it was given
        AppTestSupport.jpeg(new File(out.getPath()), 64, 64);
        shadowOf(after).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // The avatar button is hidden once the upload and registration finish, so that is the wait
        // condition.
        AppTestSupport.waitFor(() -> after.getSetAvatarBtn().getVisibility() == View.GONE);
        String avatar = personalInfo().getAsJsonObject("data").get("avatar").getAsString();
        // The stored avatar name must contain this user's id between avatar- and a dash.
        assertTrue(avatar, avatar.contains("avatar-" + LoginManager.getInstance().getUserId() + "-"));
    }

    @Test
    public void registerRefusesBadNickShortPasswordAndTakenNick() throws Exception {
        GuideActivity guide = startGuide();
        guide.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = AppTestSupport.next(guide, RegisterActivity.class);
        Button registerBtn = (Button) register.findViewById(R.id.btn_register);
        // Empty fields leave the button disabled.
        assertFalse(registerBtn.isEnabled());

        // A nick with a space and ! gets WARN_INVALID_USERNAME; the toast is asserted at once,
        // without waiting.
        type(register, R.id.nick, "bad nick!");
        type(register, R.id.password, "secret1");
        registerBtn.performClick();
        assertEquals(string(R.string.WARN_INVALID_USERNAME), ShadowToast.getTextOfLatestToast());

        type(register, R.id.nick, AppTestSupport.newNick("short"));
        // A five-character password gets WARN_INVALID_PASSWORD, while the six characters of
        // secret1 pass.
        type(register, R.id.password, "12345");
        registerBtn.performClick();
        assertEquals(string(R.string.WARN_INVALID_PASSWORD), ShadowToast.getTextOfLatestToast());

        String taken = AppTestSupport.newNick("taken");
        AppTestSupport.register(taken);
        type(register, R.id.nick, taken);
        type(register, R.id.password, "secret1");
        registerBtn.performClick();
        // The server refuses a taken nick and its message shows as the toast; no next screen
        // starts and the kept token stays empty.
        AppTestSupport.waitFor(() -> "This nick is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", Keeper.readToken());
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void loginWithNickAndPasswordOpensHome() throws Exception {
        String nick = AppTestSupport.newNick("login");
        long id = AppTestSupport.register(nick).getAsJsonObject("data").get("user_id").getAsLong();
        GuideActivity guide = startGuide();
        guide.findViewById(R.id.btn_login).performClick();
        LoginActivity login = AppTestSupport.next(guide, LoginActivity.class);
        type(login, R.id.nick, nick);
        // AppTestSupport.PASSWORD is the password that register used for this nick.
        type(login, R.id.password, AppTestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);
        AppTestSupport.next(login, HomeActivity.class);
        assertEquals(id, LoginManager.getInstance().getUserId());
        // the token the app holds is one the server accepts, and the profile comes in
        assertEquals(nick, personalInfo().getAsJsonObject("data").get("nick").getAsString());
        // The saved nick arrives asynchronously after login, so it is polled.
        AppTestSupport.waitFor(() -> nick.equals(Keeper.readNick()));
    }

    @Test
    public void loginWithEmailOpensHomeAndWrongPasswordShowsServerMessage() throws Exception {
        String nick = AppTestSupport.newNick("mail");
        String mail = nick + "@example.com";
        // Registered directly with an e-mail, so the login form can take the address as the
        // account name.
        long id = AppTestSupport.call("POST", "register", 0, null, "nick", nick,
                "pwd", com.sellavan.place.util.EncryptUtil.eccrypt(AppTestSupport.PASSWORD), "email", mail)
                .getAsJsonObject("data").get("user_id").getAsLong();
        GuideActivity guide = startGuide();
        guide.findViewById(R.id.btn_login).performClick();
        LoginActivity login = AppTestSupport.next(guide, LoginActivity.class);

        // With no name typed, the empty-name warning shows at once.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.WARN_EMPTY_NAME), ShadowToast.getTextOfLatestToast());

        type(login, R.id.nick, mail);
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // For a wrong password the server's message shows; nothing starts and no token is kept.
        AppTestSupport.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Keeper.readToken());

        type(login, R.id.password, AppTestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);
        AppTestSupport.next(login, HomeActivity.class);
        assertEquals(id, LoginManager.getInstance().getUserId());
    }

    // ---------------------------------------------------------------- third-party log in

    @Test
    public void thirdPartyLoginOfNewAccountOpensRecommendedUsersToFollow() throws Exception {
        // Another registered user means the recommended list has someone to follow.
        AppTestSupport.register(AppTestSupport.newNick("star"));
        String openid = AppTestSupport.newNick("wx");
        // A fresh Wechat openid that no account has used, so this login makes a new account and
        // opens the recommended users instead of home.
        ShareSDK.setSignedInAccount("Wechat", openid, "Wei " + openid, "", "wxtoken", "union-" + openid);
        GuideActivity guide = startGuide();
        guide.findViewById(R.id.img_wechat).performClick();
        waitForStart(guide);
        RecommendOnceActivity recommend = AppTestSupport.next(guide, RecommendOnceActivity.class);
        // A Wechat login is kept as auth type 1; the QQ test expects 2.
        assertEquals(1, Keeper.readAuthType());
        long me = LoginManager.getInstance().getUserId();
        assertTrue(me > 0);

        // follow the first recommended user
        ListView list = (ListView) recommend.findViewById(R.id.list_recommend_once);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        com.sellavan.place.entity.User first = (com.sellavan.place.entity.User) list.getAdapter().getItem(0);
        // Following is done through the first row's button; the server's followed list for me must
        // then hold exactly that user.
        list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
        AppTestSupport.waitFor(() -> {
            try {
                // Asks for page 1 of the users that me follows.
                JsonArray followed = AppTestSupport.call("GET", "guanzhule/" + me, me, LoginManager.getInstance().getToken(), "page", "1")
                        .getAsJsonArray("data");
                return followed.size() == 1 && followed.get(0).getAsJsonObject().get("user_id").getAsLong() == first.getUser_id();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        recommend.findViewById(R.id.title_done).performClick();
        AppTestSupport.next(recommend, HomeActivity.class);
    }

    @Test
    public void thirdPartyLoginOfKnownAccountOpensHomeAndNoAccountCancels() throws Exception {
        GuideActivity guide = startGuide();
        // setUp left no QQ account, so the click ends with the auth_cancel toast and starts
        // nothing.
        guide.findViewById(R.id.img_qq).performClick();
        AppTestSupport.idle(300);
        assertEquals(string(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        String openid = AppTestSupport.newNick("qq");
        // The QQ account is first made on the server through oauthLogin with type 2, so the app's
        // login finds a known account and opens home.
        long known = AppTestSupport.call("POST", "oauthLogin", 0, null, "type", "2", "nick", "Q " + openid,
                "openid", openid, "unionid", "", "avatar", "", "token", "qqtoken")
                .getAsJsonObject("data").get("user_id").getAsLong();
        ShareSDK.setSignedInAccount("QQ", openid, "Q " + openid, "", "qqtoken", null);
        guide.findViewById(R.id.img_qq).performClick();
        waitForStart(guide);
        AppTestSupport.next(guide, HomeActivity.class);
        assertEquals(known, LoginManager.getInstance().getUserId());
        assertEquals(2, Keeper.readAuthType());
    }

    // ---------------------------------------------------------------- invalid token

    @Test
    public void invalidTokenShowsDialogThenLogsOutToGuide() throws Exception {
        LoginItem item = AppTestSupport.signIn(AppTestSupport.newNick("stale"));
        // the token ends on the server, as when the account logs in elsewhere
        AppTestSupport.call("POST", "logout", item.getUser_id(), item.getToken());
        HomeActivity home = AppTestSupport.startHome();
        // Starting home with the ended token brings up the dialog; it cannot be cancelled, so its
        // positive button is the only way on.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.INVALID_TOKEN), message.getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        // Confirming returns to the guide screen and leaves the kept token empty.
        AppTestSupport.next(home, GuideActivity.class);
        assertEquals("", Keeper.readToken());
    }
}
