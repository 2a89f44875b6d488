/*
 * Order result: the response string on success, nothing on failure.
 */
package com.zalbezo.gp.listener;

public interface GoogleOrderListener {
    void onSuccess(String response);
    void onFaile();
}
