package com.zalbezo.gp.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.utils.L;

class StoreLinkClickListener implements DialogInterface.OnClickListener {
    final UpgradeCheckCallback callback;
    final String url;

    StoreLinkClickListener(UpgradeCheckCallback upgradeCheckCallback, String url) {
        this.callback = upgradeCheckCallback;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (url.startsWith("http://") || url.startsWith("https://")) {

            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);

            callback.context.startActivity(it);

        } else {
            // Open in the Play Store app, falling back to the web page
            Uri uri = Uri.parse("market://details?id=" + url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);

            // Restricting the intent to the Play Store package makes the launch throw when that
            // app is absent, instead of resolving elsewhere, and that throw is what reaches the
            // web fallback.
            it.setPackage("com.android.vending");
            try {
                callback.context.startActivity(it);
            } catch (Exception e) {
                L.w(e.getMessage(), e);
                callback.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
            }
        }
    }
}
