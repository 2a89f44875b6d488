/*
 * Phone binding result: a code on success, a code and info on failure.
 */
package com.zalbezo.gp.listener;

public interface PhoneBindListener {
    void onSuccess(String code);
    void onFailure(String code, String info);
}
