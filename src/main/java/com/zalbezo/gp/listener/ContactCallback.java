/*
 * Contact result: a user id on success, an error message on failure.
 */
package com.zalbezo.gp.listener;

public interface ContactCallback {
    void onSuccess(String userid);
    void onFailure(String errorMsg);
}
