/*
 * Runs the game's pay call end to end: the purchase notice dialog, its agree button, the Google
 * order request on the test server, and then the billing answer seen through EyouSDK.payStatus and
 * the BasePlatform log. pay() checks that the order carries the sku, user, amount and game order
 * id from PAY, then returns payStatus.
 */
package com.garretor;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.garretor.server.SdkServer;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.ui.PurchaseAttentionDialog;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends SdkTestBase {
    static final String PAY = "{\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleUid\":\"r1\",\"roleName\":\"Ann\","
            + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productNum\":\"1\",\"exchange\":\"60\",\"payInfo\":\"60 gems\","
            + "\"payMoney\":\"0.99\",\"orderId\":\"cp7\",\"payUrl\":\"\",\"level\":\"3\",\"vipLevel\":\"0\",\"shortAccount\":\"\"}";

    /** The game's pay: the purchase notice, agree, the Google order on the server; what the billing answered. */
    private boolean pay() throws Exception {
        platform.showPayPage(new JSONObject(PAY));
        settle();
        Dialog notice = dialog();
        click(notice, "ey_agree_btn");
        assertFalse(notice.isShowing());
        List<SdkServer.Request> requests = server.getRequests();
        // The order must be the last request the server received once agreeing has settled.
        SdkServer.Request order = requests.get(requests.size() - 1);
        assertEquals("/s1/v2/payment/google_order.php", order.path);
        assertEquals("gem_60", order.fields.get("sku"));
        assertEquals("100001", order.fields.get("user_id"));
        assertEquals("0.99", order.fields.get("amount"));
        assertEquals("cp7", order.fields.get("cp_order_id"));
        // Read after click has settled, so the billing answer posted to the main looper has
        // already arrived.
        return EyouSDK.payStatus;
    }

    private boolean printed(String message) {
        // Matches whole messages exactly under the BasePlatform tag; within one test the log keeps
        // earlier messages, so the second pay() is checked only for the success message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasePlatform")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payOrdersOnServerThenBillingLeavesUnpaidUnlessPaid() throws Exception {
        platform.initSDK(new JSONObject());
        platform.showLogin(new JSONObject());
        settle();
        assertFalse(pay());
        assertTrue(printed("googlepay faile"));
        assertFalse(printed("googlepay success"));
        // Billing answers unpaid until this call; afterwards each launch answers paid with one
        // purchase.
        BillingClient.setPaidForTest(true);
        assertTrue(pay());
        assertTrue(printed("googlepay success"));
    }

    @Test
    public void agreeWithoutPayParamClosesAndOrdersNothing() throws Exception {
        // With a null pay parameter, agreeing must still close the notice and record gopay as "1",
        // but no google_order request may be sent.
        new PurchaseAttentionDialog(activity, null);
        Dialog notice = dialog();
        click(notice, "ey_agree_btn");
        assertFalse(notice.isShowing());
        assertEquals("1", PrefsUtil.get(activity, "gopay", ""));
        for (SdkServer.Request request : server.getRequests()) {
            assertFalse(request.path.contains("google_order"));
        }
    }
}
