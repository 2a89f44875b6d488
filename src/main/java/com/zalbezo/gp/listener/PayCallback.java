/*
 * A single payment success notification; no failure method is declared.
 */
package com.zalbezo.gp.listener;

public interface PayCallback {
    void onPaySuccess();
}
