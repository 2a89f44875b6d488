/*
 * Builds the update dialog through MessageDialog.create, labelling the confirm button with the
 * update_text string resource. The setters only store values and return the builder for chaining.
 * create() reads them once, so later setter calls do not change a dialog that is already made.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalbezo.gp.utils.MResource;

/**
 * The update dialog. Without a negative listener the update is forced: no cancel button, and the
 * dialog cannot be cancelled.
 */
public class DialogBuilder {

    public static class Builder {
        private final Context context;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Dialog create() {
            String updateText = context.getResources().getString(MResource.getIdByName(context, "string", "update_text"));
            Dialog dialog = MessageDialog.create(context, message, updateText, positiveListener, negativeListener);
            // The same null test decides whether MessageDialog adds a cancel button, so the button
            // and cancelability always agree.
            dialog.setCancelable(negativeListener != null);
            return dialog;
        }
    }
}
