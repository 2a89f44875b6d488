/*
 * Password recovery result: no value on success, a code on failure.
 */
package com.zalbezo.gp.listener;

public interface FindPasswordListener {
    void onSuccess();
    void onFailure(String code);
}
