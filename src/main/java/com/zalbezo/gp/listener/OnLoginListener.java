/*
 * Login result: a user id, or an error string on failure.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String userId);
    void onLoginFailed(String error);
}
