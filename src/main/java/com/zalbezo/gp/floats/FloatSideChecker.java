package com.zalbezo.gp.floats;

import android.app.Activity;

/**
 * Tells whether the float button stands on the right half of the screen, so that its menu opens
 * toward the middle.
 */
public class FloatSideChecker {
    private final Activity activity;

    public FloatSideChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isRightSide() {
        return FloatLayout.centerX > activity.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
