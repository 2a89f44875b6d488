package com.fenrelia;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers to the game. The game's side is the listener that the host registers; every answer
 * reaches it as a JSON string.
 */
public class KYPlatform {
    public interface GameListener {
        void onMessage(String json);
    }

    private static GameListener listener;

    public static void setListener(GameListener gameListener) {
        listener = gameListener;
    }

    public static void callback(int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            callbackjson(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callbackjson(String json) {
        // A host that registered no listener gets no answers.
        if (listener == null) {
            Log.i("KYPlatform", "no listener: " + json);
            return;
        }
        listener.onMessage(json);
    }
}
