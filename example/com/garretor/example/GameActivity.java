/*
 * Passes the Activity results and permission answers that the system delivers on to the platform
 * in the static field, after the Activity's own handling has run.
 */
package com.garretor.example;

import android.app.Activity;
import android.content.Intent;

import com.fenrelia.BasePlatform;

/**
 * The game's Activity: hands what the system returns to it on to the SDK's platform.
 */
public class GameActivity extends Activity {
    /**
     * Must hold a platform before any result or permission answer arrives, since both forwards
     * below call it directly.
     */
    public static BasePlatform platform;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Activity handles the result before the platform sees the same values.
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
