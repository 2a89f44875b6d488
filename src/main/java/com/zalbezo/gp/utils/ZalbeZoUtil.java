/*
 * Small static helpers for checking input, reading the app's version name, building a key-sorted
 * parameter string and opening a link in a viewer.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;

import java.util.Map;
import java.util.TreeMap;

public class ZalbeZoUtil {
    public static boolean isNullOrEmpty(String s) {
        // Whitespace-only text counts as empty: "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        // Null gives false instead of throwing.
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the package is not found.
            return "";
        }
    }

    /**
     * The order_info of a Google order: the fields as key=value, in key order, joined by "&".
     */
    public static String spliceParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by key whatever the caller's map order, so {b=2, a=1} gives
        // "a=1&b=2"; values are not escaped, and a null value appends as the text "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Opens the game's Twitter page.
     */
    public static void followUsOnTwitter(Activity activity, String twitterUrl, String wikiUrl) {
        LogUtil.d("followUs twitter:" + twitterUrl + " wiki:" + wikiUrl);
        try {
            // Only twitterUrl is opened, and wikiUrl is only logged; if no app can handle the
            // intent, the exception is caught and logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)));
        } catch (ActivityNotFoundException e) {
            LogUtil.d("followUs: " + e);
        }
    }
}
