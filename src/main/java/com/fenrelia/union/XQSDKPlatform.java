/*
 * Adapts the EyouSDK account, payment and community features to the BasePlatform entry points,
 * which the game calls with JSON parameters. Most entry points post their SDK work to the main
 * thread through Utils.runOnMain and return the base class result at once. Their outcomes reach
 * the game later as numeric codes through KYPlatform.callback or KYPlatform.callbackjson. onCreate
 * loads the channel and SDK ids, initialises the SDK and builds the shared login listener, and a
 * flag handshake with initSDK reports code 11000 once per initSDK call. A successful login stores
 * the user id in GameUID and a signed parameter string in loginRet, and later bind, pay, gift and
 * service calls pass GameUID on to the SDK.
 */
package com.fenrelia.union;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalbezo.gp.EyouPermission;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.LogUtil;
import com.fenrelia.BasePlatform;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XQSDKPlatform extends BasePlatform{

    /**
     * Last login string built in onLoginSuccessful; it stays null until the first successful
     * login, and chkLoginComplete resends it.
     */
    private String loginRet;
    private static final String TAG = "SEND_DATA";
    private String sdk_channelId;
    /**
     * Reused by every getValue call: only the value key is ever written, so the map holds at most
     * that one entry, replaced each call.
     */
    private HashMap<String, Object> mGetValueParams ;
    private Bundle parameters;
    private boolean isGooglePlayBinding;
    private String GameToken;
    private String GamePayUrl = "";
    /**
     * chkLoginComplete resends loginRet only while both of these flags are true; bindAccount sets
     * both to false.
     */
    private boolean isLogin;
    private boolean isShowLogin = true;
    /**
     * SDK user id from the last successful login; it is null before that and is passed as-is to
     * the bind, pay, gift, rate, BBS and customer service calls.
     */
    private String GameUID ;
    /**
     * Filled in place on each login success; all nine keys are rewritten every time, so no value
     * from an earlier login lingers.
     */
    private HashMap<String, Object> loginParams = null;
    /**
     * These three stay empty until onCreate fills them from sdkidConfig.txt, the version JSON and
     * sdkchannelId.txt, so getters called earlier return empty values.
     */
    private String sdk_idConfig = "";
    private String versionName = "";
    private String sdk_gcid = "";
    /**
     * Appended after the timestamp and user id before hashing to form the login sign.
     */
    private String login_key = "LOGIN_KEY_PLACEHOLDER";
    /**
     * Assigned only inside onCreate's main-thread task; showLogin and eyouGuideLogin hand it to
     * the SDK, so they rely on that task having run first.
     */
    private OnLoginListener loginListener = null;

    /**
     * Startup handshake: _initComplete marks the SDK side ready, _needInited marks a pending
     * initSDK request, and chkComplete reports 11000 only when both are set.
     */
    private Boolean _initComplete = false;
    private Boolean _initFailed = false;
    private Boolean _needInited = false;

    public  XQSDKPlatform(){
        super();
        mGetValueParams = new HashMap<String, Object>();
        loginParams = new HashMap<String,Object>();
    }

    /**
     * Ignores param and always answers "0" under the value key, whatever sdk_channelId holds.
     */
    public String getChannelId(JSONObject param){
        print("#getChannelId");
        HashMap<String, Object> result = new HashMap<>();
        result.put("value","0");
        return mapToJsonString(result);
    }
    /**
     * Gives sdk_idConfig as read in onCreate, or an empty value if called before it.
     */
    public String getSDKId()
    {
        print("#sdkid"+sdk_idConfig);
        HashMap<String, Object> result = new HashMap<>();
        result.put("value",sdk_idConfig);
        return mapToJsonString(result);
    }
    public Boolean isDebug()
    {
        return true;
    }
    /**
     * Answers the fixed suffix "eug" under the value key for any param.
     */
    public String getSdkSuffix(JSONObject param) {
        print("#getSdkSuffix");
        HashMap<String, Object> result = new HashMap<>();
        result.put("value","eug");
        return mapToJsonString(result);
    }
    @Override
    public void onApplicationCreate(Application application) {
        print("###onApplicationCreate");
        super.onApplicationCreate(application);
    }
    @Override
    public String initSDK(JSONObject param) {
        // Worked trace: if onCreate's task already ran, _initComplete is true, so chkComplete
        // sends 11000 and clears _needInited, and the posted callInit later sends nothing.
        // Otherwise chkComplete does nothing here, and the posted callInit sets _initComplete and
        // sends 11000 on the main thread.
        _needInited = true;
        _initFailed = true;
        chkComplete();
        if (_initFailed) {
            Utils.runOnMain(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callInit();
                    return false;
                }
            });
        }
        // Returns the base result at once, so code 11000 may be sent before or after this method
        // returns.
        return super.initSDK(param);
    }
    /**
     * Marks the SDK ready and serves any pending initSDK request; it runs both at the end of
     * onCreate's startup task and from initSDK's posted task.
     */
    private void callInit() {
        _initFailed = false;
        _initComplete = true;
        chkComplete();
    }
    /**
     * Clearing _needInited before the callback means a second call, such as the extra callInit,
     * cannot report 11000 again for the same request.
     */
    private void chkComplete() {
        print("#chkComplete"+_initComplete.toString()+","+_needInited.toString());

        if (_initComplete && _needInited) {
            _needInited = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KYPlatform.callback(11000, "");
            } else {
                print ("#chkComplete:::success");
                KYPlatform.callback(11000, "");
            }
        }
    }

    /**
     * Resends the cached login string under code 11002; after bindAccount has cleared the flags it
     * sends nothing.
     */
    private void chkLoginComplete() {
        if (isLogin&&isShowLogin){
            print("###chkLoginComplete"+loginRet);
            KYPlatform.callback(11002, loginRet);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK is torn down after the base class has handled destruction.
        EyouSDK.getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids come from text files read through Utils, and sdk_gcid is then set to the same
        // channel id.
        sdk_channelId = Utils.getTxt("sdkchannelId.txt");
        sdk_idConfig = Utils.getTxt("sdkidConfig.txt");
        try {
            // Utils.getVersionName returns JSON whose value field becomes sh_ver; if parsing
            // fails, versionName stays empty and startup continues.
            versionName = new JSONObject(Utils.getVersionName()).getString("value");
        } catch (JSONException e ) {
            e.printStackTrace();
        }
        sdk_gcid = sdk_channelId;
        // SDK setup runs on the main thread, so loginListener and _initComplete are only set once
        // this task has run.
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Apart from setting _initComplete on success, the permission outcome is only
                // logged; callInit below marks init complete without waiting for it.
                EyouPermission.init(_app, new OnPermissionListener() {//初始化申请权限

                    @Override
                    public void onSuccess() {
                        LogUtil.d("onSuccess2");
                        _initComplete = true;
                    }

                    @Override
                    public void onFail() {
                        LogUtil.d("onFail2");
                    }
                });
                EyouSDK.sdkInitialize(_app);//初始化SDK
                loginListener=new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String userId) {
                        // Sign example: timestamp "12345" and userId "u1" hash the string
                        // "12345u1" followed by login_key, with no separators, into 32 lowercase
                        // hex digits.
                        String timestamp = dateToStamp();
                        GameUID = userId;
                        String sign = md5(timestamp+userId+login_key);
                        loginParams.put("userId",GameUID);
                        loginParams.put("timestamp",timestamp);
                        loginParams.put("sign",sign);
                        loginParams.put("sdk_id",sdk_idConfig);
                        loginParams.put("gcid",sdk_gcid);
                        loginParams.put("kcid",sdk_channelId);
                        loginParams.put("sh_ver",versionName);
                        // ky_id and ky_code come from the inherited getFenreliaId and getImei, the
                        // same sources getValue uses.
                        loginParams.put("ky_id",""+getFenreliaId());
                        loginParams.put("ky_code",getImei());
                        // The string is cached in loginRet and sent with code 11002, and this one
                        // listener serves both showLogin and eyouGuideLogin.
                        loginRet = mapToString(loginParams);
                        print("###login:"+loginRet);
                        KYPlatform.callback(11002, loginRet);
                    }

                    @Override
                    public void onLoginFailed(String error) {

                        // Failure sends code 11004 with an empty payload and leaves GameUID and
                        // loginRet at their earlier values.
                        KYPlatform.callback(11004, "");

                    }
                };
                // Runs right after SDK setup, whatever the permission result, so a pending initSDK
                // request gets its 11000 here.
                callInit();
                return false;
            }
        });
    }

    //登录接口
    public String showLogin(JSONObject param) {
        // The login result reaches the game through loginListener as 11002 or 11004, not through
        // this return value.
        print("###showLogin");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                EyouSDK.getInstance().login(_app, loginListener);
                return false;
            }
        });

        return super.showLogin(param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String loginOut(JSONObject param) {
        print("###loginOut");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Turns off SDK auto login and reports 11008 straight away, without waiting for
                // any SDK callback.
                EyouSDK.getInstance().setAutoLoginStauts(_app,false);
                KYPlatform.callback(11008, "");
                return false;
            }
        });

        return super.loginOut(param);
    }

    @Override
    public String bindAccount(JSONObject params) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                print("###bindAccount");
                // Clearing both flags stops chkLoginComplete from resending loginRet; the bind
                // result arrives as 11013 with "1" for success or "0" for failure.
                isLogin = false;
                isShowLogin = false;
                EyouSDK.getInstance().bindAccount(_app, GameUID, new OnBindListener() {
                    @Override
                    public void onSuccess(String msg) {
                        print("###bindAccount success");
                        KYPlatform.callback(11013, "1");
                    }
                    @Override
                    public void onFaile(String msg) {
                        print("###bindAccount faile");
                        KYPlatform.callback(11013, "0");
                    }
                });
                return false;
            }
        });
        // Returns an empty string at once instead of the base result.
        return "";
    }

    @Override
    public String showTWService(JSONObject params) {

        print("###showTWService");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.showTWService(params);
    }

    @Override
    public String transferAccount(final JSONObject params) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Only logs the role fields; if roleName or level is missing, the exception is
                    // printed and ignored.
                    print("transferAccount roleName:"+params.getString("roleName")+"level:"+params.getString("level"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.transferAccount(params);
    }

    @Override
    public String webAccount(JSONObject param) {
        return super.webAccount(param);
    }

    @Override
    public String showTWVIP(JSONObject params) {
        print("###showTWVIP");
        return super.showTWVIP(params);
    }

    @Override
    public String showTWFiveStart(JSONObject params) {


        return super.showTWFiveStart(params);
    }

    @Override
    public String isTwCurrency(JSONObject params) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Reports code 551 with "1" when the SDK reports TWD currency for _app, otherwise
                // "0".
                if(EyouSDK.getInstance().isTWDCurrency(_app)){
                    KYPlatform.callback(551, "1");
                }else {
                    KYPlatform.callback(551, "0");
                }
                return false;
            }
        });
        return super.isTwCurrency(params);
    }

    @Override
    public String showCustomerService(JSONObject param) {
        print("#showCustomerService");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Opens customer service with two fixed "0" arguments and GameUID, which is null
                // before login.
                EyouSDK.getInstance().openCustomerService("0","0",GameUID);
                return false;
            }
        });
        return super.showCustomerService(param);
    }

    @Override
    public String showFiveStart(JSONObject param) {
        print("#showFiveStart");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Opens Google Play for this app's own package name.
                EyouSDK.getInstance().goGooglePlay(_app, _app.getPackageName());
                return false;
            }
        });
        return super.showFiveStart(param);
    }


    @Override
    public String showFaceBookGift(JSONObject jsonParams) {
        print("#showFaceBookGift");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // If serverId or roleUid is missing, the exception fires before the SDK call,
                    // so no gift page opens and the error is only printed.
                    String gift_serverId = jsonParams.getString("serverId");
                    String gift_roleId = jsonParams.getString("roleUid");
                    print("#showFaceBookGift serverId:"+gift_serverId);
                    EyouSDK.getInstance().startForGift(_app, gift_serverId,gift_roleId,GameUID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showFaceBookGift(jsonParams);
    }

    @Override
    public String showBBS(JSONObject jsonParams) {
        print("#showBBS");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String gift_serverId = jsonParams.getString("serverId");
                    String gift_roleId =  jsonParams.getString("roleUid");
                    print("#showBBS serverId:"+gift_serverId);
                    // Takes the same serverId and roleUid keys as the gift page; a missing key
                    // skips the call.
                    EyouSDK.getInstance().openBbs(_app, gift_serverId, gift_roleId, GameUID);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showBBS(jsonParams);
    }

    @Override
    public String showRate(JSONObject jsonParams) {
        print("#showRate");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String gift_serverId = jsonParams.getString("serverId");
                    String gift_roleId = jsonParams.getString("roleUid");
                    print("#showFaceBookGift serverId:"+gift_serverId);
                    // Same keys and failure handling as the gift and BBS pages, but opens the
                    // rating page.
                    EyouSDK.getInstance().openRate(_app,gift_serverId,gift_roleId,GameUID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showRate(jsonParams);
    }

    @Override
    public String showNGL(JSONObject param) {
        print("#showNGL");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.showNGL(param);
    }

    @Override
    public String showSNS(JSONObject param) {
        print("#showSNS");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                EyouSDK.getInstance().openSNS(_app);
                return false;
            }
        });
        return super.showSNS(param);
    }

    @Override
    public String showKRGift(JSONObject jsonParams) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String gift_serverId = jsonParams.getString("serverId");
                    String gift_roleId = jsonParams.getString("roleUid");
                    // The last argument is always an empty string, and the method returns "" at
                    // once instead of the base result.
                    EyouSDK.getInstance().showKRGift(_app,gift_serverId,gift_roleId,GameUID,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return "";
    }



    @Override
    public String startXunfeiVoice(JSONObject param) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Asks for microphone permission through the SDK; both outcomes are only logged,
                // and the base result is returned without waiting.
                String[] permission = {"android.permission.RECORD_AUDIO"};
                EyouSDK.getInstance().requestPermission(permission, new OnPermissionListener() {
                    @Override
                    public void onSuccess() {
                        print("permission success");
                    }

                    @Override
                    public void onFail() {
                        print("permisssion fail");
                    }
                });
                return false;
            }
        });
        return super.startXunfeiVoice(param);
    }

    @Override
    public String showPayPage(JSONObject jsonParams)
    {
        print("#showPayPage");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                try {
                    // Every key read below must be present: the first missing one throws, and
                    // nothing reaches eyouPay.
                    String payGamePayServerId = jsonParams.getString("serverId");
                    String payGamePayServerName = jsonParams.getString("serverName");
                    String payGamePayRole = jsonParams.getString("roleUid");
                    String payGamePayRoleName = jsonParams.getString("roleName");
                    String productId = jsonParams.getString("productId");
                    String productName =jsonParams.getString("productName");
                    String productNum  = jsonParams.getString("productNum");
                    String productExchange = jsonParams.getString("exchange");
                    String productMoney = jsonParams.getString("payInfo");
                    String productMoneyAll = jsonParams.getString("payMoney");
                    String orderId = jsonParams.getString("orderId");
                    GamePayUrl = jsonParams.getString("payUrl");
                    String level = jsonParams.getString("level");
                    String vipLevel = jsonParams.getString("vipLevel");
                    String shortAccount =jsonParams.getString("shortAccount");
                    print("#showPayPage productId:"+productId);
                    print("#showPayPage productMoney:"+productMoneyAll);

                    // Only some fields reach the SDK: payInfo becomes product, payMoney becomes
                    // amount, and productId is both the Google Play SKU and ctext. The other keys
                    // are still required by the reads above.
                    PayParam param = new PayParam();
                    param.serverId = payGamePayServerId;
                    param.roleid = payGamePayRole;
                    param.sdkuid = GameUID;
                    param.product = productMoney;
                    param.amount = productMoneyAll;
                    param.googleSku = productId;//googleplay对应的商品skuid
                    param.cpOrderId = orderId;//cp的订单号
                    param.ctext = productId;
                    EyouSDK.getInstance().eyouPay(_app,param);
                    // Both listeners are registered after eyouPay on each pay call, and they only
                    // log their events.
                    EyouSDK.getInstance().setOnGooglePayListener(new OnGooglePayListener() {
                        //****googlepay callback****
                        @Override
                        public void onFaile() {
                            print("googlepay faile");
                        }

                        @Override
                        public void onSuccess() {
                            print("googlepay success");
                        }
                    });
                    EyouSDK.getInstance().setOnMorePayListener(new OnMorePayListener() {
                        @Override
                        public void onClose() {
                            print("more pay close");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        return super.showPayPage(jsonParams);
    }

    @Override
    public String showMorePayPage(JSONObject jsonParams) {
        print("#showMorePayPage");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Keys here are Serverid and Roleid, spelt differently from the serverId and
                    // roleUid used by the other pages.
                    String serverid = jsonParams.getString("Serverid");
                    String roleid = jsonParams.getString("Roleid");
                    String ctext = jsonParams.getString("ctext");
                    print("#showMorePayPage:"+serverid+","+roleid+","+ctext);
                    EyouSDK.getInstance().morePay(_app, serverid, roleid, GameUID, ctext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showMorePayPage(jsonParams);
    }

    @Override
    public String eyouGuideLogin(JSONObject param) {
        print("#eyouGuideLogin");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An account switch reuses loginListener, so its result reaches the game through
                // the same 11002 or 11004 path as showLogin.
                EyouSDK.getInstance().changeAccountLogin(_app, loginListener);
                return false;
            }
        });
        return super.showMorePayPage(param);
    }

    @Override
    public String sendData(JSONObject param) {
        // Base handling runs first, and its result is returned whatever happens below.
        String ret =  super.sendData(param);
        if(param != null) {
            try {
                // serverId is an inherited field; if the key is missing, it keeps its previous
                // value, which enterGameServer then uses.
                serverId = param.getString("serverId");
            } catch (JSONException e) {
                Log.i(TAG, "sendData: error serverId");
            }
            try {
                // Without a type key the exception is printed and no main-thread task is posted.
                final String callFunc = param.getString("type");
                Utils.runOnMain(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (callFunc) {
                            case "enterGameServer":
                                // Passes the inherited serverId and roleId together with GameUID
                                // to the SDK service setup.
                                EyouSDK.getInstance().initEyouServiceInfo(_app,serverId,roleId,GameUID,new OnActiveListener(){
                                    @Override
                                    public void onSuccess(boolean isFBShow,boolean isMorePayShow,boolean isFbEffectShow,boolean isEvalShow) {
                                        LogUtil.d("isFBshow :"+isFBShow+"＋ isMorePayShow :"+isMorePayShow+" isFbEffectShow :"+isFbEffectShow+" isEvalShow :"+isEvalShow);
                                        try {
                                            // The flags go back as one JSON object with code 552:
                                            // facebook is "true" or "false", payshow is "1" or
                                            // "0", and gamelive and fivestart are fixed at "0" and
                                            // "1".
                                            JSONObject retjson = new JSONObject();
                                            retjson.put("code",552);
                                            retjson.put("facebook",""+isFBShow);
                                            retjson.put("gamelive","0");
                                            retjson.put("fivestart","1");
                                            retjson.put("payshow",isMorePayShow ? "1" : "0");
                                            KYPlatform.callbackjson(retjson.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            // The other event types are accepted here but do nothing.
                            case "createRole":
                                break;
                            case "createRoleBegin":
                                break;
                            case "createRoleFirst":
                                break;
                            case "levelChange":
                                break;
                            case "rechargeReturn":
                                break;
                            case "dailyCheck":
                                break;
                            case "firstRechargeReturn":
                                break;
                            case "finishNewbieTask":
                                break;
                            case "receiveNewbieTask":
                                break;
                            case "finishCommonlyTask":
                                break;
                            case "receiveCommonlyTask":
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public String getValue(JSONObject param) {
        // A null param gives an empty string without consulting the base class.
        if (param == null) {
            return "";
        }
        print("#getValue");
            try {
                // A missing valueName throws and falls through to the base class, as does any name
                // not listed below.
                String valueType = param.getString("valueName");
                if ("game_id".equals(valueType)) {
                    // game_id is read from the SDK config for _app.
                    mGetValueParams.put("value", ConfigManager.getConfig(_app).gameId);
                } else if ("sdk_id".equals(valueType)) {
                    mGetValueParams.put("value", sdk_idConfig);
                } else if ("gcid".equals(valueType)) {
                    mGetValueParams.put("value", sdk_gcid);
                } else if ("kcid".equals(valueType)) {
                    mGetValueParams.put("value", sdk_channelId);
                } else if ("sh_ver".equals(valueType)) {
                    //app 版本号
                    mGetValueParams.put("value", versionName);
                } else if ("ky_id".equals(valueType)) {
                    mGetValueParams.put("value", String.valueOf(getFenreliaId()));
                } else if ("ky_code".equals(valueType)) {
                    mGetValueParams.put("value", getImei());
                } else if ("imei".equals(valueType)) {
                    //  imei
                    mGetValueParams.put("value", getImei());
                } else if ("pcid".equals(valueType)) {
                    // pcid always answers an empty string.
                    mGetValueParams.put("value", "");
                } else {
                    throw new JSONException("don't have value");
                }
                // Example: valueName "kcid" puts sdk_channelId under value, so the reply carries
                // the channel id read in onCreate.
                return mapToJsonString(mGetValueParams);
            } catch (JSONException e) {
                e.printStackTrace();
                return super.getValue(param);
            }
    }
    /**
     *  复制logo到指定目录
     */
    @Override
    public String copyAssetsImageToSD(final JSONObject params){
        // Copying runs on _app's UI thread, so the caller gets {"value":"0"} back before it
        // finishes.
        _app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the kkk_res assets to the caller's logoPath; code 10053 is sent only
                    // if logoPath was present.
                    Utils.copyAssets("kkk_res",params.getString("logoPath"));
                    KYPlatform.callback(10053, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return "{\"value\":\"0\"}";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go on to the SDK after the base class has handled them.
        EyouSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hashes the UTF-8 bytes and writes them as lowercase hex, two digits per byte, so the 16
     * digest bytes always give 32 characters.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are wrapped as unchecked, so callers need no throws clause;
            // Java platforms are required to support MD5 and UTF-8.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10: 0x0A masks to 10 and gets a "0" before its "a", giving "0a",
            // while a negative byte such as -1 masks to 255 and gives "ff".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
    /**
     * 返回当前时间的秒级时间戳
     */
    public static String dateToStamp() {
        // Integer division truncates, so 12345678 ms becomes "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public String hasLoginOut(JSONObject params) {
        // Always answers "true", without checking any login state.
        return "true";
    }
}
