// Stand-in for the LINE SDK's LineLoginApi: the Intent that starts the LINE app's login, and the
// login result read from the Intent that comes back through onActivityResult. No LINE app is here:
// a run hands in that Intent, made with resultIntent(userId, accessToken) or cancelIntent().
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.TokenStore;

public class LineLoginApi {

    private static final String ACTION_LOGIN = "com.linecorp.linesdk.action.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String EXTRA_CANCEL = "cancel";

    public static Intent getLoginIntent(Context context, String channelId) {
        TokenStore.init(context);
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login canceled"));
        }
        if (intent == null || !intent.hasExtra(EXTRA_USER_ID)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("no LINE login result"));
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            TokenStore.save(userId, accessToken);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(accessToken)), new LineProfile(userId), null);
    }

    /** The Intent the LINE app answers a login with, for a run to hand to onActivityResult. */
    public static Intent resultIntent(String userId, String accessToken) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_ACCESS_TOKEN, accessToken);
    }

    /** The Intent the LINE app answers a canceled login with. */
    public static Intent cancelIntent() {
        return new Intent().putExtra(EXTRA_CANCEL, true);
    }
}
