/*
 * IM token request result with no values: success or failure.
 */
package com.zalbezo.gp.listener;

public interface ImTokenListener {
    void onSuccess();
    void onFailure();
}
