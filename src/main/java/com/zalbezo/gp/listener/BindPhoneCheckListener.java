/*
 * Phone binding check with three outcomes: success, locked or failure.
 */
package com.zalbezo.gp.listener;

public interface BindPhoneCheckListener {
    void onSuccess();
    void onLocked();
    void onFailure();
}
