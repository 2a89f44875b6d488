/*
 * Shows a full-screen login dialog with user name and password fields and four login buttons, then
 * tells the dialog listener that it is showing. Each accepted tap wraps the SDK's current login
 * listener so that success closes this dialog before being passed on. That wrapper then goes to
 * the login path chosen by the button's id.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.OnLoginDialogListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * The login types that LoginTypeManager knows: guest (device), Twitter, LINE and account. Results
 * go to the listener of the SDK's login call; a successful login closes this dialog.
 */
public class LoginDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private EditText etUsername, etPassword;

    /**
     * dialogListener is required: it is called right after the dialog shows, without a null check.
     */
    public LoginDialog(Activity activity, OnLoginDialogListener dialogListener) {
        this.activity = activity;
        showDialog();
        dialogListener.notifyLoginDialogShow();
    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login"));
        etUsername = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_username_et"));
        etPassword = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_password_et"));
        // Each name must match a view in dialog_login, since the lookup result gets its listener
        // without a null check.
        String[] buttons = {"ey_guest_login_btn", "ey_twitter_login_btn", "ey_line_login_btn", "ey_account_login_btn"};
        for (String name : buttons) {
            dialog.findViewById(MResource.getIdByName(activity, "id", name)).setOnClickListener(this);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ClickUtil.isFastClick(id))
            return;
        // Read on each tap, so whichever listener the SDK holds at that moment gets the result.
        // When it is null, a success still closes the dialog and the result is dropped.
        final OnLoginListener target = EyouSDK.getInstance().getLoginListener();
        OnLoginListener listener = new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userId) {
                dialog.dismiss();
                if (target != null)
                    target.onLoginSuccessful(userId);
            }

            @Override
            public void onLoginFailed(String error) {
                if (target != null)
                    target.onLoginFailed(error);
            }
        };
        // Resource ids come from a runtime lookup by name rather than constants, so they are
        // matched with an if-chain; an id with no match does nothing.
        if (id == MResource.getIdByName(activity, "id", "ey_guest_login_btn")) {
            AccountManager.getInstance().reLogin(activity, "0", listener);
        } else if (id == MResource.getIdByName(activity, "id", "ey_twitter_login_btn")) {
            AccountManager.getInstance().twitterLogin(activity, listener);
        } else if (id == MResource.getIdByName(activity, "id", "ey_line_login_btn")) {
            LineLoginManager.getInstance().login(activity, "login_line", listener);
        } else if (id == MResource.getIdByName(activity, "id", "ey_account_login_btn")) {
            // Both fields are trimmed, so surrounding spaces never reach the login call; empty
            // fields are sent as empty strings.
            AccountManager.getInstance().eyouLogin(activity, etUsername.getText().toString().trim(), etPassword.getText().toString().trim(), listener);
        }
    }
}
