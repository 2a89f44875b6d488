/*
 * Talks to the game's account, login, payment and configuration endpoints over HTTP, and caches
 * the flags the server reports in preferences; one instance is shared through getInstance. Most
 * methods build a parameter map and post it to ConfigManager's base URL plus a configured path.
 * The login and bind methods instead put their fields in a JSON object, encrypt its text with
 * AesUtil and post it as a single payload field to hostUrl. Each reply is parsed as JSON and
 * turned into calls on the supplied listener. Methods pass state to one another through PrefsUtil:
 * logins store slg_user_id and the *_is_bound flags that the bind calls later read, and
 * fetchActiveInfo stores the feature flags that the is* methods read back. loadServerUrl probes
 * candidate servers and installs the first reachable one with setBaseUrl, and the getBaseUrl-based
 * calls then use it.
 */
package com.zalbezo.gp.account;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.listener.AccountBindListener;
import com.zalbezo.gp.listener.BindPhoneCheckListener;
import com.zalbezo.gp.listener.ContactCallback;
import com.zalbezo.gp.listener.FindPasswordListener;
import com.zalbezo.gp.listener.GoogleOrderListener;
import com.zalbezo.gp.listener.ImTokenListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.PasswordChangeListener;
import com.zalbezo.gp.listener.PhoneBindListener;
import com.zalbezo.gp.listener.PhoneCodeListener;
import com.zalbezo.gp.listener.ServerUrlListener;
import com.zalbezo.gp.listener.UpgradeListener;
import com.zalbezo.gp.ui.EyouBindDialog;
import com.zalbezo.gp.ui.LoginSession;
import com.zalbezo.gp.ui.MessageDialog;
import com.zalbezo.gp.ui.ProgressWheel;
import com.zalbezo.gp.utils.AccountStore;
import com.zalbezo.gp.utils.AesUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpClient;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.Md5Util;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Lazily created instance returned by getInstance; every caller that goes through getInstance
     * shares it, and so shares backupUrlPending.
     */
    private static AccountManager instance;
    /**
     * Starts true and is cleared only after a backup list with status "1" has been applied. Until
     * then, each pass in which all three servers fail fetches the backup list again; after that,
     * such a pass goes straight to listener.onFailure.
     */
    private boolean backupUrlPending = true;

    static {
        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    }

    /**
     * Double-checked creation: the first null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts a phone binding with the code the user entered. A reply with Status "1" gives
     * onSuccess with the reply's Code, and any other Status gives onFailure with Code and info. A
     * body that is not JSON gives onFailure with an empty code and the exception text. A transport
     * failure gives code "101", so callers can tell the three failure kinds apart by the code.
     */
    public void bindPhone(final Context context, final String serverId, final String roleId, final String uid, final String area, final String phone, final String token, String captcha, final PhoneBindListener listener) {

        Map<String, String> map = new HashMap<String, String>();
        // The game id comes from the cached ConfigManager config rather than from a parameter.
        map.put("gameid", ConfigManager.getConfig(context).gameId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("uid", uid);
        map.put("phone", phone);
        map.put("token", token);
        map.put("code", captcha);
        map.put("area", area);

        LogUtil.d("aesString" + map);

        // The URL is getBaseUrl plus bindPhonePath, so the request goes to whichever server was
        // last installed through setBaseUrl, for example by loadServerUrl.
        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).bindPhonePath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("bindPhone response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    // optString returns "" for a missing key, so a reply without Status falls to
                    // onFailure instead of throwing.
                    String status = json.optString("Status");
                    String code = json.optString("Code");
                    String info = json.optString("info");
                    if (status.equals("1")) {
                        listener.onSuccess(code);
                    } else {
                        listener.onFailure(code, info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure("", e.toString());
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("101", "No network, please check");
            }

        });
    }

    /**
     * Sends the old and new passwords together with the token and the verification code. onSuccess
     * gets the reply's Code, while onFailure gets only a message string: the server's info text,
     * or a fixed text on transport failure. bindPhone, by contrast, also passes the code on
     * failure.
     */
    public void changePassword(final Context context, final String uid, final String area, final String phone, String oldpwd, String pwd, String token, String verifycode, final PasswordChangeListener listener) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("area", area);
        map.put("uid", uid);
        map.put("phone", phone);

        map.put("old_pwd", oldpwd);
        map.put("new_pwd", pwd);
        map.put("token", token);
        map.put("code", verifycode);

        // The endpoint is getBaseUrl plus changePasswordPath, the same base-URL scheme that
        // bindPhone and the other map-based calls use.
        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).changePasswordPath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("editPwd response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    String status = json.optString("Status");
                    String code = json.optString("Code");
                    String info = json.optString("info");
                    if (status.equals("1")) {
                        listener.onSuccess(code);
                    } else {
                        listener.onFailure(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("Network connection error");


            }

        });
    }


    /**
     * Asks whether the role already has a phone bound. Status "1" with code "100" gives onSuccess,
     * and status "1" with any other code gives onFailure. Any other status with code "109" gives
     * onLocked, and everything else, including a transport failure, gives onFailure.
     */
    public void checkBindPhone(final Context context, final String serverId, final String roleId, String uid, final BindPhoneCheckListener listener) {

        Map<String, String> map = new HashMap<String, String>();

        // The game id is sent under the key Client_id here, where bindPhone uses gameid.
        map.put("Client_id", ConfigManager.getConfig(context).gameId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("uid", uid);

        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).checkBindPhonePath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("checkbindphone response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    // This reply is read with lowercase status and code keys, unlike the
                    // capitalised Status and Code that bindPhone and changePassword read.
                    String status = json.optString("status");
                    String code = json.optString("code");

                    if (status.equals("1")) {
                        if (code.equals("100")) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    } else {
                        // For example, {"status":"0","code":"109"} reaches onLocked, while
                        // {"status":"1","code":"109"} reaches onFailure, because code 109 is
                        // checked only when status is not "1".
                        if (code.equals("109")) {
                            listener.onLocked();
                        } else {
                            listener.onFailure();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure();
            }

        });


    }

    /**
     * Posts an order for a Google Play purchase. The nine order fields are sent both as separate
     * parameters and flattened by ZalbeZoUtil.spliceParam into one order_info string. The reply
     * body goes to listener.onSuccess unparsed, so checking its status is left to the listener; a
     * transport failure calls onFaile.
     */
    public void submitGoogleOrder(Context context, String gameId, String serverId, String roleId, String user_id, String productName, String amount, String cpOrderId, String sku, String currency, String extra, final GoogleOrderListener listener) {
        // The outer catch covers only exceptions thrown while the map is built or the post is
        // issued; they are logged, and the listener gets no call.
        try {
            Map<String, String> map = new HashMap<String, String>();

            map.put("game_id", gameId);
            map.put("user_id", user_id);
            map.put("server_id", serverId);
            map.put("role_id", roleId);
            map.put("cp_order_id", cpOrderId); // CP方订单号
            map.put("sku", sku);// 产品ID
            map.put("product_name", productName);
            map.put("amount", amount);
            map.put("currency", currency);
            // spliceParam runs before order_info is put, so the spliced string covers only the
            // nine fields above and not itself. Moving the put earlier would change what
            // order_info contains.
            String order_info = ZalbeZoUtil.spliceParam(map);
            map.put("order_info", order_info);

            LogUtil.d("google order map=" + map);
            // The path is written out here rather than read from the config like the other
            // endpoints. It is still appended to getBaseUrl, so it follows the server that is
            // currently installed.
            HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + "v2/payment/google_order.php", map, new HttpCallback() {
                @Override

                public void onResponse(String response, int id) {
                    LogUtil.i("谷歌下单接口： " + response);
                    listener.onSuccess(response);
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    listener.onFaile();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a verification code for the given area and phone number, signed with the MD5 of
     * area, phone, uid and a fixed salt, in that order. On Status "1" the listener receives the
     * reply's token; otherwise it receives the info text. A transport failure gives a fixed
     * message.
     */
    public void requestPhoneCode(Context context, String uid, final String phoneNumber, String area, final PhoneCodeListener listener) {
        Map<String, String> map = new HashMap<String, String>();

        // The values are joined with no separators. For example, area "1", phone "234" and uid "5"
        // give "12345", followed by the salt, and that string is hashed.
        String md5Str = area + phoneNumber + uid + "YOUR_SIGN_SALT";

        map.put("uid", uid);
        map.put("phone", phoneNumber);
        map.put("area", area);
        map.put("sign", Md5Util.md5(md5Str));

        LogUtil.d("aesString" + map);

        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).phoneCodePath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("getPhonecode response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    String status = json.optString("Status");
                    String code = json.optString("Code");
                    // The token is read with optString, so a success reply that lacks it hands ""
                    // to onSuccess.
                    String token = json.optString("token");
                    String info = json.optString("info");
                    if (status.equals("1")) {
                        listener.onSuccess(token);
                    } else {
                        listener.onFailure(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("No network, please check");
            }

        });


    }

    /**
     * Requests a token from the configured imTokenUrl, which is a full URL rather than a path
     * under the base URL. getAndroidId is called twice, once for the sign and once for hdinfo, and
     * the two results must agree for the sign to cover the value that is sent. Only status "1"
     * together with code "100" counts as success.
     */
    public void requestImToken(final Activity activity, final String serverId, final String roleId, final String userId, final ImTokenListener listener) {
        // Request time in whole seconds, so 5999 ms becomes "5"; checkPayLock sends milliseconds
        // instead.
        String rtime = String.valueOf(System.currentTimeMillis() / 1000L);
        Map<String, String> map = new HashMap<String, String>();
        // Sign: game id + device id + role id + time + server id + user id + key
        String md5Str = ConfigManager.getConfig(activity).gameId + getAndroidId(activity) + roleId + rtime + serverId + userId + "YOUR_IM_SECRET_KEY";
        map.put("userid", userId);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("hdinfo", getAndroidId(activity));
        map.put("gameid", ConfigManager.getConfig(activity).gameId);
        map.put("rtime", rtime);
        // trim acts on the joined string before hashing, so surrounding whitespace is not part of
        // the sign; the individual fields are sent as given.
        map.put("sign", Md5Util.md5(md5Str.trim()));

        HttpClient.post(ConfigManager.getConfig(activity).imTokenUrl, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("getIMTonken: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when status or code is missing, so such a reply goes to the
                    // catch and is only logged.
                    String status = json.getString("status");
                    String code = json.getString("code");
                    String token = json.optString("token");
                    if ("1".equals(status) && "100".equals(code)) {
                        listener.onSuccess();
                        // The session is started after the listener's onSuccess returns; it gets
                        // the returned token and an empty string as its last argument.
                        LoginSession.start(activity, serverId, roleId, userId, token, "");
                    } else {
                        listener.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure();
            }
        });
    }

    /**
     * Binds a new username, password and email to the given user id, and sends the current account
     * name and password as OldUsername and OldPassword. On Status "1", onSuccess receives the
     * status value itself, "1". Otherwise onFailure receives the server's Code, and a transport
     * failure sends a fixed message through the same onFailure, so callers tell these apart by the
     * content.
     */
    public void bindUserAccount(Context context, final String eyou_uid, String emailAccount, final String password, final String recipient, final String account, String oldPassword, final AccountBindListener listener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("Userid", eyou_uid);
        map.put("Username", emailAccount);
        map.put("Password", password);
        map.put("email", recipient);
        map.put("OldUsername", account);
        map.put("OldPassword", oldPassword);


        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).bindAccountPath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("getPhonecode response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    String status = json.optString("Status");
                    String code = json.optString("Code");
                    if (status.equals("1")) {
                        listener.onSuccess(status);
                    } else {
                        listener.onFailure(code);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("No network, please check");
            }

        });


    }

    /**
     * Checks whether payments are locked for this user and role. Only when the server answers
     * Status "1" and Islock "1" does it record the lock in preferences. Other replies and
     * transport failures leave the stored values as they were, and nothing in this method removes
     * an earlier lock entry.
     */
    public void checkPayLock(final Context context, String roleId, final String userId) {

        Map<String, String> map = new HashMap<String, String>();

        // The device id comes from the android_device_id preference rather than from getAndroidId.
        // Appending "" turns whatever PrefsUtil returns into a String, and an unset value gives
        // the default "".
        String hdid = PrefsUtil.get(context, "android_device_id", "") + "";

        // The timestamp is in milliseconds. The same string goes into both the sign and the time
        // field, which is why it is taken only once.
        String timestamp = System.currentTimeMillis() + "";

        // The sign covers gameId, hdid, roleId, time, userId and then the game secret, in that
        // order and with no separators; changing the order changes the hash.
        String md5Str = ConfigManager.getConfig(context).gameId + hdid + roleId + timestamp + userId + ConfigManager.getConfig(context).gameSecret;

        map.put("gameid", ConfigManager.getConfig(context).gameId);
        map.put("userid", userId);
        map.put("roleid", roleId);
        map.put("hdid", hdid);
        map.put("time", timestamp);
        map.put("sign", Md5Util.md5(md5Str));

        LogUtil.d("aesString" + map);


        LogUtil.d("MD5Utils" + Md5Util.md5(md5Str));
        LogUtil.d("ss" + ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).checkPayPath);

        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).checkPayPath, map, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("checkPay response:" + response);
                JSONObject json;
                try {

                    json = new JSONObject(response);

                    String status = json.optString("Status");

                    String islock = json.optString("Islock");

                    // Both flags must be "1". locktime gets the current time from TimeUtil, and a
                    // key equal to the user id gets the value "1", so locks are kept separately
                    // for each user on the device.
                    if (status.equals("1") && islock.equals("1")) {
                        PrefsUtil.put(context, "locktime", TimeUtil.getInstance().getCurrentTime());
                        PrefsUtil.put(context, userId, islock);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
            }

        });


    }

    /**
     * Creates an account from a username, password and email, sending the configured game id and
     * secret as Client_id and Client_secret. Success needs Status "1" and Code "100"; the reply's
     * Uid then goes to onSuccess, or "" if it is absent. onFailure receives either the server's
     * Code or, on transport failure, the exception text.
     */
    public void register(Context context, String username, String password, String email, final ContactCallback listener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("Username", username);
        params.put("Password", password);
        params.put("Email", email);

        // Os "1" matches the os value that the other requests in this class send.
        params.put("Os", "1");
        params.put("Client_id", ConfigManager.getConfig(context).gameId);
        params.put("Client_secret", ConfigManager.getConfig(context).gameSecret);
        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).registerPath, params, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                try {
                    // getString throws if Status or Code is missing; such a reply is only logged,
                    // and the listener gets no call.
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("Status");
                    String code = json.getString("Code");
                    if ("1".equals(status) && "100".equals(code)) {
                        String uid = json.optString("Uid");
                        listener.onSuccess(uid);
                    } else {
                        listener.onFailure(code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());
            }
        });
    }

    /**
     * Returns Settings.Secure.ANDROID_ID and tries Settings.System.ANDROID_ID only when the secure
     * lookup gives null. The result can still be null if both lookups fail, and callers put it
     * into request maps as it is.
     */
    public String getAndroidId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Reports the device and role to the server and stores the feature flags it returns. Besides
     * the ids and the version name, it sends the cached advertising id, the Android id and the
     * AppsFlyer id. It also sends the Firebase token as dtoken while the tokenf preference is
     * still "0". Transport failures have no effect.
     */
    public void fetchActiveInfo(final Context context, String gameId, String gameSecret, String serverId, String roleId, String userId, final OnActiveListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameid", gameId);
        // The game id and secret come from the caller here, not from ConfigManager as in most
        // other methods, and the secret is sent as gamekey.
        params.put("gamekey", gameSecret);
        params.put("uid", userId);
        params.put("serverid", serverId);
        params.put("roleid", roleId);
        params.put("os", "1");
        params.put("version", ZalbeZoUtil.getVersionName(context));
        String Token = FirebaseInstanceId.getInstance().getToken();
        // advertId is read from the application context's preferences and is sent as "" until it
        // has been stored.
        String advertiserid = (String) PrefsUtil.get(context.getApplicationContext(), "advertId", "");
        String android_id = getAndroidId(context);

        params.put("advertiserid", advertiserid);
        params.put("android_id", android_id);
        params.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        LogUtil.d("token" + Token);
        // How dtoken is chosen: with no Firebase token, nutoken becomes "0" and dtoken is "". With
        // a token and tokenf "0", nutoken becomes "1" and dtoken is the token. With a token and
        // tokenf "1", dtoken is "". So the token is sent until the first response that arrives
        // while nutoken is "1".
        String fcm_token = "";
        if (Token == null || Token.equals("")) {
            PrefsUtil.put(context, "nutoken", "0");
            fcm_token = "";
        } else {
            PrefsUtil.put(context, "nutoken", "1");
            String tokenf = (String) PrefsUtil.get(context, "tokenf", "0");
            if (tokenf.equals("0")) {
                fcm_token = FirebaseInstanceId.getInstance().getToken();
            }
        }
        params.put("dtoken", fcm_token);
        LogUtil.i("map" + params);
        LogUtil.d("url" + ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).activePath);
        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).activePath, params, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("getActiveinfo response:" + response);

            // This runs on any response, before parsing, even if Status is not "1" or the body is
            // not JSON; setting tokenf to "1" is what stops dtoken from being sent on later calls.
            String nutokenFlag = (String) PrefsUtil.get(context, "nutoken", "0");
            if (nutokenFlag.equals("1")) {
                PrefsUtil.put(context, "tokenf", "1");
            }

            JSONObject json;
                try {
                    json = new JSONObject(response);
                    String status = json.optString("Status");
                    String share = json.optString("Share");
                    String invite = json.optString("Invite");
                    String like = json.optString("Like");
                    String cnpaymentflag = json.optString("cnpaymentflag");
                    String rateflag = json.optString("rateflag");
                    String paymentflag = json.optString("paymentflag");
                    String isShowBBS = json.optString("isShowBBS");
                    String fbflag = json.optString("fbflag");
                    // The flags are stored only on Status "1"; otherwise the earlier values, or
                    // the defaults used by the is* methods, stay in effect.
                    if (status.equals("1")) {
                        PrefsUtil.put(context, "fbshare", share);
                        PrefsUtil.put(context, "fbinvite",invite);
                        PrefsUtil.put(context, "fblike",like);
                        PrefsUtil.put(context, "cnpaymentflag",cnpaymentflag);
                        PrefsUtil.put(context, "rateflag",rateflag);
                        PrefsUtil.put(context, "paymentflag",paymentflag);
                        PrefsUtil.put(context, "fbflag",fbflag);
                        if (listener != null) {
                            // The four booleans are read back from the preferences just written,
                            // in the order fb, payment, social, rate. For example, Share "0",
                            // Invite "0" and Like "1" give true for the social argument.
                            listener.onSuccess(isFbEnabled(context), isPaymentEnabled(context), isSocialShared(context),isRateEnabled(context));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
            }

        });


    }


    /**
     * Sends the game id, the app's version name, the package name as currentbuildid, and isios
     * "0". UpgradeCheckCallback parses the reply, stores the UI flags, shows any update dialog and
     * calls the UpgradeListener.
     */
    public void checkUpdate(final Context context, final UpgradeListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameid", ConfigManager.getConfig(context).gameId);

        params.put("version", ZalbeZoUtil.getVersionName(context));
        params.put("currentbuildid", context.getPackageName());
        params.put("isios", "0");

        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).upgradePath, params, new UpgradeCheckCallback(this,context, listener));

    }


    /**
     * Picks a reachable API server and makes it the base URL. It probes candidates 0, 1 and 2 in
     * turn with HttpClient.checkServer. Each candidate is read from the preferences urllist0 to
     * urllist2, or from ConfigManager's server list when the preference is unset, so that list
     * must hold at least three entries. If all three fail and backupUrlPending is still true, the
     * backup list is fetched, stored, and the whole probe runs again; otherwise listener.onFailure
     * is called.
     */
    public void loadServerUrl(final Context context, final ServerUrlListener listener) {
        // Stored urllist values are written only by a backup fetch, and once present they take
        // precedence over the configured list on every later call.
        String url = (String) PrefsUtil.get(context, "urllist0", ConfigManager.getConfig(context).getServerUrls().get(0));

        HttpClient.checkServer(url, new HttpCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("chenggong");
                // Here the base URL is set before the listener runs. In the candidate 1 and
                // candidate 2 branches below the listener is called first, so onSuccess there
                // still sees the previous value if it reads getBaseUrl synchronously.
                ConfigManager.getConfig(context).setBaseUrl(url);
                listener.onSuccess(url);

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("shibai" + e);

                // Reached only after candidate 0 failed; candidate 1 is looked up the same way,
                // from the preference first and the configured list second.
                String url1 = (String) PrefsUtil.get(context, "urllist1", ConfigManager.getConfig(context).getServerUrls().get(1));

                HttpClient.checkServer(url1, new HttpCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d("chenggong222");
                        listener.onSuccess(url1);
                        ConfigManager.getConfig(context).setBaseUrl(url1);

                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {


                        String url2 = (String) PrefsUtil.get(context, "urllist2", ConfigManager.getConfig(context).getServerUrls().get(2));

                        HttpClient.checkServer(url2, new HttpCallback() {

                            @Override
                            public void onResponse(String response, int id) {
                                listener.onSuccess(url2);

                                ConfigManager.getConfig(context).setBaseUrl(url2);

                            }

                            @Override
                            public void onFailure(Call call, Exception e, int id) {

                                // All three servers failed: fetch the backup list once and retry
                                if (backupUrlPending) {
                                    // backupUrl is requested with GET and must return JSON with
                                    // status "1" and the fields url1 to url3. Any other status, a
                                    // body that is not JSON, or a transport failure ends in
                                    // listener.onFailure and leaves backupUrlPending set, so a
                                    // later call tries the backup again.
                                    HttpClient.get(ConfigManager.getConfig(context).backupUrl, new HttpCallback() {

                                        @Override
                                        public void onResponse(String response, int id) {
                                            LogUtil.d("BURL" + response);
                                            JSONObject json;
                                            try {

                                                json = new JSONObject(response);

                                                String status = json.optString("status");
                                                if (status.equals("1")) {
                                                    String url1 = json.optString("url1");
                                                    String url2 = json.optString("url2");
                                                    String url3 = json.optString("url3");
                                                    // Whether to add a slash is decided from url1 alone,
                                                    // and the same suffix is appended to all three. For
                                                    // example, a url1 ending in "api" makes slash "/",
                                                    // so each entry gets "/" added; if url1 already ends
                                                    // in "/", nothing is added to any of them.
                                                    String slash = "";
                                                    if (!url1.endsWith("/")) {
                                                        slash = "/";
                                                    }
                                                    LogUtil.d("BURL111" + url1 + slash);


                                                    ArrayList<String> backups = new ArrayList<>();
                                                    backups.add(0, url1 + slash);
                                                    backups.add(1, url2 + slash);
                                                    backups.add(2, url3 + slash);
                                                    // Persisted so that later calls, which read urllist0
                                                    // to urllist2 first, start from the backup list.
                                                    PrefsUtil.put(context, "urllist0", url1 + slash);
                                                    PrefsUtil.put(context, "urllist1", url2 + slash);
                                                    PrefsUtil.put(context, "urllist2", url3 + slash);
                                                    // The in-memory list is replaced too, so the config
                                                    // fallbacks used by get(0) to get(2) also point at
                                                    // the backups.
                                                    ConfigManager.getConfig(context).setServerUrls(backups);

                                                    // The second pass reports to the same listener; the
                                                    // first pass has not called it, so the caller still
                                                    // receives a single outcome.
                                                    loadServerUrl(context, listener);
                                                    backupUrlPending = false;
                                                } else {
                                                    listener.onFailure();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                listener.onFailure();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Exception e, int id) {
                                            listener.onFailure();

                                        }

                                    });

                                } else {
                                    listener.onFailure();
                                }
                            }

                        });

                    }

                });

            }

        });


    }

    /**
     * Asks the server to start password recovery for a username and email. Success needs Status
     * "1" and Code "100". onFailure gets either the server's Code or the exception text on
     * transport failure. A reply lacking Status or Code throws in getString and is only logged.
     */
    public void recoverPassword(Context context, String account, String email, final FindPasswordListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("email", email);

        HttpClient.post(ConfigManager.getConfig(context).getBaseUrl() + ConfigManager.getConfig(context).findPasswordPath, params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("findMyWord onResponse :" + response);

                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String status = json.getString("Status");
                    String code = json.getString("Code");
                    if ("1".equals(status) && "100".equals(code)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());
            }
        });


    }

    /**
     * True only when the paymentflag stored by fetchActiveInfo is exactly "1"; before any
     * successful fetch, the default "0" gives false. The boxed result is never null.
     */
    public Boolean isPaymentEnabled(Context context) {

        String payment = (String) PrefsUtil.get(context, "paymentflag", "0");
        LogUtil.d("paymentflag＝＝＝＝＝＝＝"+payment);
        if ("1".equals(payment)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored fbflag is exactly "1"; an unset flag or an empty value from the
     * server gives false.
     */
    public Boolean isFbEnabled(Context context) {

        String fbFlag = (String) PrefsUtil.get(context, "fbflag", "0");
        LogUtil.d("fbflag＝＝＝＝＝＝＝"+fbFlag);
        if ("1".equals(fbFlag)) {
            return true;
        }
        return false;
    }

    /**
     * True when any of fbshare, fbinvite or fblike is "1". fblike defaults to "1", so this returns
     * true before fetchActiveInfo has stored the flags, even though share and invite default to
     * "0". After a fetch with Share "0", Invite "0" and Like "0", it returns false.
     */
    public Boolean isSocialShared(Context context) {
        String share = (String) PrefsUtil.get(context, "fbshare", "0");//分享
        String invite = (String) PrefsUtil.get(context, "fbinvite", "0");//获取FaceBook好友
        String liked = (String) PrefsUtil.get(context, "fblike", "1");

        if ("1".equals(share) || "1".equals(invite) || "1".equals(liked)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the rateflag stored by fetchActiveInfo is exactly "1"; the default "0" gives
     * false.
     */
    public Boolean isRateEnabled(Context context) {

        String rate = (String) PrefsUtil.get(context, "rateflag", "0");
        LogUtil.d("rateflag＝＝＝＝＝＝＝" + rate);
        if ("1".equals(rate)) {
            return true;
        }
        return false;
    }


    /**
     * @param activity
     * @todo 帐号登录
     */
    public void eyouLogin(final Activity activity, final String Account, final String Password, final OnLoginListener listener) {
        // Logs in with a username and password. The fields go into a JSON object; its text is
        // encrypted by AesUtil, and the ciphertext is posted as the single payload field to
        // hostUrl plus eyouLoginPath. hostUrl is used here, not the base URL chosen by
        // loadServerUrl. A JSONException while building the request is only logged, and the
        // listener gets no call.
        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("device_uuid", AesUtil.getInstance().getDeviceUuid(activity));
            requestJson.put("user_name", Account);
            requestJson.put("password", Password);

            String mapJsonString = requestJson.toString().trim();

            // The server receives only this ciphertext, so every field, device_uuid included, must
            // be put into requestJson before this line.
            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            LogUtil.d("AcmeLogin Aes:" + aesString);

            Map<String, String> map = new HashMap<String, String>();
            map.put("payload", aesString);

            //开始请求网络
            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).eyouLoginPath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).eyouLoginPath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("AcmeLogin response:" + response);
                    try {
                        JSONObject js = new JSONObject(response);
                        // An empty JSON object produces no callback. Any other reply must carry
                        // status, and code "100" with status "1" is the only success.
                        if (js.length() != 0) {
                            String status = js.getString("status");
                            if (js.getString("code").equals("100") && status.equals("1")) {
                                //登录成功
                                String data = js.getString("data");
                                // getString gives the data value as text whether it arrived as a
                                // nested object or as a JSON-encoded string, and that text is
                                // parsed again. A key missing from either object throws, and the
                                // listener's onLoginFailed then receives the exception text.
                                if (data != null && data.length() != 0) {
                                    JSONObject dataJs = new JSONObject(data);
                                    String user_id = dataJs.getString("user_id");
                                    String twitter_is_bound = dataJs.getString("twitter_is_bound");
                                    String line_is_bound = dataJs.getString("line_is_bound");
                                    String eyou_is_bound = dataJs.getString("eyou_is_bound");
                                    String email_is_bound = dataJs.getString("email_is_bound");
                                    String phone_is_bound = dataJs.getString("phone_is_bound");

                                    //1：twitter绑定， 0：未绑定
                                    PrefsUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                    //1：Line绑定
                                    PrefsUtil.put(activity, "line_is_bound", line_is_bound);
                                    //1：帐号绑定
                                    PrefsUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                    //1：email绑定
                                    PrefsUtil.put(activity, "email_is_bound", email_is_bound);
                                    //1：phone绑定
                                    PrefsUtil.put(activity, "phone_is_bound", phone_is_bound);

                                    // slg_login_type records which login method was used.
                                    // slg_user_id is the id that bindEyouAccount, lineLogin and
                                    // bindLine require before they send anything. Among the
                                    // methods here, only eyouLogin stores the username and
                                    // password.
                                    PrefsUtil.put(activity, "slg_login_type", "eyou_login");
                                    PrefsUtil.put(activity, "slg_eyou_username", Account);
                                    PrefsUtil.put(activity, "slg_eyou_password", Password);
                                    PrefsUtil.put(activity, "slg_user_id", user_id);

                                    // AccountStore is given the user id and this login type
                                    // string; reLogin passes an empty string instead.
                                    AccountStore.getInstance().saveAccount(activity, user_id, "eyou_login");
                                    listener.onLoginSuccessful(user_id);
                                }
                            } else {
                                //登录失败
                                String message = js.getString("message");
                                // On a failure declared by the server, the message is shown in a
                                // dialog and also passed to the listener. A reply without a
                                // message throws, and the listener receives the exception text
                                // instead.
                                MessageDialog.show(activity, message);
                                listener.onLoginFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed(e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("AcmeLogin fail:" + e.toString());
                    MessageDialog.show(activity, "AcmeLogin fail:" + e.toString());
                    listener.onLoginFailed("AcmeLogin fail:" + e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param activity
     * @todo 一键登录
     */
    public void reLogin(final Activity activity, String action, final OnLoginListener listener) {

        // Logs in by device, with no credentials. The encrypted payload carries the game id, os,
        // device_uuid and the caller's action value, and goes to hostUrl plus reLoginPath. Replies
        // are handled as in eyouLogin, except that is_new_user is also stored, slg_login_type
        // becomes "androidid_login", and no username or password is saved.
        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("device_uuid", AesUtil.getInstance().getDeviceUuid(activity));
            requestJson.put("action", action);

            String mapJsonString = requestJson.toString().trim();

            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            LogUtil.d("reLogin aesString:" + aesString);

            Map<String, String> map = new HashMap<String, String>();
            map.put("payload", aesString);

            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).reLoginPath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).reLoginPath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("login response:" + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.length() != 0) {
                            String status = jsonObj.getString("status");
                            String code = jsonObj.getString("code");
                            if ((status.equals("1")) && code.equals("100")) {
                                //登录成功
                                String data = jsonObj.getString("data");
                                if (data != null && data.length() != 0) {
                                    JSONObject dataJs = new JSONObject(data);

                                    String user_id = dataJs.getString("user_id");
                                    // is_new_user is required here. A reply without it throws, and
                                    // the login is reported as failed even when status is "1".
                                    String is_new_user = dataJs.getString("is_new_user");
                                    String twitter_is_bound = dataJs.getString("twitter_is_bound");
                                    String line_is_bound = dataJs.getString("line_is_bound");
                                    String eyou_is_bound = dataJs.getString("eyou_is_bound");
                                    String email_is_bound = dataJs.getString("email_is_bound");
                                    String phone_is_bound = dataJs.getString("phone_is_bound");

                                    //新用户1，老用户0
                                    PrefsUtil.put(activity, "is_new_user", is_new_user);
                                    //1：twitter绑定， 0：未绑定
                                    PrefsUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                    //1：Line绑定
                                    PrefsUtil.put(activity, "line_is_bound", line_is_bound);
                                    //1：帐号绑定
                                    PrefsUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                    //1：email绑定
                                    PrefsUtil.put(activity, "email_is_bound", email_is_bound);
                                    //1：phone绑定
                                    PrefsUtil.put(activity, "phone_is_bound", phone_is_bound);

                                    PrefsUtil.put(activity, "slg_user_id", user_id);
                                    PrefsUtil.put(activity, "slg_login_type", "androidid_login");
                                    // The account is stored with an empty login type string, where
                                    // the Twitter and eyou logins pass their type names.
                                    AccountStore.getInstance().saveAccount(activity, user_id, "");

                                    listener.onLoginSuccessful(user_id);
                                }
                            } else {
                                //登录失败
                                String message = jsonObj.getString("message");
                                MessageDialog.show(activity, message);
                                listener.onLoginFailed(message);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed(e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("reLogin fail:" + e.getMessage());
                    MessageDialog.show(activity, "reLogin fail:" + e.getMessage());
                    listener.onLoginFailed("reLogin fail:" + e.getMessage());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param activity
     * @todo 推特登录
     */
    public void twitterLogin(final Activity activity, final OnLoginListener listener) {
        // Reuses the Twitter SDK's active session when there is one; otherwise it starts the SDK's
        // authorization flow from the activity. Both paths end in loginWithTwitterToken with the
        // auth token text and the Twitter user id. An authorization failure is only logged.
        TwitterCore core = Twitter.getInstance().core;
        TwitterSession session = core.getSessionManager().getActiveSession();
        if (session != null) {
            //自动登录
            String accessToken = session.getAuthToken().toString().trim();
            long userId = session.getUserId();

            LogUtil.d("twitter login:auto");
            LogUtil.d("twitter userId:" + userId);
            loginWithTwitterToken(activity, accessToken, userId, listener);
        } else {
            //授权登录
            core.logIn(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    String accessToken = result.data.getAuthToken().toString().trim();
                    long userId = result.data.getUserId();

                    LogUtil.d("twitter login:authorize");
                    LogUtil.d("twitter userId:" + userId);
                    loginWithTwitterToken(activity, accessToken, userId, listener);

                }

                @Override
                public void failure(TwitterException exception) {
                    LogUtil.d("twitter login error" + exception.getMessage());
                }
            });
        }
    }

    /**
     * Logs in with a Twitter user id. An empty access token shows a toast and returns, but only
     * twitter_user_id goes into the encrypted payload. Replies are handled as in eyouLogin,
     * storing slg_login_type "twitter_login". A transport failure reaches the listener without a
     * dialog being shown.
     */
    public void loginWithTwitterToken(final Activity activity, String accessToken, long userId, final OnLoginListener listener) {

        if (ZalbeZoUtil.isNullOrEmpty(accessToken)) {
            Toast.makeText(activity, "twitter accesstoken is null", Toast.LENGTH_SHORT).show();

            return;
        }

        if (ZalbeZoUtil.isNullOrEmpty(String.valueOf(userId).trim())) {
            Toast.makeText(activity, "twitter userId is null", Toast.LENGTH_SHORT).show();

            return;
        }

        // 创建 JSON请求
        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("device_uuid", AesUtil.getInstance().getDeviceUuid(activity));
            // The id is sent as decimal text, so userId 42 becomes "42".
            requestJson.put("twitter_user_id", String.valueOf(userId).trim());
            String mapJsonString = requestJson.toString().trim();

            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            Map<String, String> map = new HashMap<String, String>();

            map.put("payload", aesString);

            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).twitterLoginPath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).twitterLoginPath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("twitter login response:" + response);
                    try {
                        JSONObject js = new JSONObject(response);
                        if (js.length() != 0) {
                            String status = js.getString("status");
                            if (js.getString("code").equals("100") && status.equals("1")) {
                                //登录成功
                                String data = js.getString("data");
                                if (data != null && data.length() != 0) {
                                    JSONObject dataJs = new JSONObject(data);
                                    String user_id = dataJs.getString("user_id");
                                    String twitter_is_bound = dataJs.getString("twitter_is_bound");
                                    String line_is_bound = dataJs.getString("line_is_bound");
                                    String eyou_is_bound = dataJs.getString("eyou_is_bound");
                                    String email_is_bound = dataJs.getString("email_is_bound");
                                    String phone_is_bound = dataJs.getString("phone_is_bound");
                                    //1：twitter绑定， 0：未绑定
                                    PrefsUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                    //1：Line绑定
                                    PrefsUtil.put(activity, "line_is_bound", line_is_bound);
                                    //1：帐号绑定
                                    PrefsUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                    //1：email绑定
                                    PrefsUtil.put(activity, "email_is_bound", email_is_bound);
                                    //1：phone绑定
                                    PrefsUtil.put(activity, "phone_is_bound", phone_is_bound);

                                    PrefsUtil.put(activity, "slg_login_type", "twitter_login");
                                    PrefsUtil.put(activity, "slg_user_id", user_id);

                                    AccountStore.getInstance().saveAccount(activity, user_id, "twitter_login");

                                    listener.onLoginSuccessful(user_id);
                                }
                            } else {
                                //登录失败
                                String message = js.getString("message");

                                MessageDialog.show(activity, message);

                                listener.onLoginFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed(e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("twitter login error:" + e.getMessage());
                    listener.onLoginFailed("twitter login error:" + e.getMessage());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param activity
     * @todo 绑定邮箱登录
     */
    public void bindEyouAccount(final Activity activity, final ProgressWheel progress_wheel, EditText etUsername, EditText etPassword, EditText etConfirmPassword, EditText etEmail, final OnBindListener listener) {

        // Binds a username, password and email to the logged-in user. The four inputs are trimmed
        // and then checked in this order: none empty, email format, password equal to its
        // confirmation, and a slg_user_id stored by an earlier login. The first check that fails
        // shows its string in a MessageDialog and returns before any request. The progress wheel,
        // if one is given, is shown only after all checks pass.
        final String user_name = etUsername.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        final String confirm_password = etConfirmPassword.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        // 1.确保 用户名 密码 确认密码 邮箱 不能为空值
        if (ZalbeZoUtil.isNullOrEmpty(user_name) || ZalbeZoUtil.isNullOrEmpty(password) ||
                ZalbeZoUtil.isNullOrEmpty(confirm_password) || ZalbeZoUtil.isNullOrEmpty(email)) {
            // MResource.getIdByName finds the string id from its resource name at run time, so
            // each name used here must exist among the app's string resources.
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "input_complete_text")));
            return;
        }

        if (!ZalbeZoUtil.isEmail(email)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "email_error_text")));
            return;
        }

        // 密码一致性校验
        if (!password.equals(confirm_password)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "password_different_text")));

            return;
        }
        // 2.请求参数
        String user_id = (String) PrefsUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));
            return;
        }
        if (progress_wheel != null) {
            progress_wheel.setVisibility(View.VISIBLE);
            progress_wheel.show();
        }
        try {
            JSONObject requestJson = new JSONObject();

            // Unlike the login payloads, this one carries user_id and the new credentials, and no
            // device_uuid.
            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("user_id", user_id);
            requestJson.put("user_name", user_name);
            requestJson.put("password", password);
            requestJson.put("email", email);
            String mapJsonString = requestJson.toString().trim();

            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            LogUtil.d("bind acme login AesString" + aesString);
            Map<String, String> map = new HashMap<String, String>();
            map.put("payload", aesString);

            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).bindEyouPath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).bindEyouPath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("bind acme response:" + response);
                    // The wheel is hidden before parsing, so it goes away even if the reply is not
                    // JSON.
                    if (progress_wheel != null) {
                        progress_wheel.hide();
                        progress_wheel.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject js = new JSONObject(response);
                        if (js.length() != 0) {
                            String status = js.getString("status");
                            if (js.getString("code").equals("100") && status.equals("1")) {
                                // EyouBindDialog holds its open dialog in a static field. It is
                                // closed only on success; after a failure it stays open.
                                if (EyouBindDialog.dialog != null) {
                                    EyouBindDialog.dialog.dismiss();
                                }
                                MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "bind_eyou_success_text")));
                                // Marks the bind locally, so the flag is set without waiting for a
                                // later login to refresh it.
                                PrefsUtil.put(activity, "eyou_is_bound", "1");
                                listener.onSuccess("bind acme account success");
                            } else {
                                //绑定失败
                                String message = js.getString("message");
                                MessageDialog.show(activity, message);
                                listener.onFaile("bind acme account fail:" + message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("bind acme login fail:" + e.getMessage());
                    if (progress_wheel != null) {
                        progress_wheel.hide();
                        progress_wheel.setVisibility(View.GONE);
                    }
                    MessageDialog.show(activity, "bind acme account fail:" + e.getMessage());
                    listener.onFaile("bind acme account fail:" + e.getMessage());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param activity
     * @param user_id
     * @param access_token
     * @todo Line登录
     */
    public void lineLogin(final Activity activity, String user_id, String access_token, final OnLoginListener listener) {

        // Logs in with a Line user id and access token obtained by the caller. It first requires a
        // slg_user_id from an earlier login and non-empty Line values; otherwise it shows a
        // resource message and returns. The stored slg_user_id is not sent. A successful reply is
        // handled as in eyouLogin, sets slg_login_type "line_login", and overwrites slg_user_id
        // with the returned id.
        final String slg_user_id = (String) PrefsUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(slg_user_id)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));

            return;
        }

        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_userid_null_text")));

            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(access_token)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_accesstoken_null_text")));

            return;
        }

        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("device_uuid", AesUtil.getInstance().getDeviceUuid(activity));

            requestJson.put("line_user_id", user_id);
            requestJson.put("access_token", access_token);

            String mapJsonString = requestJson.toString().trim();

            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            LogUtil.d("line Login aesString:" + aesString);

            Map<String, String> map = new HashMap<String, String>();

            map.put("payload", aesString);

            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).lineLoginPath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).lineLoginPath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("line login response:" + response);
                    try {
                        JSONObject js = new JSONObject(response);
                        if (js.length() != 0) {
                            String status = js.getString("status");
                            if (js.getString("code").equals("100") && status.equals("1")) {
                                //登录成功
                                String data = js.getString("data");
                                if (data != null && data.length() != 0) {
                                    JSONObject dataJs = new JSONObject(data);
                                    // This user_id is the account id from the reply; inside this
                                    // callback it shadows the Line user id parameter of the same
                                    // name.
                                    String user_id = dataJs.getString("user_id");
                                    String twitter_is_bound = dataJs.getString("twitter_is_bound");
                                    String line_is_bound = dataJs.getString("line_is_bound");
                                    String eyou_is_bound = dataJs.getString("eyou_is_bound");
                                    String email_is_bound = dataJs.getString("email_is_bound");
                                    String phone_is_bound = dataJs.getString("phone_is_bound");
                                    //1：twitter绑定， 0：未绑定
                                    PrefsUtil.put(activity, "twitter_is_bound", twitter_is_bound);
                                    //1：Line绑定
                                    PrefsUtil.put(activity, "line_is_bound", line_is_bound);
                                    //1：帐号绑定
                                    PrefsUtil.put(activity, "eyou_is_bound", eyou_is_bound);
                                    //1：email绑定
                                    PrefsUtil.put(activity, "email_is_bound", email_is_bound);
                                    //1：phone绑定
                                    PrefsUtil.put(activity, "phone_is_bound", phone_is_bound);

                                    PrefsUtil.put(activity, "slg_login_type", "line_login");
                                    PrefsUtil.put(activity, "slg_user_id", user_id);


                                    listener.onLoginSuccessful(user_id);
                                }
                            } else {
                                //登录失败
                                String message = js.getString("message");

                                MessageDialog.show(activity, message);


                                listener.onLoginFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed(e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("line login fail:" + e.toString());
                    MessageDialog.show(activity, "line login fail:" + e.toString());
                    listener.onLoginFailed("line login fail:" + e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links a Line account to the logged-in user. It needs the same three non-empty values as
     * lineLogin, but sends the stored slg_user_id as user_id and no device_uuid. Results go
     * through OnLoginListener: success passes the text "bind line success" to onLoginSuccessful
     * and sets line_is_bound to "1", and the failures it reports pass text starting with "bind
     * line fail:" to onLoginFailed.
     */
    public void bindLine(final Activity activity, String user_id, String access_token, final OnLoginListener listener) {

        final String slg_user_id = (String) PrefsUtil.get(activity, "slg_user_id", "");
        if (ZalbeZoUtil.isNullOrEmpty(slg_user_id)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "userid_null_text")));

            return;
        }

        if (ZalbeZoUtil.isNullOrEmpty(user_id)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_userid_null_text")));

            return;
        }
        if (ZalbeZoUtil.isNullOrEmpty(access_token)) {
            MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "line_accesstoken_null_text")));

            return;
        }

        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("game_id", ConfigManager.getConfig(activity).gameId);
            requestJson.put("os", "1");
            requestJson.put("user_id", slg_user_id);

            requestJson.put("line_user_id", user_id);
            requestJson.put("access_token", access_token);

            String mapJsonString = requestJson.toString().trim();

            String aesString = AesUtil.getInstance().encrypt(mapJsonString);

            LogUtil.d("line Login aesString:" + aesString);

            Map<String, String> map = new HashMap<String, String>();

            map.put("payload", aesString);

            LogUtil.d("请求的URL:" + ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).bindLinePath);
            HttpClient.post(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).bindLinePath, map, new HttpCallback() {
                @Override
                public void onResponse(String response, int id) {
                    LogUtil.d("line login response:" + response);
                    try {
                        JSONObject js = new JSONObject(response);
                        if (js.length() != 0) {
                            String status = js.getString("status");
                            if (js.getString("code").equals("100") && status.equals("1")) {
                                //绑定成功

                                MessageDialog.show(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "bind_line_success_text")));
                                PrefsUtil.put(activity, "line_is_bound", "1");
                                listener.onLoginSuccessful("bind line success");
                            } else {
                                //绑定失败
                                String message = js.getString("message");

                                MessageDialog.show(activity, message);

                                listener.onLoginFailed("bind line fail:" + message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFailed("bind line fail:" + e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    LogUtil.d("bind line fail:" + e.toString());
                    MessageDialog.show(activity, "bind line fail:" + e.toString());
                    listener.onLoginFailed("bind line fail:" + e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****************************获取TwitterSns账号**************************************/
    public void followUs(final Activity activity) {
        // Fetches the game's social links with a GET to hostUrl plus snsPath, with the game id
        // appended directly to the path. It passes the Twitter and Wiki values, "" when missing,
        // to ZalbeZoUtil.followUsOnTwitter. A failed request or a body that is not JSON has no
        // visible effect.
        HttpClient.get(ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).snsPath + ConfigManager.getConfig(activity).gameId, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String wiki = json.optString("Wiki");
                    String twitter = json.optString("Twitter");
                    LogUtil.d("SnS response:" + response);
                    ZalbeZoUtil.followUsOnTwitter(activity, twitter, wiki);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
            }
        });
    }
}
