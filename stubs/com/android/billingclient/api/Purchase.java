// Stand-in for Google Play Billing's Purchase: a paid in-app product.
package com.android.billingclient.api;

public class Purchase {

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
