/*
 * Keeps the Context that BasePlatform.setActivity passes in and uses it for every helper that
 * reads assets or package info, so setContext must run before those helpers. runOnMain queues a
 * callback on the main looper. getTxt and copyAssets stream asset bytes through the shared copy
 * loop, and getVersionName wraps the package's version name in a {"value": ...} JSON string.
 */
package com.fenrelia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers the platform uses: the main thread, the game's assets and its version.
 */
public class Utils {
    /**
     * Null until setContext runs. Every helper except runOnMain dereferences it.
     */
    private static Context context;

    static void setContext(Context ctx) {
        context = ctx;
    }

    public static void runOnMain(Handler.Callback callback) {
        // The callback runs later on the main thread, as an empty message with what 0, even when
        // runOnMain is called from the main thread itself.
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }

    /**
     * The text of an asset file, trimmed; "" when there is none.
     */
    public static String getTxt(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The file is read in full before decoding, so a multibyte UTF-8 character split
            // across 4096-byte reads stays whole. A missing file lands in the catch and yields "".
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            // If the lookup fails, the name stays "" and the answer is {"value":""}.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("value", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Copies each file of an asset folder into destPath, creating it when missing.
     */
    public static void copyAssets(String assetFolder, String destPath) {
        AssetManager assets = context.getAssets();
        File dir = new File(destPath);
        dir.mkdirs();
        // A single IOException ends the whole loop: files copied before it remain, and the ones
        // after it are skipped.
        try {
            for (String name : assets.list(assetFolder)) {
                try (InputStream in = assets.open(assetFolder + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here; the
        // callers' try-with-resources own them.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
