/*
 * Collects the two listeners, and create() passes them with the float_hide_confirm_text string to
 * MessageDialog.create, keeping its default confirm label.
 */
package com.zalbezo.gp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalbezo.gp.ui.MessageDialog;
import com.zalbezo.gp.utils.MResource;

/**
 * Asks whether to hide the float button. Both buttons hand the dialog to their listener.
 */
public class ConfirmDialogBuilder {
    private final Context context;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public Dialog create() {
        String message = context.getResources().getString(MResource.getIdByName(context, "string", "float_hide_confirm_text"));
        // A cancel button appears only if setCancelListener got a non-null listener; unlike
        // DialogBuilder, cancelability is left at the Dialog default.
        return MessageDialog.create(context, message, null, confirmListener, cancelListener);
    }
}
