package com.zalbezo.gp.utils;

/**
 * Drops a repeat tap on the same view within a short time.
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;
    private static int lastViewId;

    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
