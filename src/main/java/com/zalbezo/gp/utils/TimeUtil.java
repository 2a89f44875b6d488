/*
 * Supplies the wall-clock time in milliseconds since the epoch through one lazily created
 * instance. The instance is made under a lock on the class, with a second null check inside, so
 * concurrent first calls create a single object.
 */
package com.zalbezo.gp.utils;

public class TimeUtil {
    private static TimeUtil instance;

    public static TimeUtil getInstance() {
        if (instance == null) {
            synchronized (TimeUtil.class) {
                if (instance == null) {
                    instance = new TimeUtil();
                }
            }
        }
        return instance;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
