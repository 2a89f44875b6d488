/*
 * Sends form POSTs and GETs through one shared OkHttp client and hands each outcome to the
 * HttpCallback on the main thread, through a Handler bound to the main Looper. Both post and get
 * build a Request and pass it to enqueue. enqueue reads the status and body on OkHttp's thread and
 * posts only those plain values across. Network errors and body-read errors arrive with the failed
 * Call and its IOException. A non-2xx status arrives as an IOException whose message is "HTTP "
 * plus the code, and the third callback argument is always 0.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp calls whose answers reach the callback on the main thread, since callers show dialogs.
 * An answer that is not 2xx reaches onFailure, as a network error does.
 */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Built from the main Looper when the class loads, so callbacks run on the UI thread whichever
     * thread called post or get.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> form, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Entries with a null value are skipped, so that field is left out of the request
            // entirely.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    public static void get(String url, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * Tells whether a server URL answers.
     */
    public static void checkServer(String url, HttpCallback callback) {
        get(url, callback);
    }

    private static void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    final int code = response.code();
                    // The body is read here, off the main thread, because string() does blocking
                    // I/O and a body can be read only once; only the String and the code cross to
                    // the main thread.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a 204 reaches onResponse with its body, possibly empty; a
                            // 404 reaches onFailure with the message "HTTP 404", and its body is
                            // dropped.
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onFailure(call, new IOException("HTTP " + code), 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed body read takes the same path as a network error, so the caller
                    // still hears of it on the main thread.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the response whether the read succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }
}
