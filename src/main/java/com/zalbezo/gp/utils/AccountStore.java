/*
 * Keeps one JSON object string in preferences under saved_accounts and rewrites it whole on each
 * save.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that logged in on this device: user id to login type.
 */
public class AccountStore {
    private static AccountStore instance;

    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }

    public void saveAccount(Context context, String userId, String loginType) {
        try {
            // Starts from "{}" when nothing is stored. Saving ("u1", "x") and then ("u1", "y")
            // leaves {"u1":"y"}. A stored string that is not JSON throws before put, so nothing is
            // saved.
            JSONObject accounts = new JSONObject((String) PrefsUtil.get(context, "saved_accounts", "{}"));
            accounts.put(userId, loginType);
            PrefsUtil.put(context, "saved_accounts", accounts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
