/*
 * Places a floating FloatLayout button in the activity's window through WindowManager and, when
 * that button is clicked, opens a PopupWindow menu at the left or right screen edge depending on
 * FloatSideChecker. show or showDefault adds the view and records the server, role and user ids
 * that the menu actions later pass to dialogs, while hide removes it; isShowing keeps both from
 * adding or removing twice. The popup is rebuilt from a fresh layout on every click, its rows are
 * wired in initPopupButtons, and dismissPopup closes it and tells the layout the menu is closed.
 * Preference values such as isnew, slg_login_type and isContest decide which rows and badges are
 * visible.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.listener.ContactCallback;
import com.zalbezo.gp.listener.OnLoginDialogListener;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.MyGiftDialog;
import com.zalbezo.gp.ui.ServicePage;
import com.zalbezo.gp.ui.dialog.ConfirmDialogBuilder;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpClient;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class FloatWindowManager {
    /**
     * Shared instance returned by getInstance; reset clears it so the next getInstance builds a
     * new manager for whatever activity it is then given.
     */
    private static FloatWindowManager instance;
    /**
     * Source of the random numbers passed to the contact-account registration in the contact row's
     * handler.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True between a show or showDefault that added the layout and the next hide; it stops the
     * layout being added to the window twice or removed when absent.
     */
    private boolean isShowing = false;
    private Activity activity;
    FloatLayout floatLayout;
    private String serverId;
    private String roleId;
    private String gameUserId;
    /**
     * Set to "1" by show and "0" by showDefault; initPopupButtons reads it, so one of those must
     * have run before the menu can be opened.
     */
    private String pointState;
    private FloatSideChecker rightSideChecker;
    /**
     * Rebuilt on each click of the float; dismissPopup sets popupWindow back to null after closing
     * it.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private boolean isRightSide;

    /**
     * The LayoutParams start as defaults and are handed to every FloatLayout this manager creates,
     * together with the same windowManager that adds the layout.
     */
    public FloatWindowManager(Activity activity) {
        layoutParams = new WindowManager.LayoutParams();
        this.activity = activity;

        rightSideChecker = new FloatSideChecker(activity);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * Only the first call's activity is used; later calls return the existing manager whatever
     * activity they pass, until reset clears it.
     */
    public static FloatWindowManager getInstance(Activity activity) {
        // 双重锁定的原理(double-checked locking principle)
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference; the view and the state held by this object are left as
     * they are.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Adds a new FloatLayout and stores the ids of the current game role for the menu actions; if
     * the float is already showing it returns at once, so ids passed then are not stored.
     */
    public void show(String serverId, String roleId, String gameUserId) {
        if (isShowing) {
            return;
        }

        // A fresh layout is built each time, since hide released and removed the previous one.
        floatLayout = new FloatLayout(activity, layoutParams, windowManager);
        floatLayout.setNoDuplicateClickListener(clickListener);
        windowManager.addView(floatLayout, layoutParams);
        isShowing = true;

        this.serverId = serverId;
        this.roleId = roleId;
        this.gameUserId = gameUserId;
        // Any value but "0" leaves the account and contact rows as the popup layout defines them.
        this.pointState = "1";
    }

    /**
     * Same as show but for the time before a role is known: all ids become "0", and pointState "0"
     * makes the popup swap the account row for the contact row.
     */
    public void showDefault() {
        if (isShowing) {
            return;
        }

        floatLayout = new FloatLayout(activity, layoutParams, windowManager);
        floatLayout.setNoDuplicateClickListener(clickListener);
        windowManager.addView(floatLayout, layoutParams);
        isShowing = true;

        this.serverId = "0";
        this.roleId = "0";
        this.gameUserId = "0";
        this.pointState = "0";
    }

    public void hide() {
        // The isnew badge flag is cleared on every call, before the showing check, so even a hide
        // while nothing is shown turns the badges off the next time the menu opens.
        PrefsUtil.put(activity, "isnew", false);
        if (!isShowing) {
            return;
        }

        if (floatLayout != null) {
            floatLayout.release();
            windowManager.removeView(floatLayout);
        }

        // Reset even when floatLayout was null, so a later show or showDefault can add a new
        // layout.
        isShowing = false;
    }


    /**
     * Looks up each menu row in the freshly inflated popupView by resource name, sets which rows
     * and badges are visible from pointState and the preferences, and attaches the click handlers.
     * It must run after popupView is assigned and before the popup is shown, and both the left and
     * right layouts need every one of these ids because each lookup result is used directly.
     */
    private void initPopupButtons() {
        RelativeLayout ll_float_account = (RelativeLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
        RelativeLayout ll_float_contect = (RelativeLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
        LinearLayout ll_float_rate = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_rate"));
        LinearLayout ll_float_gg = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_gg"));
        LinearLayout ll_float_twitter = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_twitter"));
        LinearLayout ll_float_main_btn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        LinearLayout ll_float_gl = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_gl"));
        LinearLayout ll_float_bind = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
        LinearLayout ll_float_setting = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
        RelativeLayout ll_float_reward = (RelativeLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_reward"));

        // Opens the gift dialog without going through onButtonClicked, so the popup is not
        // dismissed by this row.
        ll_float_reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyGiftDialog.open(activity, serverId, roleId, gameUserId, "");
                    }
                }
        );
        ImageView iv_new_point = (ImageView) popupView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
        ImageView iv_contect_point = (ImageView) popupView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));
        // Before a role exists (after showDefault), the account row is hidden and the contact row
        // shown, with the contact badge following the isnew preference.
        if (this.pointState.equals("0")) {
            ll_float_account.setVisibility(View.GONE);
            ll_float_contect.setVisibility(View.VISIBLE);
            if ((boolean) PrefsUtil.get(activity, "isnew", false)) {
                iv_contect_point.setVisibility(View.VISIBLE);
            } else {
                iv_contect_point.setVisibility(View.GONE);
            }
        }

        // The isnew flag drives the account badge in every state; hide is what sets it to false.
        if ((boolean) PrefsUtil.get(activity, "isnew", false)) {
            iv_new_point.setVisibility(View.VISIBLE);
        } else {
            iv_new_point.setVisibility(View.GONE);
        }

        // The bind row shows only when slg_login_type, the same key LoginTypeManager dispatches
        // on, equals androidid_login; with no stored value the default "" hides it.
        String loginType = (String) PrefsUtil.get(activity, "slg_login_type", "");
        if (loginType.equals("androidid_login")) {
            ll_float_bind.setVisibility(View.VISIBLE);
        } else {
            ll_float_bind.setVisibility(View.GONE);
        }
        ll_float_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup unless ClickUtil counts this as a fast click, then opens the
                // login dialog in either case; its show callback does nothing.
                onButtonClicked(v);
                new LoginDialog(activity, new OnLoginDialogListener() {
                    @Override
                    public void notifyLoginDialogShow() {

                    }
                });
            }
        });
        ll_float_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BbsDialog(activity, serverId, roleId, gameUserId, "1", "");
            }
        });

        ll_float_main_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        ll_float_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account badge is hidden only in this popup instance; the isnew preference is
                // untouched, so the badge reappears the next time the menu is built.
                onButtonClicked(v);
                iv_new_point.setVisibility(View.GONE);
                ServicePage.open(activity, serverId, roleId, gameUserId, floatLayout);
            }
        });

        ll_float_contect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(v);
                iv_contect_point.setVisibility(View.GONE);
                // isContest defaults to true, so the first tap registers a contact account;
                // success stores false and the returned user id under limsdkuid, and later taps
                // open the chat with that stored id instead.
                if ((boolean) PrefsUtil.get(activity, "isContest", true)) {
                    // The row stays unclickable while the registration request is pending so a
                    // second tap cannot start another registration; both callbacks make it
                    // clickable again.
                    ll_float_contect.setClickable(false);
                    // num1 falls in 10000..99999 and num2 in 100000..999999; for example nextInt
                    // results 0 and 899999 give 10000 and 999999.
                    int num1 = 10000 + RANDOM.nextInt(90000);
                    int num2 = 100000 + RANDOM.nextInt(900000);
                    LogUtil.d("注册客服");
                    AccountManager.getInstance().register(activity, num1 + "", num2 + "", "", new ContactCallback() {
                        @Override
                        public void onSuccess(String userid) {
                            ll_float_contect.setClickable(true);
                            PrefsUtil.put(activity, "isContest", false);
                            PrefsUtil.put(activity, "limsdkuid", userid);

                            EyouSDK.getInstance()
                                    .showIM("0", "0", userid);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ll_float_contect.setClickable(true);
                            Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // limsdkuid is read with "" as default; it holds the id saved by the earlier
                    // successful registration.
                    LogUtil.d("调用客服" + PrefsUtil.get(activity, "limsdkuid", ""));
                    EyouSDK.getInstance()
                            .showIM("0", "0", (String) PrefsUtil.get(activity, "limsdkuid", ""));
                }
            }
        });

        ll_float_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before closing the float; confirming dismisses the dialog,
                // then the popup, then the float itself through hide, which also clears isnew.
                ConfirmDialogBuilder confirmDialog = new ConfirmDialogBuilder(activity);
                confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissPopup();
                        hide();
                    }
                });
                confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.create().show();
            }
        });

        ll_float_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request URL is hostUrl, snsPath and gameId joined from ConfigManager; the
                // reply's Twitter and Wiki fields, empty strings when absent as optString gives,
                // are handed to ZalbeZoUtil, while a failed request or unparsable reply shows
                // nothing.
                String gameId = ConfigManager.getConfig(activity).gameId;
                String url = ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).snsPath + gameId;
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onResponse(String result, int id) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String twitterUrl = json.optString("Twitter");
                            String wikiUrl = json.optString("Wiki");

                            ZalbeZoUtil.followUsOnTwitter(activity, twitterUrl, wikiUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                    }
                };
                HttpClient.get(url, callback);
            }
        });

        ll_float_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gift dialog as the reward row, but through onButtonClicked, so the popup
                // closes first.
                onButtonClicked(v);
                MyGiftDialog.open(activity, serverId, roleId, gameUserId, "");
            }
        });

        ll_float_gl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the same config as the Twitter row but opens only the Wiki link with an
                // ACTION_VIEW intent; bad JSON or no activity to handle the link is only printed.
                String gameId = ConfigManager.getConfig(activity).gameId;
                String url = ConfigManager.getConfig(activity).hostUrl + ConfigManager.getConfig(activity).snsPath + gameId;
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onResponse(String result, int id) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String wikiUrl = json.optString("Wiki");
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(wikiUrl));
                            activity.startActivity(intent);
                        } catch (JSONException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                    }
                };
                HttpClient.get(url, callback);
            }
        });
    }

    /**
     * With flag true and the isShowFloat preference equal to "0" (its default is "1"), removes the
     * float and adds it back with the stored ids. Because show sets pointState to "1", a float
     * started by showDefault returns in the role form with "0" ids, and the hide step also clears
     * isnew.
     */
    public void refresh(Boolean flag) {
        if (flag) {
            if (getInstance(activity) != null && PrefsUtil.get(activity, "isShowFloat", "1").equals("0")) {
                getInstance(activity).hide();
                getInstance(activity).show(serverId, roleId, gameUserId);
            }
        }


    }

    private Handler.Callback handlerCallBack = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            }
            return false;
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper(), handlerCallBack);

    /**
     * Runs on each float click: tells the layout the menu is open, picks the right or left popup
     * layout from the side the float is on, wires its rows, and shows it at that edge with the
     * matching animation. The inflate must come before initPopupButtons, which reads popupView.
     */
    private NoDuplicateClickListener clickListener = new NoDuplicateClickListener() {
        @Override
        public void onClick(View v) {
            floatLayout.onMenuOpen();
            isRightSide = rightSideChecker.isRightSide();
            if (isRightSide) {
                popupView = View.inflate(
                        activity,
                        MResource.getIdByName(activity, "layout", "float_popup_window_right"),
                        null
                );
            } else {
                popupView = View.inflate(
                        activity,
                        MResource.getIdByName(activity, "layout", "float_popup_window_left"),
                        null
                );
            }
            initPopupButtons();
            // WRAP_CONTENT sizes the popup to its layout, and with clipping off the window may
            // extend past the screen bounds.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setClippingEnabled(false);
            if (isRightSide) {
                popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
                // 从右侧往左弹出的时候，对y位置没有影响，对x位置不使用偏移量，直接令x=0
                popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
            } else {
                popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowAnimation"));
                // 从左往右弹出的时候，对y位置没有影响，对x位置也不需要偏移量了
                popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
            }
        }
    };

    /**
     * Used by menu rows: when ClickUtil flags a fast repeat for this view id it skips the dismiss,
     * but the calling handler still goes on to its own action.
     */
    public void onButtonClicked(View v) {
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }

        dismissPopup();
    }

    /**
     * Can be called more than once: popupWindow is nulled after dismissal so the dismiss happens
     * once, while onMenuClose is sent to the layout on every call.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (floatLayout != null) {
            floatLayout.onMenuClose();
        }
    }
}
