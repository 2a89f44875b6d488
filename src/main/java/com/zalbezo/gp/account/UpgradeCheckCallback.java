/*
 * Parses the reply to AccountManager.checkUpdate. The UI flags isLoginBtn, isShowFloat,
 * isShowContact and isShowBBS are stored in preferences from every JSON reply, whatever its
 * Status. Only Status "1" together with switch "1" shows an update dialog; its message is uprDesc,
 * and its positive button opens urlBuildid through StoreLinkClickListener. The listener gets
 * onUpdateAvailable once the dialog is shown and onNoUpdate in every other parsed case.
 */
package com.zalbezo.gp.account;

import android.content.Context;
import android.content.DialogInterface;

import com.zalbezo.gp.listener.UpgradeListener;
import com.zalbezo.gp.ui.DialogBuilder;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class UpgradeCheckCallback implements HttpCallback {
    final Context context;
    final UpgradeListener listener;

    /**
     * The AccountManager argument is not kept. context is package-visible so that
     * StoreLinkClickListener can start activities with it.
     */
    UpgradeCheckCallback(AccountManager accountManager, Context context, UpgradeListener upgradeListener) {
        this.context = context;
        this.listener = upgradeListener;
    }

    @Override
    public void onResponse(String response, int id) {
        JSONObject json;
        try {
            json = new JSONObject(response);
            String status = json.optString("Status");
            String uprDesc = json.optString("uprDesc");
            String urlBuildid = json.optString("urlBuildid");
            String switchFlag = json.optString("switch");
            String isUpdate = json.optString("isUpdate");

            String isShowFloat = json.optString("isShowFloat");
            String isShowContact = json.optString("isShowContact");
            String isLoginBtn = json.optString("isLoginBtn");
            String isShowBBS = json.optString("isShowBBS");
            PrefsUtil.put(context, "isLoginBtn", isLoginBtn);
            PrefsUtil.put(context, "isShowFloat", isShowFloat);
            PrefsUtil.put(context, "isShowContact", isShowContact);
            PrefsUtil.put(context, "isShowBBS", isShowBBS);

            if (status.equals("1")) {
                if (switchFlag.equals("1")) {
                    DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
                    builder.setMessage(uprDesc);

                    builder.setPositiveButton(new StoreLinkClickListener(this, urlBuildid));
                    // Optional update: allow the dialog to be dismissed
                    if (isUpdate.equals("0")) {
                        builder.setNegativeButton(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });
                    }

                    builder.create().show();
                    // Called right after the dialog is shown, not after the user picks a button.
                    listener.onUpdateAvailable();
                } else {
                    listener.onNoUpdate();
                }

            } else {
                listener.onNoUpdate();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("response" + response);
    }

    @Override
    public void onFailure(Call call, Exception e, int id) {
        // A network failure is only logged; neither listener method is called.
        LogUtil.d("UpGradeGame error" + e);
    }


}
