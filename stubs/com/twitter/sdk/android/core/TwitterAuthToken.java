// Stand-in for Twitter Kit's TwitterAuthToken: the access token of a session; toString() is the token.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    private final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
