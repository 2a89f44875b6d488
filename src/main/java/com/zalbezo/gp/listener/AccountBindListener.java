/*
 * Account binding result: a status string on success, a code on failure.
 */
package com.zalbezo.gp.listener;

public interface AccountBindListener {
    void onSuccess(String status);
    void onFailure(String code);
}
