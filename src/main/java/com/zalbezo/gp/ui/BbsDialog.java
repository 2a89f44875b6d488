/*
 * Shows a dialog hosting a WebView that opens a forum page for the current game, server, role and
 * user. Creating the object is enough to show it: the constructor stores the identifiers and calls
 * loadBbs. loadBbs builds the dialog, configures the WebView, packs the identifiers into JSON,
 * encrypts that through CryptoUtil and sends the URL-encoded result as the secret query parameter.
 * The page calls back through a JavaScript object registered as "android", either to close the
 * dialog or to record the next local midnight in preferences. The back key handler and the bridge
 * both close the dialog through dismiss.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.utils.CryptoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class BbsDialog {
    private Dialog dialog;
    private Activity activity;
    private WebView webView;
    private WebSettings webSettings;
    private String gameId;
    private String uid;
    private String roleId;
    private String serverId;
    /**
     * Passed through unchanged as the display_force field of the encrypted payload.
     */
    private String displayForce;


    /**
     * gameId must be read before loadBbs runs, because loadBbs puts it both in the payload and in
     * the URL path.
     */
    public BbsDialog(Activity activity, String serverId, String roleId, String uid, String displayForce, String name) {
        this.activity = activity;
        gameId = ConfigManager.getConfig(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.displayForce = displayForce;
        loadBbs();
    }


    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content is set. The WebView is looked up after setContentView has inflated the
     * layout. Each call creates a new Dialog and overwrites the field, so dismiss only reaches the
     * latest one.
     */
    public void loadBbs() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bbs"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back first walks the WebView history, on key release. Only when there is none
                // does the dialog close.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
                        // Returning true on both key down and key up consumes the key, so the
                        // dialog's own back handling does not also close it.
                        return true;
                    }
                    // With no history, the dialog is dismissed on key release. This branch still
                    // returns false, so the dialog's default back handling runs afterwards.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        LogUtil.d("postCountPayTask");
                        dismiss();
                    }
                }
                return false;
            }
        });
        dialog.show();
        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));

        // Below KitKat, image loading starts switched off and is turned on by onPageFinished once
        // the first page completes. From KitKat on, images load right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // From Lollipop on, compatibility mode lets a secure page load some insecure subresources.
        // Older versions keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        // The page can only call the bridge registered on the next line if JavaScript is enabled.
        webSettings.setJavaScriptEnabled(true);
        // 添加js监听 这样html就能调用客户端
        webView.addJavascriptInterface(new BbsJsBridge(), "android");
        webSettings.setBuiltInZoomControls(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error shows a short toast and then falls back to the default
                // handling. The dialog stays open.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On pre-KitKat devices, this switches image loading on after the first finished
                // page. On later versions the flag is already true, so the check does nothing.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前的webview中跳转到新的url
                view.loadUrl(url);
                // Returning true cancels the original navigation after the URL has been reloaded
                // in this same view, so no link leaves the dialog.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        // The payload always carries ctype and OS as "1" and an empty Ctext. Only the server,
        // role, user, game and display_force values vary.
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", gameId);
        map.put("serverid", serverId);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("ctype", "1");
        map.put("Ctext", "");
        map.put("OS", "1");//安卓1
        map.put("display_force", displayForce);
        JSONObject textObject = new JSONObject(map);
        // encrypt never throws. On failure it returns an empty string, and the URL is still built
        // and loaded with that.
        String aes = encrypt(textObject.toString()).trim();
        LogUtil.d("aes" + aes);
        // The ciphertext is URL-encoded so that any reserved characters in it stay intact as the
        // value of secret. gameId appears both in the path and inside the payload.
        String url = "https://portal.example/index.php/home/g" + gameId + "/bbs?secret=" + URLEncoder.encode(aes);
        LogUtil.d(url);

        // A fixed desktop browser user agent replaces the WebView default before the first load.
        String UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36";
        webView.getSettings().setUserAgentString(UA);
        webView.loadUrl(url);
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * Creates a new CryptoUtil on each call and returns the trimmed ciphertext. On any exception
     * it prints the stack trace and returns the initial empty string.
     */
    private String encrypt(String text) {
        String encr = "";
        try {
            CryptoUtil util = new CryptoUtil();
            encr = util.encrypt(text).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encr;
    }

    final class BbsJsBridge {
        @JavascriptInterface
        public void closeJs() {
            dismiss();
            LogUtil.d("BbsDialog Close");
        }

        @JavascriptInterface
        public void androidDayClose() {
            // Finds the next local midnight: the lenient Calendar rolls HOUR_OF_DAY 24 into 00:00
            // of the following day. For example, at 15:20:40.250 the result is 00:00:00.250 of the
            // next day, because milliseconds are not cleared.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 24);// 24小时
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long dayClosetime = cal.getTimeInMillis();
            // Stored as a long under dayClosetime. This class only writes the value.
            PrefsUtil.put(activity, "dayClosetime", dayClosetime);
            LogUtil.d("BbsDialog androidDayClose");
        }
    }

}
