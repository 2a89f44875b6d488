/*
 * Signs users in with the LINE SDK and hands the LINE user id and access token to AccountManager,
 * either to log in or to bind, depending on a type string. login first checks on a background
 * thread whether a stored token is still valid and, if so, uses it directly; otherwise it starts
 * the LINE login activity with request code 1100 and saves the type under line_type.
 * onActivityResult, which the host activity has to forward, reads that result and does the same
 * routing. The API client, activity and listener are static and shared by every instance.
 */
package com.zalbezo.gp.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.ui.MessageDialog;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.concurrent.Executor;

public class LineLoginManager {

    private static LineLoginManager instance;
    public static Activity activity;
    /**
     * Built once from the channel_id string resource and reused; login and logout also build it if
     * it is still null.
     */
    private static LineApiClient lineApiClient;
    /**
     * Set by each login call and read by onActivityResult, so a second login before the first
     * result arrives replaces the listener that result will notify.
     */
    public static OnLoginListener loginListener;

    /**
     * When no instance exists yet, creates one through init using the activity stored by an
     * earlier init call.
     */
    public static LineLoginManager getInstance() {
        // 双重锁定的原理(double-checked locking principle)
        if (instance == null) {
            synchronized (LineLoginManager.class) {
                if (instance == null) {
                    init(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the stored activity on every call, even when the instance already exists, but
     * builds the instance only once.
     */
    public static LineLoginManager init(Activity ac) {
        activity = ac;
        if (instance == null) {
            synchronized (LineLoginManager.class) {
                if (instance == null) {
                    instance = new LineLoginManager(ac);
                }
            }
        }
        return instance;
    }

    public LineLoginManager(Activity activity) {
        if (lineApiClient == null) {
            int id = MResource.getIdByName(activity, "string", "channel_id");
            String channel_id = activity.getResources().getString(id);
            LogUtil.d("line channel_id:" + channel_id);
            lineApiClient = new LineApiClientBuilder(activity, channel_id).build();
        }
    }

    /**
     * The listener is stored statically for onActivityResult and is also used directly on the
     * stored-token path.
     */
    public void login(final Activity activity, final String loginType, OnLoginListener listener) {
        loginListener = listener;
        Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
        // The token check and the token and profile lookups run on the AsyncTask thread pool
        // rather than on the caller's thread.
        exec.execute(new Runnable() {
            public void run() {
                int id = MResource.getIdByName(activity, "string", "channel_id");
                String channel_id = activity.getResources().getString(id);
                if (lineApiClient == null) {
                    LogUtil.d("line channel_id:" + channel_id);
                    lineApiClient = new LineApiClientBuilder(activity, channel_id).build();
                }

                LogUtil.d("line responseCode:" + lineApiClient.verifyToken().getResponseCode());

                // A valid stored token skips the login screen: the current token and profile
                // supply accessToken and userId, which are routed by loginType, and the return
                // ends the task; a loginType other than login_line or bind_line does nothing on
                // this path.
                if (lineApiClient.verifyToken().isSuccess()) {
                    try {

                        LineApiResponse<LineAccessToken> line = lineApiClient.getCurrentAccessToken();
                        LineAccessToken lineCredential = line.getResponseData();
                        String accessToken = lineCredential.getAccessToken();
                        LineApiResponse<LineProfile> lineProfile = lineApiClient.getProfile();
                        LineProfile profile = lineProfile.getResponseData();
                        String userId = profile.getUserId();

                        LogUtil.d("line login auto");
                        LogUtil.d("line result,accessToken:" + (ZalbeZoUtil.isNullOrEmpty(accessToken) ? "" : "***"));
                        LogUtil.d("line result,userId:" + userId);

                        if (loginType.equals("login_line")) {
                            AccountManager.getInstance().lineLogin(activity, userId, accessToken, listener);
                        } else if (loginType.equals("bind_line")) {
                            AccountManager.getInstance().bindLine(activity, userId, accessToken, listener);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                try {
                    // Request code 1100 must match the check in onActivityResult, and line_type is
                    // saved so that method knows whether to log in or bind.
                    Intent loginIntent = LineLoginApi.getLoginIntent(activity, channel_id);
                    activity.startActivityForResult(loginIntent, 1100);
                    PrefsUtil.put(activity, "line_type", loginType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the client if needed and calls the SDK logout on a pool thread; nothing reports
     * completion back to the caller.
     */
    public void logout(final Context context) {
        Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
        exec.execute(new Runnable() {
            public void run() {
                int id = MResource.getIdByName(context, "string", "channel_id");
                String channel_id = context.getResources().getString(id);
                if (lineApiClient == null) {
                    LogUtil.d("line channel_id:" + channel_id);
                    lineApiClient = new LineApiClientBuilder(context, channel_id).build();
                }
                lineApiClient.logout();
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every request code other than 1100 is ignored.
        if (requestCode == 1100) {
            if (loginListener != null) {
                LogUtil.d("onLoginListener不为null");
            } else {
                LogUtil.d("onLoginListener为null");
            }

            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            try {
                if (result.isSuccess()) {
                    String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                    String userId = result.getLineProfile().getUserId();
                    String loginType = (String) PrefsUtil.get(activity, "line_type", "");
                    LogUtil.d("line_type:" + loginType);
                    LogUtil.d("line result,accessToken:" + (ZalbeZoUtil.isNullOrEmpty(accessToken) ? "" : "***"));
                    LogUtil.d("line result,userId:" + userId);

                    // A result with an empty user id or token shows a localized message and stops
                    // before any AccountManager call; no listener is told in these cases.
                    if (ZalbeZoUtil.isNullOrEmpty(userId)) {
                        int id = MResource.getIdByName(activity, "string", "line_userid_null_text");
                        MessageDialog.show(activity, activity.getResources().getString(id));
                        return;
                    }

                    if (ZalbeZoUtil.isNullOrEmpty(accessToken)) {
                        int id = MResource.getIdByName(activity, "string", "line_accesstoken_null_text");
                        MessageDialog.show(activity, activity.getResources().getString(id));
                        return;
                    }

                    // Routing uses the saved line_type; with no listener, or a type other than the
                    // two known ones, a successful login goes no further.
                    if (loginListener != null) {
                        if (loginType.equals("login_line")) {
                            AccountManager.getInstance().lineLogin(activity, userId, accessToken, loginListener);
                        } else if (loginType.equals("bind_line")) {
                            AccountManager.getInstance().bindLine(activity, userId, accessToken, loginListener);
                        }
                    }
                } else {
                    // A user cancel reports "cancel"; any other failure passes the SDK error data
                    // as text to the listener and also shows it in a dialog, both only when a
                    // listener is set.
                    if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
                        if (loginListener != null) {
                            loginListener.onLoginFailed("cancel");
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginFailed(result.getErrorData().toString());
                            MessageDialog.show(activity, result.getErrorData().toString());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the result is only printed, and no listener is told.
                e.printStackTrace();
            }
        }
    }
}
