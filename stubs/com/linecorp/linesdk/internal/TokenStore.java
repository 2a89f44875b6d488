// Part of the LINE SDK stand-in (no LINE SDK class): keeps the LINE login of this install (user id
// and access token) in the SharedPreferences of the application context that the SDK was given.
package com.linecorp.linesdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class TokenStore {

    private static final String USER_ID = "user_id";
    private static final String ACCESS_TOKEN = "access_token";
    private static volatile Context appContext;

    private TokenStore() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return appContext == null ? null : appContext.getSharedPreferences("linesdk", Context.MODE_PRIVATE);
    }

    public static void save(String userId, String accessToken) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(USER_ID, userId).putString(ACCESS_TOKEN, accessToken).commit();
        }
    }

    public static String getUserId() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(USER_ID, null);
    }

    public static String getAccessToken() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(ACCESS_TOKEN, null);
    }

    public static void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
    }
}
