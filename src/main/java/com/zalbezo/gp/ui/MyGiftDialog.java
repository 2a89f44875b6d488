/*
 * Shows a dialog with a WebView that opens a gift page for the current game, server, role and
 * user. The constructor stores the identifiers and calls loadGift; the static open method only
 * wraps the constructor. loadGift configures the WebView, encrypts a JSON payload with CryptoUtil
 * and loads the page with the URL-encoded ciphertext as the secret parameter. The page can close
 * the dialog through a JavaScript object registered as "android". Back first steps through the
 * page history, and closes the dialog only when there is none.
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

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MyGiftDialog {
    private Dialog dialog;
    private Activity activity;
    private WebView webView;
    private WebSettings webSettings;
    private String gameId;
    private String uid;
    private String roleId;
    private String serverId;
    private String ctext;


    /**
     * gameId comes from ConfigManager before loadGift runs, because the payload includes it.
     * Constructing the object shows the dialog.
     */
    public MyGiftDialog(Activity activity, String serverId, String roleId, String uid, String ctext) {
        this.activity = activity;
        gameId = ConfigManager.getConfig(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ctext = ctext;
        loadGift();
    }

    /**
     * requestWindowFeature must run before setContentView, because Android refuses feature
     * requests once content is set. The WebView is found only after the layout has been inflated
     * into the dialog. Each call builds a new Dialog and replaces the field.
     */
    public void loadGift() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_mygift"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // Back first walks the WebView history, on key release. Only when there is none
                    // does the dialog close.
                    if (webView != null && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
                        // Consuming both key down and key up keeps the dialog's default back
                        // handling from closing it while the page can still go back.
                        return true;
                    }
                    // With no page history, release dismisses the dialog. false is still returned,
                    // so the dialog's own back handling runs too.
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
        // Before KitKat, images stay off until onPageFinished enables them after the first page
        // completes. On later versions they load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        // Enabling JavaScript is what lets the page reach the bridge added next.
        webSettings.setJavaScriptEnabled(true);
        // 添加js监听 这样html就能调用客户端
        webView.addJavascriptInterface(new GiftJsBridge(), "android");
        webSettings.setBuiltInZoomControls(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Pins text zoom at 100 percent for this page.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Each load error shows a short toast, then defers to the default handling. The
                // dialog is not closed.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This only has an effect on pre-KitKat devices, where image loading started off.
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
                // Returning true cancels the WebView's own navigation after the URL has been
                // loaded in this view, so links stay inside the dialog.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        // ctype and OS are always "1" and Ctext is always sent empty, whatever was passed as
        // ctext.
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", gameId);
        map.put("serverid", serverId);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("ctype", "1");
        map.put("Ctext", "");
        map.put("OS", "1");//安卓1
        JSONObject textObject = new JSONObject(map);
        LogUtil.d("secret:" + textObject.toString());
        // The payload is encrypted once here only for logging and again for the URL. Trimming the
        // JSON first changes nothing, because JSONObject output has no surrounding whitespace.
        LogUtil.d("secret:" + encrypt(textObject.toString().trim()));
        // gameId travels only inside the encrypted payload here, not in the path. If encryption
        // fails, the page is loaded with an empty secret.
        String url = "https://booking.example/home/index/active?secret=" + URLEncoder.encode(encrypt(textObject.toString()).trim());
        LogUtil.d(url);

        // A fixed desktop browser user agent replaces the WebView default before loading.
        String UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36";
        webView.getSettings().setUserAgentString(UA);
        webView.loadUrl(url);
    }


    /**
     * The new instance is not kept, because constructing it already shows the dialog. Callers that
     * need dismiss must use the constructor instead.
     */
    public static void open(Activity activity, String serverId, String roleId, String uid, String ctext) {
        new MyGiftDialog(activity, serverId, roleId, uid, ctext);
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Makes a new CryptoUtil per call and returns the trimmed ciphertext. On any exception it
     * prints the trace and returns an empty string instead of throwing.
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


    /**
     * The page sees this object as window.android, and can only close the dialog through it.
     * WebView calls it on a background thread.
     */
    final class GiftJsBridge {
        @JavascriptInterface
        public void closeJs() {
            dismiss();
        }
    }


}
