/*
 * Bind result with a message either way; EyouBindDialog passes it on.
 */
package com.zalbezo.gp.listener;

public interface OnBindListener {
    void onSuccess(String msg);
    void onFaile(String msg);
}
