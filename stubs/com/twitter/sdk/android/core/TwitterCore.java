// Stand-in for Twitter Kit's TwitterCore: the session of this install and the log-in through the
// Twitter app. No Twitter app is installed here, so logIn always answers failure; a run hands in a
// session with getSessionManager().setActiveSession(...).
package com.twitter.sdk.android.core;

import android.app.Activity;

public class TwitterCore {

    private static volatile TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        if (instance == null) {
            synchronized (TwitterCore.class) {
                if (instance == null) {
                    instance = new TwitterCore();
                }
            }
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public void logIn(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter app is not installed"));
    }
}
