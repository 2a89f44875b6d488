package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.gp.utils.CryptoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The shared web page dialog (account service page, customer-service chat, more payment). The
 * fields go to the page as JSON, encrypted, in the URL-encoded "secret" parameter.
 */
public class WebPageDialog {
    private final Dialog dialog;
    private final WebView webView;

    private WebPageDialog(Activity activity, String url, final Runnable onClose) {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_web_page"));
        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        webView.getSettings().setJavaScriptEnabled(true);
        // 添加js监听 这样html就能调用客户端
        webView.addJavascriptInterface(new JsBridge(), "android");
        // Links open in this WebView.
        webView.setWebViewClient(new WebViewClient());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Back walks the page history; with none left it closes the dialog.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP)
                    return false;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.dismiss();
                }
                return true;
            }
        });
        if (onClose != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onClose.run();
                }
            });
        }
        dialog.show();
        LogUtil.d(url);
        webView.loadUrl(url);
    }

    /**
     * onClose runs when the dialog closes; it may be null.
     */
    public static void open(Activity activity, String address, Map<String, String> fields, Runnable onClose) {
        String secret = "";
        try {
            secret = new CryptoUtil().encrypt(new JSONObject(fields).toString()).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new WebPageDialog(activity, address + "?secret=" + URLEncoder.encode(secret), onClose);
    }

    final class JsBridge {
        /**
         * Runs on a WebView thread; Dialog.dismiss hands itself to the dialog's thread.
         */
        @JavascriptInterface
        public void closeJs() {
            dialog.dismiss();
        }
    }
}
