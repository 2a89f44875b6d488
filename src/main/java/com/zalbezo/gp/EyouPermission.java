package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalbezo.gp.listener.OnPermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请: asks for the permissions not granted yet; the answer comes back through
 * onRequestPermissionsResult.
 */
public class EyouPermission {
    private static final int REQUEST_CODE = 1001;
    private static OnPermissionListener pendingListener;

    /**
     * The permission the SDK's own calls need: copyAssetsImageToSD writes to the SD card.
     */
    public static void init(Activity activity, OnPermissionListener listener) {
        request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, listener);
    }

    static void request(Activity activity, String[] permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        // Before Android 6 every permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
            return;
        }
        pendingListener = listener;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The game may ask for its own permissions: only our request's answer is ours.
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        OnPermissionListener listener = pendingListener;
        pendingListener = null;
        // An empty answer means the request was interrupted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }
}
