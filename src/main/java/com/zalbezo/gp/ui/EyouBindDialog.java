/*
 * Shows a full-screen dialog with four input fields, a progress wheel and a bind button. On each
 * accepted tap it hands those views, with the bind listener, to AccountManager.bindEyouAccount.
 * The dialog opens as soon as the object is built, and each showDialog call replaces the static
 * dialog field.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * The account form of the bind dialog: user name, password, confirm password and email.
 * AccountManager.bindEyouAccount checks the form and closes the dialog when the binding succeeds.
 */
public class EyouBindDialog implements View.OnClickListener {
    /**
     * Static, so that AccountManager can close the dialog of the latest instance.
     */
    public static Dialog dialog;
    private Activity activity;
    private OnBindListener bindListener;
    private EditText etUsername, etPassword, etConfirmPassword, etEmail;
    private ProgressWheel progressWheel;

    /**
     * Construction shows the dialog, so no separate show call is needed.
     */
    public EyouBindDialog(Activity activity, OnBindListener bindListener) {
        this.activity = activity;
        this.bindListener = bindListener;
        showDialog();
    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // Keeps the keyboard hidden at first and resizes the window when it opens, so the lower
        // fields and the button stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_eyou_bind"));
        etUsername = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_username_et"));
        etPassword = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_password_et"));
        etConfirmPassword = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_confirm_password_et"));
        etEmail = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_email_et"));
        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_progress_wheel"));
        Button bindButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_bind_btn"));
        bindButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // ClickUtil drops a second tap on this button within 800 ms of the last one, so a double
        // tap starts one binding.
        if (ClickUtil.isFastClick(v.getId()))
            return;
        // The views themselves are passed rather than their text, so the call reads the fields
        // when it runs and can drive the wheel.
        AccountManager.getInstance().bindEyouAccount(activity, progressWheel, etUsername, etPassword, etConfirmPassword, etEmail, bindListener);
    }
}
