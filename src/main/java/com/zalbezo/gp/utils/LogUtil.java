/*
 * Writes debug and info messages to Logcat under one fixed tag, and only when BuildConfig.DEBUG is
 * true, so release builds log nothing.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

import com.garretor.BuildConfig;

public class LogUtil {
    private static final String TAG = "ZalbezoSDK";

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
