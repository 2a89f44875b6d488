/*
 * Runs a Google Play purchase in two stages. submitGoogleOrder first records the order on the SDK
 * server, and only a reply with status "1" and a non-empty order_id moves on to billing. buy then
 * connects a fresh BillingClient, looks up the sku as an in-app product and launches the purchase
 * flow with the server's order id attached. A purchase that the billing library reports as OK
 * reaches both the call's PayCallback and the game's Google-pay listener. A refused order, a
 * failed server call, setup, sku lookup or purchase reaches only that listener, through payFailed.
 */
package com.zalbezo.gp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.listener.GoogleOrderListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.PayCallback;
import com.zalbezo.gp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Google 支付: places the order on the SDK server, then buys the sku through Google Play Billing.
 */
public class PayManager {
    /**
     * One shared manager. It keeps no per-purchase state; each purchase carries its data in its
     * own callbacks.
     */
    private static PayManager instance;

    public static PayManager getInstance(Activity activity) {
        // 双重锁定的原理(double-checked locking principle)
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    // Made once, under the lock, on the first call.
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void pay(final Activity activity, String serverId, String roleId, String uid, String product, String amount, String cpOrderId, final String sku, String ctext, final PayCallback callback) {
        // Currency follows the device locale: zh_TW gives "TWD" and en_US gives "USD". The amount
        // is sent exactly as given.
        String currency = EyouSDK.getInstance().isTWDCurrency(activity) ? "TWD" : "USD";
        AccountManager.getInstance().submitGoogleOrder(activity, ConfigManager.getConfig(activity).gameId, serverId, roleId, uid, product, amount, cpOrderId, sku, currency, ctext, new GoogleOrderListener() {
            @Override
            public void onSuccess(String response) {
                String orderId = "";
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status "1" counts as accepted. Any other status, a missing order_id or
                    // a reply that is not JSON leaves orderId as "" and ends in payFailed.
                    if ("1".equals(json.optString("status"))) {
                        orderId = json.optString("order_id");
                    }
                } catch (JSONException e) {
                    // A parse error is logged and falls through to the empty-id check below.
                    e.printStackTrace();
                }
                if (orderId.isEmpty()) {
                    LogUtil.d("google order refused: " + response);
                    payFailed();
                    return;
                }
                // Billing starts only once the server's order id is known, so every Play purchase
                // made here carries one.
                buy(activity, sku, orderId, callback);
            }

            @Override
            public void onFaile() {
                payFailed();
            }
        });
    }

    private void buy(final Activity activity, final String sku, final String orderId, final PayCallback callback) {
        // A new client is made for each purchase, and its listener receives the outcome of the
        // flow launched below.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Success needs OK and at least one purchase. A user cancel, or any other code,
                // goes to payFailed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                    // The call's own callback is told first, then the game's listener if one is
                    // set.
                    callback.onPaySuccess();
                    OnGooglePayListener listener = EyouSDK.getInstance().getOnGooglePayListener();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    LogUtil.d("google pay: " + billingResult.getResponseCode());
                    payFailed();
                }
            }
        }).enablePendingPurchases().build();
        // Everything else waits for the connection: the sku query runs only inside this setup
        // callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payFailed();
                    return;
                }
                // Asks about just this one sku, as a one-time in-app product.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // An unknown sku comes back as OK with an empty list, and that counts as a
                        // failure here too.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            payFailed();
                            return;
                        }
                        // The order id goes with the purchase, so the server can match them.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).setObfuscatedAccountId(orderId).build();
                        // The purchase's outcome arrives later in onPurchasesUpdated above.
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged, and the game hears nothing from this path.
                LogUtil.d("google billing disconnected");
            }
        });
    }

    /**
     * The game may pay without having set a google-pay listener.
     */
    private void payFailed() {
        // Reads the listener at the moment of failure, so it reaches whichever listener is set
        // then.
        OnGooglePayListener listener = EyouSDK.getInstance().getOnGooglePayListener();
        if (listener != null) {
            listener.onFaile();
        }
    }
}
