/*
 * Shows a full-screen purchase notice that the player must accept before a payment starts. The
 * agree button closes the dialog, stores "1" under gopay in preferences and, when a PayParam was
 * supplied, starts PayManager's payment with its fields. A successful payment sets
 * EyouSDK.payStatus to true. Back closes the dialog without paying or writing the flag.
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

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.PayManager;
import com.zalbezo.gp.listener.PayCallback;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * 购买注意事项dialog
 */
public class PurchaseAttentionDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private Button agreeButton;
    private PayParam payParam;

    /**
     * Constructing the object shows the dialog right away; init runs after the dialog is visible.
     */
    public PurchaseAttentionDialog(Activity activity, PayParam payParam) {
        this.activity = activity;
        this.payParam = payParam;
        showDialog();
        init();

    }

    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_purchase_attention"));
        agreeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_agree_btn"));
        agreeButton.setOnClickListener(this);
        // Not cancelable, so touches outside the dialog do not close it. Back still closes it
        // through keyListener, which is a field initializer and therefore already set here.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    public void init() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_agree_btn")) {
            if (dialog != null)
                dialog.dismiss();
            // The gopay flag is written even when payParam is null, and in that case no payment
            // starts.
            PrefsUtil.put(activity, "gopay", "1");
            // The PayParam fields are passed in PayManager's positional order. Only success is
            // handled, and it sets a static flag on EyouSDK.
            if (payParam != null)
                PayManager.getInstance(activity).pay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext, new PayCallback() {
                    @Override
                    public void onPaySuccess() {
                        EyouSDK.payStatus = true;
                    }
                });
        }
    }

    /***
     * 返回键监听
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // The first back key down dismisses the dialog. Returning false hands the key to the
            // default handling, which does nothing more for a non-cancelable dialog.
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
