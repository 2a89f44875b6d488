/*
 * Loads the game's SDK settings once per process from string resources looked up by name and
 * shares them as public fields. The Context of the first call fixes the values, and later calls
 * return the same object whatever Context they pass. Three server URLs are kept in order, the
 * first serving as the starting base URL, and setBaseUrl and setServerUrls let callers switch at
 * run time. The path fields hold relative paths that callers join to a host.
 */
package com.zalbezo.gp.account;

import android.content.Context;

import com.zalbezo.gp.utils.MResource;

import java.util.ArrayList;

/**
 * The game's SDK settings. The per-game values come from res/values/config.xml, read by name.
 */
public class ConfigManager {

    private static ConfigManager instance;

    public String gameId;
    public String gameSecret;
    public String aesKey;
    public String hostUrl;
    public String backupUrl;
    public String imTokenUrl;
    public String servicePageUrl;
    public String chatPageUrl;
    public String morePayUrl;

    // on hostUrl, encrypted payload
    public String reLoginPath = "api/login/device";
    public String eyouLoginPath = "api/login/account";
    public String twitterLoginPath = "api/login/twitter";
    public String lineLoginPath = "api/login/line";
    public String bindEyouPath = "api/bind/account";
    public String bindLinePath = "api/bind/line";
    public String snsPath = "getButtonLink.php?gameId=";

    // on the base URL
    public String registerPath = "user/register.php";
    public String findPasswordPath = "user/find_password.php";
    public String changePasswordPath = "user/change_password.php";
    public String phoneCodePath = "user/phone_code.php";
    public String bindPhonePath = "user/bind_phone.php";
    public String checkBindPhonePath = "user/check_bind_phone.php";
    public String bindAccountPath = "user/bind_account.php";
    public String checkPayPath = "pay/check_lock.php";
    public String activePath = "game/active.php";
    public String upgradePath = "game/upgrade.php";

    private String baseUrl;
    private ArrayList<String> serverUrls = new ArrayList<>();

    /**
     * Later calls ignore their Context and return the first instance.
     */
    public static ConfigManager getConfig(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // Resources are read through the application context; the instance keeps no
                    // reference to the Context.
                    instance = new ConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ConfigManager(Context context) {
        gameId = setting(context, "sdk_game_id");
        gameSecret = setting(context, "sdk_game_secret");
        aesKey = setting(context, "sdk_aes_key");
        hostUrl = setting(context, "sdk_host_url");
        backupUrl = setting(context, "sdk_backup_url");
        imTokenUrl = setting(context, "sdk_im_token_url");
        servicePageUrl = setting(context, "sdk_service_page_url");
        chatPageUrl = setting(context, "sdk_chat_page_url");
        morePayUrl = setting(context, "sdk_more_pay_url");
        // The list always starts in the order url1, url2, url3.
        serverUrls.add(setting(context, "sdk_server_url1"));
        serverUrls.add(setting(context, "sdk_server_url2"));
        serverUrls.add(setting(context, "sdk_server_url3"));
        // baseUrl starts as sdk_server_url1, and setBaseUrl may later point it at another entry.
        baseUrl = serverUrls.get(0);
    }

    private static String setting(Context context, String name) {
        // getString throws Resources.NotFoundException when the id names no string, so the
        // constructor fails on the first setting that is absent.
        return context.getResources().getString(MResource.getIdByName(context, "string", name));
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ArrayList<String> getServerUrls() {
        // Returns the live list, not a copy, so a caller's changes show up here.
        return serverUrls;
    }

    public void setServerUrls(ArrayList<String> serverUrls) {
        // Replaces the list only. baseUrl is not updated with it and keeps its current value.
        this.serverUrls = serverUrls;
    }
}
