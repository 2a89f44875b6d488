/*
 * Drives the bind flow through the platform entry points and checks the 11013 answer, the message
 * dialog and the requests the test server receives. bindDialog opens the bind choices, and
 * loggedInForm logs in first and then opens the account form from those choices. fill types the
 * four fields, taps bind and reads the message of the dialog on top. The tests cover binding
 * through the LINE app, binding an account name that can then log in, and form checks that stop
 * the request.
 */
package com.garretor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.garretor.example.GameStart;
import com.garretor.server.SdkServer;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BindTest extends SdkTestBase {

    private Dialog bindDialog() throws Exception {
        platform.bindAccount(new JSONObject());
        settle();
        return dialog();
    }

    /**
     * The msg of the last 11013 answer, which is "1" after a bind that took and "0" after a
     * refused one.
     */
    private String bound() throws Exception {
        return new JSONObject(callback(11013)).getString("msg");
    }

    /** Fills the account form and taps bind; the message shown. */
    private String fill(Dialog form, String... values) throws Exception {
        String[] fields = {"ey_username_et", "ey_password_et", "ey_confirm_password_et", "ey_email_et"};
        // values needs at least four entries, in field order: name, password, confirmation,
        // e-mail.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view(form, fields[i])).setText(values[i]);
        }
        click(form, "ey_bind_btn");
        return text(dialog(), "ey_message_tv");
    }

    private Dialog loggedInForm() throws Exception {
        platform.showLogin(new JSONObject());
        settle();
        click(bindDialog(), "ey_eyou_iv");
        return dialog();
    }

    @Test
    public void lineBindThroughLineAppAnswers11013() throws Exception {
        platform.showLogin(new JSONObject());
        settle();
        Dialog bind = bindDialog();
        click(bind, "ey_line_iv");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The bind flow starts the LINE login activity for a result with request code 1100.
        assertEquals(1100, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, LineLoginApi.resultIntent("U9", "token9"));
        settle();
        assertEquals("1", bound());
        assertFalse(bind.isShowing());
        assertEquals(string("bind_line_success_text"), text(dialog(), "ey_message_tv"));
        assertEquals("1", PrefsUtil.get(activity, "line_is_bound", "0"));
        // Request 0 is the login from showLogin, and request 1 is the bind, carrying the LINE user
        // id and the logged-in uid.
        SdkServer.Request request = server.getRequests().get(1);
        assertEquals("/api/bind/line", request.path);
        assertEquals("U9", request.fields.get("line_user_id"));
        assertEquals("100001", request.fields.get("user_id"));
    }

    @Test
    public void accountBindAnswers11013AndTheNameLogsIn() throws Exception {
        LoginTest.register(activity, "bob", "pw");
        Dialog form = loggedInForm();
        assertEquals("The user name is taken", fill(form, "bob", "pw2", "pw2", "b@mail.example"));
        assertEquals("0", bound());
        assertEquals(string("bind_eyou_success_text"), fill(form, "alice", "secret1", "secret1", "a@mail.example"));
        assertEquals("1", bound());
        assertFalse(form.isShowing());
        GameStart.callbacks.clear();
        platform.eyouGuideLogin(new JSONObject());
        settle();
        Dialog login = dialog();
        ((EditText) view(login, "ey_username_et")).setText("alice");
        ((EditText) view(login, "ey_password_et")).setText("secret1");
        click(login, "ey_account_login_btn");
        // bob took 100001, so the guest created by loggedInForm is 100002; binding alice to that
        // guest makes a login as alice return userId=100002.
        assertTrue(callback(11002).contains("userId=100002"));
    }

    @Test
    public void formChecksShowTheirMessageAndSendNothing() throws Exception {
        // Without a login there is no user id, so the account icon only shows the userid_null_text
        // message.
        click(bindDialog(), "ey_eyou_iv");
        assertEquals(string("userid_null_text"), text(dialog(), "ey_message_tv"));
        Dialog form = loggedInForm();
        assertEquals(string("input_complete_text"), fill(form, "alice", "secret1", "secret1", ""));
        assertEquals(string("email_error_text"), fill(form, "alice", "secret1", "secret1", "not-an-email"));
        assertEquals(string("password_different_text"), fill(form, "alice", "secret1", "other1", "a@mail.example"));
        // Blanking the kept slg_user_id makes the form refuse with the same message even after a
        // login.
        PrefsUtil.put(activity, "slg_user_id", "");
        assertEquals(string("userid_null_text"), fill(form, "alice", "secret1", "secret1", "a@mail.example"));
        // Only the login request reached the server; no check sent a bind, and no 11013 arrived.
        assertEquals(1, server.getRequests().size());
        assertNull(callback(11013));
    }
}
