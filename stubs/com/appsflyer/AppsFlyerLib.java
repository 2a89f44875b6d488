// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the AppsFlyer id of this install, made once and kept
// (no AppsFlyer service is reached).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppsFlyerLib {

    private static volatile AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerLib.class) {
                if (instance == null) {
                    instance = new AppsFlyerLib();
                }
            }
        }
        return instance;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}
