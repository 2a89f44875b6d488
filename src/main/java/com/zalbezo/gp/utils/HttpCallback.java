/*
 * Success gets the response as a string, failure gets the OkHttp Call and exception, and both get
 * an int id.
 */
package com.zalbezo.gp.utils;

import okhttp3.Call;

public interface HttpCallback {
    void onResponse(String response, int id);

    void onFailure(Call call, Exception e, int id);
}
