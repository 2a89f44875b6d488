/*
 * Serves as the SDK's front door for the channel platform: one lazily made instance keeps the
 * game's login, Google-pay and more-pay listeners, and each method passes its arguments on to a
 * manager, a dialog or a system Intent. sdkInitialize must run first, because it stores the static
 * Activity that onActivityResult, onDestroy, showIM and requestPermission use in place of an
 * argument. Login wraps the game's listener so that any success turns auto-login back on. It then
 * either logs in silently with the last saved method or shows the login dialog, depending on a
 * stored flag. PayManager and the more-pay page answer the game through the listeners set here.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.floats.FloatWindowManager;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.listener.ImTokenListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginDialogListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.login.LoginTypeManager;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.BindAccountDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.MyGiftDialog;
import com.zalbezo.gp.ui.PurchaseAttentionDialog;
import com.zalbezo.gp.ui.RecallGiftDialog;
import com.zalbezo.gp.ui.WebPageDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade: each call is handed to the class that does the work.
 */
public class EyouSDK {
    /**
     * Preference key for the auto-login flag. login passes true as its default, so a fresh install
     * tries the saved login method first.
     */
    private static final String AUTO_LOGIN = "auto_login";
    private static EyouSDK instance;
    /**
     * Set by sdkInitialize and used by the calls that take no Activity. In methods with an
     * activity parameter, that parameter hides this field.
     */
    private static Activity activity;
    public static boolean payStatus;
    private OnLoginListener loginListener;
    private OnGooglePayListener googlePayListener;
    private OnMorePayListener morePayListener;

    public static void sdkInitialize(Activity ac) {
        activity = ac;
        LineLoginManager.init(ac);
    }

    /**
     * Makes the shared instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each making one.
     */
    public static EyouSDK getInstance() {
        // 双重锁定的原理(double-checked locking principle)
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK();
                }
            }
        }
        return instance;
    }

    /**
     * The listener of the last login or changeAccountLogin call; a success turns auto-login on again.
     */
    public OnLoginListener getLoginListener() {
        // Returns the wrapper, not the game's own listener. It is null before the first login or
        // changeAccountLogin call.
        return loginListener;
    }

    private void keepLoginListener(final Activity activity, final OnLoginListener listener) {
        // Replaced on every call, so only the latest login's listener receives answers.
        loginListener = new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userId) {
                // The flag is saved before the game is told. A failure leaves the flag as it was.
                setAutoLoginStauts(activity, true);
                listener.onLoginSuccessful(userId);
            }

            @Override
            public void onLoginFailed(String error) {
                listener.onLoginFailed(error);
            }
        };
    }

    public void login(Activity activity, OnLoginListener listener) {
        keepLoginListener(activity, listener);
        // The stored value is cast to boolean, with true passed as the default for an absent key.
        if ((boolean) PrefsUtil.get(activity, AUTO_LOGIN, true)) {
            // 按上次保存的登录方式自动登录
            LoginTypeManager.getInstance().login(activity, loginListener);
        } else {
            showLoginDialog(activity);
        }
    }

    public void changeAccountLogin(Activity activity, OnLoginListener listener) {
        keepLoginListener(activity, listener);
        // The dialog is shown without checking the auto-login flag.
        showLoginDialog(activity);
    }

    private void showLoginDialog(Activity activity) {
        // The listener's show notification does nothing.
        new LoginDialog(activity, new OnLoginDialogListener() {
            @Override
            public void notifyLoginDialogShow() {

            }
        });
    }

    public void setAutoLoginStauts(Activity activity, boolean status) {
        PrefsUtil.put(activity, AUTO_LOGIN, status);
    }

    public void bindAccount(Activity activity, String uid, OnBindListener listener) {
        new BindAccountDialog(activity, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the Activity from sdkInitialize, not one passed by the caller.
        LineLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to EyouPermission's own request code are handled; other codes are dropped
        // there.
        EyouPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        // Hides the floating window that initEyouServiceInfo shows.
        FloatWindowManager.getInstance(activity).hide();
    }

    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String uid, OnActiveListener listener) {
        ConfigManager config = ConfigManager.getConfig(activity);
        // The game id and secret come from the resource settings, so callers pass only the
        // session's server, role and user.
        AccountManager.getInstance().fetchActiveInfo(activity, config.gameId, config.gameSecret, serverId, roleId, uid, listener);
        // The floating window is shown at once, without waiting for the active-info answer.
        FloatWindowManager.getInstance(activity).show(serverId, roleId, uid);
    }

    public void openBbs(Activity activity, String serverId, String roleId, String uid) {
        new BbsDialog(activity, serverId, roleId, uid, "1", "");
    }

    public void startForGift(Activity activity, String serverId, String roleId, String uid) {
        MyGiftDialog.open(activity, serverId, roleId, uid, "");
    }

    public void openRate(Activity activity, String serverId, String roleId, String uid) {
        MyGiftDialog.open(activity, serverId, roleId, uid, "");
    }

    public void showKRGift(Activity activity, String serverId, String roleId, String uid, String ctext) {
        RecallGiftDialog.open(activity, serverId, roleId, uid, ctext);
    }

    public void openSNS(Activity activity) {
        AccountManager.getInstance().followUs(activity);
    }

    /**
     * Opens the package's page in the Play Store app, falling back to the web page.
     */
    public void goGooglePlay(Activity activity, String packageName) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        it.setPackage("com.android.vending");
        try {
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            // Only the first attempt is caught. If nothing handles the web URL either, the
            // exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void showIM(String serverId, String roleId, String uid) {
        // Both outcomes are only logged, and nothing is sent back to the game.
        AccountManager.getInstance().requestImToken(activity, serverId, roleId, uid, new ImTokenListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("im token success");
            }

            @Override
            public void onFailure() {
                LogUtil.d("im token failure");
            }
        });
    }

    public void openCustomerService(String serverId, String roleId, String uid) {
        // Customer service opens the same IM request as showIM.
        showIM(serverId, roleId, uid);
    }

    /**
     * Prices are in New Taiwan dollars for users whose locale's country is Taiwan.
     */
    public boolean isTWDCurrency(Activity activity) {
        // Checks only the configuration locale's country: zh_TW gives "TW" and true, while zh_CN
        // or en_US give false.
        return "TW".equals(activity.getResources().getConfiguration().locale.getCountry());
    }

    public void requestPermission(String[] permissions, OnPermissionListener listener) {
        // Uses the stored Activity. The answer comes back through onRequestPermissionsResult
        // above.
        EyouPermission.request(activity, permissions, listener);
    }

    public void eyouPay(Activity activity, PayParam param) {
        new PurchaseAttentionDialog(activity, param);
    }

    public void setOnGooglePayListener(OnGooglePayListener listener) {
        // PayManager reads this listener for both success and failure. It may be left null, and
        // PayManager checks for that.
        googlePayListener = listener;
    }

    OnGooglePayListener getOnGooglePayListener() {
        return googlePayListener;
    }

    public void setOnMorePayListener(OnMorePayListener listener) {
        morePayListener = listener;
    }

    public void morePay(Activity activity, String serverId, String roleId, String uid, String ctext) {
        // The page's fields are built anew on each call: the game id comes from settings and the
        // other values are passed through unchanged.
        Map<String, String> fields = new HashMap<>();
        fields.put("gameid", ConfigManager.getConfig(activity).gameId);
        fields.put("serverid", serverId);
        fields.put("roleid", roleId);
        fields.put("uid", uid);
        fields.put("ctext", ctext);
        // The Runnable reads morePayListener when it runs, not when the page opens, so it reaches
        // a listener set in between.
        WebPageDialog.open(activity, ConfigManager.getConfig(activity).morePayUrl, fields, new Runnable() {
            @Override
            public void run() {
                // The game may open this page without having set a more-pay listener.
                if (morePayListener != null) {
                    morePayListener.onClose();
                }
            }
        });
    }
}
