package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.floats.FloatLayout;

import java.util.HashMap;

/**
 * The account service page of the float menu.
 */
public class ServicePage {

    /**
     * The page's dialog covers the float button, so floatLayout is left as it is.
     */
    public static void open(Activity activity, String serverId, String roleId, String uid, FloatLayout floatLayout) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", ConfigManager.getConfig(activity).gameId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("uid", uid);
        WebPageDialog.open(activity, ConfigManager.getConfig(activity).servicePageUrl, map, null);
    }
}
