/*
 * Password change result: a code on success, info on failure.
 */
package com.zalbezo.gp.listener;

public interface PasswordChangeListener {
    void onSuccess(String code);
    void onFailure(String info);
}
