/*
 * Permission request result with no values: success or failure.
 */
package com.zalbezo.gp.listener;

public interface OnPermissionListener {
    void onSuccess();
    void onFail();
}
