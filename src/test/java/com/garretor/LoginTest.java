/*
 * Checks the login flows started through the platform: guest, account from the dialog, Twitter,
 * LINE, refused logins and logout. Answers are read per code from the callbacks GameStart records:
 * 11002 carries the login string, 11004 a failed or cancelled login and 11008 a logout. login
 * splits the 11002 msg into its fields. Each successful flow is followed by another showLogin,
 * which checks that the same user returns through the same server path.
 */
package com.garretor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garretor.example.GameStart;
import com.garretor.server.SdkServer;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.listener.ContactCallback;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    /** The fields of the last 11002's login string. */
    private Map<String, String> login() throws Exception {
        Map<String, String> fields = new HashMap<>();
        // The msg is key=value pairs joined by "&"; splitting at the first "=" only keeps any "="
        // inside a value.
        for (String pair : new JSONObject(callback(11002)).getString("msg").split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv[1]);
        }
        return fields;
    }

    private String lastPath() {
        List<SdkServer.Request> requests = server.getRequests();
        // The path of the newest request; it throws if no request has been made yet.
        return requests.get(requests.size() - 1).path;
    }

    private void showLogin() throws Exception {
        // Clearing first keeps an earlier answer from satisfying the next assertion.
        GameStart.callbacks.clear();
        platform.showLogin(new JSONObject());
        settle();
    }

    /** eyouGuideLogin, then the login dialog's button. */
    private Dialog tap(String button, String name, String password) throws Exception {
        platform.eyouGuideLogin(new JSONObject());
        settle();
        Dialog loginDialog = dialog();
        ((EditText) view(loginDialog, "ey_username_et")).setText(name);
        ((EditText) view(loginDialog, "ey_password_et")).setText(password);
        click(loginDialog, button);
        return loginDialog;
    }

    private Dialog tap(String button) throws Exception {
        return tap(button, "", "");
    }

    private Intent lineAppStarted() {
        // Each LINE flow must start an activity for a result with the LINE login action.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.linecorp.linesdk.action.LOGIN", intent.getAction());
        return intent;
    }

    private void lineAnswers(Intent request, Intent answer) throws Exception {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        settle();
    }

    /** Registers an account at the stand-in (an SDK caller's call); its user id. */
    static String register(Activity activity, String name, String password) throws Exception {
        // An array lets the anonymous callback set the id; the id stays null if registration
        // fails.
        final String[] uid = new String[1];
        AccountManager.getInstance().register(activity, name, password, name + "@mail.example", new ContactCallback() {
            public void onSuccess(String id) {
                uid[0] = id;
            }

            public void onFailure(String code) {
            }
        });
        // The static GameStart.settle lets this static helper run from other test classes, as
        // BindTest does.
        GameStart.settle();
        return uid[0];
    }

    @Test
    public void guestLoginOnNewDeviceAnswers11002WithSignedIds() throws Exception {
        showLogin();
        Map<String, String> login = login();
        assertEquals("100001", login.get("userId"));
        String signed = login.get("timestamp") + "100001LOGIN_KEY_PLACEHOLDER";
        // The sign is the MD5 of the timestamp, then the uid, then the login key, as 32 lowercase
        // hex digits; %032x restores leading zeros that BigInteger drops.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))), login.get("sign"));
        // timestamp is in seconds and must lie within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(login.get("timestamp"))) < 60);
        assertEquals("2001", login.get("sdk_id"));
        assertEquals("101", login.get("kcid"));
        assertEquals("1.0.0", login.get("sh_ver"));
        assertEquals(String.valueOf(platform.getFenreliaId()), login.get("ky_id"));
        assertEquals("5f3c9a2e81d4b607", login.get("ky_code"));
        // The guest request sends the kept android_device_id as device_uuid.
        assertEquals(PrefsUtil.get(activity, "android_device_id", ""), server.getRequests().get(0).fields.get("device_uuid"));
    }

    @Test
    public void refusedLoginsShowServerMessageAnd11004() throws Exception {
        ConfigManager config = ConfigManager.getConfig(activity);
        String gameId = config.gameId;
        // An unknown game id makes the server refuse: its message is shown and 11004 arrives with
        // no 11002, and the id is restored before the next login.
        config.gameId = "9999";
        showLogin();
        assertEquals("Unknown game", text(dialog(), "ey_message_tv"));
        assertNotNull(callback(11004));
        assertNull(callback(11002));
        config.gameId = gameId;
        register(activity, "alice", "secret1");
        GameStart.callbacks.clear();
        Dialog loginDialog = tap("ey_account_login_btn", "alice", "wrong");
        assertEquals("Wrong user name or password", text(dialog(), "ey_message_tv"));
        assertNotNull(callback(11004));
        // A wrong password shows the server's message and leaves the login dialog open for another
        // try.
        assertTrue(loginDialog.isShowing());
    }

    @Test
    public void accountLoginFromDialogAndAgainOnNextShowLogin() throws Exception {
        String uid = register(activity, "alice", "secret1");
        Dialog loginDialog = tap("ey_account_login_btn", "alice", "secret1");
        assertEquals(uid, login().get("userId"));
        assertFalse(loginDialog.isShowing());
        showLogin();
        assertEquals(uid, login().get("userId"));
        // The repeat login goes through the account path, not a new guest login.
        assertEquals("/api/login/account", lastPath());
    }

    @Test
    public void switchAccountToTwitterAndAgainOnNextShowLogin() throws Exception {
        showLogin();
        assertEquals("100001", login().get("userId"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("t"), 42L));
        GameStart.callbacks.clear();
        Dialog loginDialog = tap("ey_twitter_login_btn");
        // An active Twitter session with user id 42 logs in as a new account, 100002, and the
        // request sends 42 as twitter_user_id.
        assertEquals("100002", login().get("userId"));
        assertEquals("42", server.getRequests().get(1).fields.get("twitter_user_id"));
        assertFalse(loginDialog.isShowing());
        showLogin();
        assertEquals("100002", login().get("userId"));
        assertEquals("/api/login/twitter", lastPath());
    }

    @Test
    public void lineLoginThroughLineAppAndAgainOnNextShowLogin() throws Exception {
        showLogin();
        tap("ey_line_login_btn");
        lineAnswers(lineAppStarted(), LineLoginApi.resultIntent("U77", "token77"));
        assertEquals("100002", login().get("userId"));
        // Request 0 is the guest login, so the LINE login is request 1.
        assertEquals("U77", server.getRequests().get(1).fields.get("line_user_id"));
        showLogin();
        assertEquals("100002", login().get("userId"));
        assertEquals("/api/login/line", lastPath());
    }

    @Test
    public void lineLoginChecksAndCancel() throws Exception {
        tap("ey_line_login_btn");
        Intent request = lineAppStarted();
        // Each answer reuses the same request intent: an empty user id and then an empty token
        // each show their message, and a full answer with no logged-in user shows
        // userid_null_text; none of them reaches the server.
        lineAnswers(request, LineLoginApi.resultIntent("", "token77"));
        assertEquals(string("line_userid_null_text"), text(dialog(), "ey_message_tv"));
        lineAnswers(request, LineLoginApi.resultIntent("U77", ""));
        assertEquals(string("line_accesstoken_null_text"), text(dialog(), "ey_message_tv"));
        lineAnswers(request, LineLoginApi.resultIntent("U77", "token77"));
        assertEquals(string("userid_null_text"), text(dialog(), "ey_message_tv"));
        assertTrue(server.getRequests().isEmpty());
        // A cancelled LINE login answers 11004 and never 11002.
        lineAnswers(request, LineLoginApi.cancelIntent());
        assertNotNull(callback(11004));
        assertNull(callback(11002));
    }

    @Test
    public void logoutAnswers11008AndNextShowLoginShowsLoginDialog() throws Exception {
        showLogin();
        platform.loginOut(new JSONObject());
        settle();
        assertNotNull(callback(11008));
        showLogin();
        assertNotNull(view(dialog(), "ey_guest_login_btn"));
        assertTrue(dialog().isShowing());
        // Logout sends no request, and the second showLogin shows the dialog instead of logging in
        // again, so the guest login is the only request.
        assertEquals(1, server.getRequests().size());
        assertNull(callback(11002));
    }
}
