/*
 * Server URL lookup: the URL on success, nothing on failure.
 */
package com.zalbezo.gp.listener;

public interface ServerUrlListener {
    void onSuccess(String url);

    void onFailure();
}
