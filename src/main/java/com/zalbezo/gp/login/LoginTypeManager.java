/*
 * Restarts a session with whichever login method was last stored under slg_login_type, falling
 * back to androidid_login when nothing is stored, and passes the caller's listener on to the
 * chosen method.
 */
package com.zalbezo.gp.login;

import android.app.Activity;

import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;

public class LoginTypeManager {
    private static LoginTypeManager instance;

    /**
     * The class holds no state, so the single instance only groups the dispatch.
     */
    public static LoginTypeManager getInstance() {
        // 双重锁定的原理(double-checked locking principle)
        if (instance == null) {
            synchronized (LoginTypeManager.class) {
                if (instance == null) {
                    instance = new LoginTypeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatches to LINE, Twitter, the stored eyou username and password, or the device-id relogin
     * with "0"; a stored value matching none of the four starts no login and never calls the
     * listener. The stored value line_login maps to the LINE manager's login_line type.
     */
    public void login(Activity activity, OnLoginListener listener) {
        String loginType = (String) PrefsUtil.get(activity, "slg_login_type", "androidid_login");
        LogUtil.d("loginType:" + loginType);

        if (loginType.equals("line_login")) {
            LogUtil.d("slg Login type:" + "line");
            LineLoginManager.getInstance().login(activity, "login_line", listener);
        } else if (loginType.equals("twitter_login")) {
            LogUtil.d("slg Login type:" + "twitter");
            AccountManager.getInstance().twitterLogin(activity, listener);
        } else if (loginType.equals("eyou_login")) {
            LogUtil.d("slg Login type:" + "eyou");
            String username = (String) PrefsUtil.get(activity, "slg_eyou_username", "");
            String password = (String) PrefsUtil.get(activity, "slg_eyou_password", "");
            AccountManager.getInstance().eyouLogin(activity, username, password, listener);
        } else if (loginType.equals("androidid_login")) {
            LogUtil.d("slg Login type:" + "androidid");
            AccountManager.getInstance().reLogin(activity, "0", listener);
        }
    }
}
