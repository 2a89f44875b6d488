/*
 * Phone code request result: a token on success, info on failure.
 */
package com.zalbezo.gp.listener;

public interface PhoneCodeListener {
    void onSuccess(String token);
    void onFailure(String info);
}
