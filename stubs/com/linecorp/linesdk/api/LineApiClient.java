// Stand-in for the LINE SDK's LineApiClient: answers from the LINE login this install keeps (no LINE
// server is asked); with no login kept, verifyToken fails and the caller logs in through the LINE app.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.TokenStore;

public class LineApiClient {

    LineApiClient() {
    }

    public LineApiResponse<LineCredential> verifyToken() {
        String accessToken = TokenStore.getAccessToken();
        return accessToken == null ? LineApiClient.<LineCredential>notLoggedIn() : success(new LineCredential(new LineAccessToken(accessToken)));
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        String accessToken = TokenStore.getAccessToken();
        return accessToken == null ? LineApiClient.<LineAccessToken>notLoggedIn() : success(new LineAccessToken(accessToken));
    }

    public LineApiResponse<LineProfile> getProfile() {
        String userId = TokenStore.getUserId();
        return userId == null ? LineApiClient.<LineProfile>notLoggedIn() : success(new LineProfile(userId));
    }

    public LineApiResponse<Void> logout() {
        TokenStore.clear();
        return success(null);
    }

    private static <T> LineApiResponse<T> success(T data) {
        return new LineApiResponse<T>(LineApiResponseCode.SUCCESS, data, null);
    }

    private static <T> LineApiResponse<T> notLoggedIn() {
        return new LineApiResponse<T>(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("no LINE login kept"));
    }
}
