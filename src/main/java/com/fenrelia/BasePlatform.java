/*
 * Gives a channel's platform its default behaviour: the lifecycle hooks do nothing, most commands
 * answer an empty string, hasLoginOut answers "false" and getValue answers a JSON object with an
 * empty value, so a subclass overrides only what its channel offers. setActivity has to come
 * first, because it stores the Activity that getFenreliaId and getImei read and hands it to Utils
 * for its helpers. sendData keeps the game's roleId in a field that subclasses can read next to
 * serverId. mapToString and mapToJsonString turn maps into a key-sorted "k=v&k=v" string or a JSON
 * string.
 */
package com.fenrelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the game's engine calls on a channel's platform. Each command takes the game's JSON and
 * returns a String; a channel overrides those it offers, the rest keep these plain defaults.
 */
public class BasePlatform {
    private static final String TAG = "BasePlatform";
    /**
     * Null until setActivity runs, and getFenreliaId and getImei dereference it.
     */
    protected Activity _app;
    /**
     * Start as "" rather than null. In this class only roleId is ever assigned, by sendData.
     */
    protected String serverId = "";
    protected String roleId = "";

    /**
     * The host hands the platform the game's Activity before onCreate.
     */
    public void setActivity(Activity activity) {
        _app = activity;
        // Utils keeps the same Activity as its Context for reading assets and the package version.
        Utils.setContext(activity);
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Like the other command defaults, this answers "" to mean nothing was done.
     */
    public String initSDK(JSONObject param) {
        return "";
    }

    public String showLogin(JSONObject param) {
        return "";
    }

    public String loginOut(JSONObject param) {
        return "";
    }

    public String hasLoginOut(JSONObject param) {
        // Unlike the other defaults this answers the text "false" rather than "".
        return "false";
    }

    public String bindAccount(JSONObject param) {
        return "";
    }

    public String eyouGuideLogin(JSONObject param) {
        return "";
    }

    public String transferAccount(JSONObject param) {
        return "";
    }

    public String webAccount(JSONObject param) {
        return "";
    }

    public String isTwCurrency(JSONObject param) {
        return "";
    }

    public String showCustomerService(JSONObject param) {
        return "";
    }

    public String showTWService(JSONObject param) {
        return "";
    }

    public String showTWVIP(JSONObject param) {
        return "";
    }

    public String showFiveStart(JSONObject param) {
        return "";
    }

    public String showTWFiveStart(JSONObject param) {
        return "";
    }

    public String showFaceBookGift(JSONObject param) {
        return "";
    }

    public String showBBS(JSONObject param) {
        return "";
    }

    public String showRate(JSONObject param) {
        return "";
    }

    public String showNGL(JSONObject param) {
        return "";
    }

    public String showSNS(JSONObject param) {
        return "";
    }

    public String showKRGift(JSONObject param) {
        return "";
    }

    public String startXunfeiVoice(JSONObject param) {
        return "";
    }

    public String showPayPage(JSONObject param) {
        return "";
    }

    public String showMorePayPage(JSONObject param) {
        return "";
    }

    public String copyAssetsImageToSD(JSONObject param) {
        return "";
    }

    /**
     * Keeps the role id that the game sends.
     */
    public String sendData(JSONObject param) {
        if (param != null) {
            // optString gives "" when roleId is absent, so a later sendData without it clears the
            // kept id.
            roleId = param.optString("roleId");
        }
        return "";
    }

    public String getValue(JSONObject param) {
        HashMap<String, Object> result = new HashMap<>();
        // The answer is always {"value":""}, the same shape that Utils.getVersionName returns.
        result.put("value", "");
        return mapToJsonString(result);
    }

    public void print(String msg) {
        Log.d(TAG, msg);
    }

    public String mapToJsonString(HashMap<String, Object> map) {
        // Key order in the output follows the HashMap's iteration, unlike mapToString, which
        // sorts.
        return new JSONObject(map).toString();
    }

    /**
     * "key=value" pairs joined by "&", in key order.
     */
    public String mapToString(HashMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in String order, so {b=2, a=1} gives "a=1&b=2". Values are
        // appended as they are, without URL encoding.
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            // An "&" goes only between pairs, never first or last, and an empty map gives "".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * This install's platform id: made once, then kept.
     */
    public long getFenreliaId() {
        SharedPreferences prefs = _app.getSharedPreferences("fenrelia", Context.MODE_PRIVATE);
        // A stored 0 means "not made yet", so the generated id must never be 0.
        long id = prefs.getLong("fenrelia_id", 0);
        if (id == 0) {
            // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, so the id runs from 1 to
            // 2147483647 and is never the unset marker.
            id = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE);
            // apply writes to disk in the background, but the in-memory SharedPreferences already
            // hold the value, so a second call in this process returns the same id.
            prefs.edit().putLong("fenrelia_id", id).apply();
        }
        return id;
    }

    public String getImei() {
        // Reads the device's ANDROID_ID from Settings.Secure.
        return Settings.Secure.getString(_app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
