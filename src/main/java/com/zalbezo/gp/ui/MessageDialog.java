/*
 * Builds dialogs on the dialog_message layout: a message, a confirm button whose label can be
 * replaced, and a cancel button that is added only when a cancel listener is given. show() is the
 * OK-only case, which just dismisses. Other builders call create() and show the result themselves.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * A message with an OK button. create() also builds the update and confirm dialogs, which share
 * its layout.
 */
public class MessageDialog {

    public static void show(Activity activity, String message) {
        create(activity, message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null).show();
    }

    /**
     * The cancel button shows only when cancelListener is set; confirmText null keeps "OK".
     */
    public static Dialog create(Context context, String message, String confirmText,
                                final DialogInterface.OnClickListener confirmListener,
                                final DialogInterface.OnClickListener cancelListener) {
        // Final so that the button handlers below can hand this dialog to the listeners.
        final Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(context, "style", "dialogAnim");
        // Requested before setContentView, since Android requires window features to be set before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_message"));
        ((TextView) dialog.findViewById(MResource.getIdByName(context, "id", "ey_message_tv"))).setText(message);

        Button confirmButton = (Button) dialog.findViewById(MResource.getIdByName(context, "id", "ey_confirm_btn"));
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog and BUTTON_POSITIVE, but nothing here dismisses it,
                // so closing it is the listener's job, as show() does.
                confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // Without a cancel listener, the cancel button keeps its layout visibility and gets no
        // handler.
        if (cancelListener != null) {
            Button cancelButton = (Button) dialog.findViewById(MResource.getIdByName(context, "id", "ey_cancel_btn"));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        return dialog;
    }
}
