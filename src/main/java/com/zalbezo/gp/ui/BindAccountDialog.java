/*
 * Shows a full-screen dialog where the player links the current account through LineLoginManager
 * or through an Eyou account. The constructor shows the dialog, then calls refreshBindStatus,
 * which reads string flags from preferences and, for each provider, shows either the bind icon or
 * the already-bound icon. Tapping a bind icon requires a stored slg_user_id. The Line path logs
 * out, starts a bind login and reports the result to the OnBindListener. The Eyou path closes this
 * dialog and opens EyouBindDialog with the same listener. The bound icons only show a toast.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.twitter.sdk.android.core.TwitterCore;

public class BindAccountDialog implements View.OnClickListener {
    /**
     * The dialog this instance shows.
     */
    public Dialog dialog;
    private Activity activity;

    private ImageView lineIv;
    private ImageView eyouIv;
    private Button closeButton;
    private OnBindListener bindListener;
    /**
     * Each provider has two icons in the layout. refreshBindStatus makes exactly one of each pair
     * visible, but only when the flag is "0" or "1"; any other value leaves the layout defaults.
     */
    private ImageView lineBindedIv, eyouBindedIv;

    /**
     * Order matters: showDialog assigns the views that refreshBindStatus toggles, so swapping the
     * two calls would dereference null fields.
     */
    public BindAccountDialog(Activity activity, OnBindListener bindListener) {
        this.activity = activity;
        this.bindListener = bindListener;
        showDialog();
        refreshBindStatus();
    }

    /**
     * Not cancelable, so touches outside the dialog and the default back handling leave it open.
     * Back is handled by keyListener instead, which dismisses the dialog directly.
     */
    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bind_account_layout"));
        lineIv = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_line_iv"));
        eyouIv = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_eyou_iv"));
        lineBindedIv = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_line_binded_iv"));
        eyouBindedIv = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_eyou_binded_iv"));

        closeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_close_btn"));

        lineIv.setOnClickListener(this);
        eyouIv.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        lineBindedIv.setOnClickListener(this);
        eyouBindedIv.setOnClickListener(this);

        dialog.setCancelable(false);
        // keyListener is a field initializer, and Java runs those before the constructor body, so
        // it is already set when the constructor calls showDialog.
        dialog.setOnKeyListener(keyListener);
        dialog.show();

    }

    public void refreshBindStatus() {
        TwitterCore.getInstance();
        // Flags are stored as strings. "0" means not bound and is also the default when the key is
        // absent; "1" means bound. The Twitter flag is only logged and does not affect the icons.
        String twBind = (String) PrefsUtil.get(activity, "twitter_is_bound", "0");
        String lineBind = (String) PrefsUtil.get(activity, "line_is_bound", "0");
        String eyouBind = (String) PrefsUtil.get(activity, "eyou_is_bound", "0");
        LogUtil.d("twitter_is_bound:" + twBind + "," + "line_is_bound:" + lineBind + "," + "eyou_is_bound:" + eyouBind);


        if (lineBind != null && lineBind.equals("0")) {
            lineIv.setVisibility(View.VISIBLE);
            lineBindedIv.setVisibility(View.GONE);
        } else if (lineBind != null && lineBind.equals("1")) {
            lineIv.setVisibility(View.GONE);
            lineBindedIv.setVisibility(View.VISIBLE);
        }
        if (eyouBind != null && eyouBind.equals("0")) {
            eyouIv.setVisibility(View.VISIBLE);
            eyouBindedIv.setVisibility(View.GONE);
        } else if (eyouBind != null && eyouBind.equals("1")) {
            eyouIv.setVisibility(View.GONE);
            eyouBindedIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through MResource on every click, and each branch matches the
        // id of one icon from showDialog.
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_line_iv")) {
            if (ClickUtil.isFastClick(v.getId()))
                return;
            String userString = (String) PrefsUtil.get(activity, "slg_user_id", "");

            // Binding requires an existing user id. Without one, a message dialog is shown and no
            // bind starts.
            if (ZalbeZoUtil.isNullOrEmpty(userString)) {
                MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
                return;
            }
            // The current Line session is logged out before login runs, and the login is tagged
            // bind_line.
            LineLoginManager.getInstance().logout(activity);
            LineLoginManager.getInstance().login(activity, "bind_line", new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String data) {
                    // On success this dialog closes before the listener is notified. On failure it
                    // stays open and the listener receives the message.
                    if (dialog != null)
                        dialog.dismiss();
                    bindListener.onSuccess(data);
                }

                @Override
                public void onLoginFailed(String msg) {
                    bindListener.onFaile(msg);
                }
            });
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_eyou_iv")) {
            if (ClickUtil.isFastClick(v.getId()))
                return;
            String userString = (String) PrefsUtil.get(activity, "slg_user_id", "");

            if (ZalbeZoUtil.isNullOrEmpty(userString)) {
                MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
                return;
            }
            // This dialog is dismissed first, then EyouBindDialog is created with the same
            // listener. Nothing here waits for its outcome.
            if (dialog != null)
                dialog.dismiss();
            new EyouBindDialog(activity, bindListener);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_close_btn")) {
            if (ClickUtil.isFastClick(v.getId()))
                return;
            if (dialog != null)
                dialog.dismiss();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_line_binded_iv")) {
            // A bound marker never unbinds anything; both marker branches only show the
            // already-bound toast.
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "binded_text"), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_eyou_binded_iv")) {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "binded_text"), Toast.LENGTH_SHORT).show();
        }
    }


    /***
     * 返回键监听
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // Back dismisses on the first key down, with no action check. Because the dialog is
            // not cancelable, the default handling reached by returning false does nothing more.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            return false;
        }
    };
}
