/*
 * A single notification, called by LoginDialog right after its dialog shows.
 */
package com.zalbezo.gp.listener;

public interface OnLoginDialogListener {
    void notifyLoginDialogShow();
}
