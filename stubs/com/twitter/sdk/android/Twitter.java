// Stand-in for Twitter Kit's Twitter: the kit's entry point, holding its TwitterCore.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterCore;

public class Twitter {

    private static volatile Twitter instance;
    public final TwitterCore core = TwitterCore.getInstance();

    public static Twitter getInstance() {
        if (instance == null) {
            synchronized (Twitter.class) {
                if (instance == null) {
                    instance = new Twitter();
                }
            }
        }
        return instance;
    }
}
