/*
 * Google payment result with no values: failure or success.
 */
package com.zalbezo.gp.listener;

public interface OnGooglePayListener {
    void onFaile();
    void onSuccess();
}
