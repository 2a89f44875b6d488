/*
 * Drives the platform's web pages and store links under Robolectric and checks what each one loads
 * or starts. A page dialog is taken as the latest dialog, and its WebView is found by the
 * web_molpay id. The URL the WebView last loaded is read from its shadow. secret() undoes the
 * encryption on that URL with the config's AES key so the test can read the fields the SDK sent,
 * and js() calls the page's JavaScript bridge by reflection, as the page would. Most tests log in
 * first, so the fields carry the signed-in user id, which the tests expect to be 100001.
 */
package com.garretor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fenrelia.union.XQSDKPlatform;
import com.garretor.server.SdkServer;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends SdkTestBase {
    /**
     * Carries each id under two spellings of key, so a page call gets 1 and r1 whichever spelling
     * it reads; ctext is checked only on the more-pay page.
     */
    static final String ROLE = "{\"serverId\":\"1\",\"roleUid\":\"r1\",\"Serverid\":\"1\",\"Roleid\":\"r1\",\"ctext\":\"c1\"}";

    static ConfigManager config() {
        return ConfigManager.getConfig(RuntimeEnvironment.getApplication());
    }

    static WebView web(Dialog d) {
        // The id is looked up by name in the dialog's own context, the same way the SDK's layouts
        // are addressed.
        return d.findViewById(MResource.getIdByName(d.getContext(), "id", "web_molpay"));
    }

    static String loaded(Dialog d) {
        return shadowOf(web(d)).getLastLoadedUrl();
    }

    /** The page's fields: the URL's secret, decrypted as the page's server does. */
    static JSONObject secret(Dialog d) throws Exception {
        String url = loaded(d);
        // Everything after "?secret=" (8 characters, hence the +8) is URL-decoded and then
        // Base64-decoded; the first 16 bytes are the IV and the rest is ciphertext.
        byte[] all = Base64.getDecoder().decode(URLDecoder.decode(url.substring(url.indexOf("?secret=") + 8), "UTF-8"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the config's aesKey string as UTF-8 bytes, so AES only accepts it if it is
        // 16, 24 or 32 bytes long.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(config().aesKey.getBytes("UTF-8"), "AES"), new IvParameterSpec(all, 0, 16));
        // Decrypts from offset 16 to the end; for example, a 48-byte blob gives 32 bytes of
        // ciphertext, which hold the page's JSON fields.
        return new JSONObject(new String(c.doFinal(all, 16, all.length - 16), "UTF-8"));
    }

    /** The page calls the JS bridge "android". */
    static void js(Dialog d, String name) throws Exception {
        // Gets the object the SDK registered under the name android; methods are found by name
        // with no parameters, so only no-argument bridge methods can be called this way.
        Object bridge = shadowOf(web(d)).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(name);
        // Needed when the bridge's class is not public, because invoke would otherwise refuse its
        // public method from this package.
        m.setAccessible(true);
        m.invoke(bridge);
    }

    void login() throws Exception {
        // initSDK comes before showLogin, and settle runs the posted work so the login against the
        // test server is done before the test goes on.
        platform.initSDK(new JSONObject());
        platform.showLogin(new JSONObject());
        settle();
    }

    void call(String method) throws Exception {
        // Calls the XQSDKPlatform method of that name that takes one JSONObject, passing a fresh
        // copy of ROLE so no call sees fields another call added.
        XQSDKPlatform.class.getMethod(method, JSONObject.class).invoke(platform, new JSONObject(ROLE));
        settle();
    }

    @Test
    public void customerServiceOpensChatPageWithImToken() throws Exception {
        login();
        platform.showCustomerService(new JSONObject());
        settle();
        List<SdkServer.Request> requests = server.getRequests();
        // The token request must be the last one the server received, so opening the chat makes no
        // further request after it.
        SdkServer.Request token = requests.get(requests.size() - 1);
        assertEquals("/" + SdkServer.IM_TOKEN_PATH, token.path);
        assertEquals("100001", token.fields.get("userid"));
        assertTrue(loaded(dialog()).startsWith(config().chatPageUrl + "?secret="));
        JSONObject fields = secret(dialog());
        assertEquals("100001", fields.getString("uid"));
        // The decrypted fields carry the signed-in uid together with a non-empty IM token.
        assertFalse(fields.getString("token").isEmpty());
    }

    @Test
    public void fiveStarOpensStoreAppElseStoreWebPage() throws Exception {
        platform.showFiveStart(new JSONObject());
        settle();
        // Activity checking is still off, so the market intent counts as started even though no
        // store app is installed.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garretor", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // no store app, a browser only
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=com.garretor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // The browser is registered only for ACTION_VIEW on the store web page, so only that
        // fallback intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        platform.showFiveStart(new JSONObject());
        settle();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPagesLoadTheirAddressWithSecretAndCloseFromPage() throws Exception {
        login();
        // Each row holds a page call and the start its loaded URL must have; the BBS address
        // carries the game id from the config.
        String[][] pages = {{"showFaceBookGift", "https://booking.example/home/index/active?secret="},
                {"showRate", "https://booking.example/home/index/active?secret="},
                {"showKRGift", "https://portal.example/activity/index.html?secret="},
                {"showBBS", "https://portal.example/index.php/home/g" + config().gameId + "/bbs?secret="}};
        for (String[] page : pages) {
            call(page[0]);
            Dialog d = dialog();
            assertTrue(page[0], loaded(d).startsWith(page[1]));
            JSONObject fields = secret(d);
            assertEquals("1", fields.getString("serverid"));
            assertEquals("r1", fields.getString("roleid"));
            assertEquals("100001", fields.getString("uid"));
            // On the BBS page, androidDayClose stores a time under dayClosetime but leaves the
            // dialog open.
            if (page[0].equals("showBBS")) {
                js(d, "androidDayClose");
                // Next local midnight in epoch milliseconds; the stored time must fall at that
                // midnight or up to 999 ms after it, never before it.
                long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                long kept = (Long) PrefsUtil.get(activity, "dayClosetime", 0L);
                assertTrue(kept - midnight >= 0 && kept - midnight < 1000);
                assertTrue(d.isShowing());
            }
            // closeJs must dismiss the dialog once settle has run the posted work.
            js(d, "closeJs");
            settle();
            assertFalse(page[0], d.isShowing());
        }
    }

    @Test
    public void snsOpensTheGamesTwitterPage() throws Exception {
        // Of the three links the server hands out, only the second, the Twitter address, is
        // expected to be opened.
        server.setSnsLinks("https://wiki.example/game", "https://twitter.com/game", "");
        platform.showSNS(new JSONObject());
        settle();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/game", twitter.getDataString());
    }

    @Test
    public void morePayPageClosingTellsListener() throws Exception {
        // A one-element array, so the lambda can set the flag.
        boolean[] closed = {false};
        EyouSDK.getInstance().setOnMorePayListener(() -> closed[0] = true);
        call("showMorePayPage");
        Dialog d = dialog();
        assertTrue(loaded(d).startsWith(config().morePayUrl + "?secret="));
        JSONObject fields = secret(d);
        assertEquals("1", fields.getString("serverid"));
        assertEquals("r1", fields.getString("roleid"));
        assertEquals("c1", fields.getString("ctext"));
        // The listener must not fire when the page opens, only once it closes.
        assertFalse(closed[0]);
        js(d, "closeJs");
        settle();
        assertFalse(d.isShowing());
        assertTrue(closed[0]);
    }

    @Test
    public void backWalksPageHistoryThenCloses() throws Exception {
        // Runs the same back-key check over four page calls, each in its own dialog.
        for (String page : new String[]{"showMorePayPage", "showFaceBookGift", "showKRGift", "showBBS"}) {
            call(page);
            Dialog d = dialog();
            // the page was followed by a second one
            shadowOf(web(d)).pushEntryToHistory(loaded(d));
            shadowOf(web(d)).pushEntryToHistory("https://portal.example/next");
            // The first back press steps back in the WebView's history instead of closing the
            // dialog, leaving nothing further to go back to.
            back(d);
            assertTrue(page + " stays", d.isShowing());
            assertFalse(web(d).canGoBack());
            // With no history left, the back press dismisses the dialog.
            back(d);
            assertFalse(page + " closes", d.isShowing());
        }
    }

    static void back(Dialog d) {
        // Sends key-down and then key-up, as a real press does, so the check holds whichever event
        // the dialog acts on.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
