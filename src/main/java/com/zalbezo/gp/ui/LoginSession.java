/*
 * Collects the game id from ConfigManager together with the server, role, user, token and ctext
 * values into one map. It opens the configured chat page with that map through WebPageDialog,
 * which encrypts it into the URL; no close callback is set.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.gp.account.ConfigManager;

import java.util.HashMap;

/**
 * The customer-service chat page, opened with the IM token that AccountManager.requestImToken gets.
 */
public class LoginSession {

    public static void start(Activity activity, String serverId, String roleId, String userId, String token, String ctext) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", ConfigManager.getConfig(activity).gameId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("uid", userId);
        map.put("token", token);
        map.put("ctext", ctext);
        WebPageDialog.open(activity, ConfigManager.getConfig(activity).chatPageUrl, map, null);
    }
}
