/*
 * Holds the start-up and tear-down that every SDK test runs, plus small helpers that reach the
 * SDK's dialogs and resources by name. startGame clears the static fields of the SDK and library
 * classes first, then lets GameStart start the test server and the platform, so a test sees no
 * state left by an earlier one. stopServer shuts the server down after each test. The helpers find
 * views through MResource ids within the latest dialog Robolectric has recorded.
 */
package com.garretor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.KYPlatform;
import com.fenrelia.union.XQSDKPlatform;
import com.garretor.example.GameActivity;
import com.garretor.example.GameStart;
import com.garretor.server.SdkServer;
import com.zalbezo.gp.EyouPermission;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.PayManager;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.floats.FloatWindowManager;
import com.zalbezo.gp.line.LineLoginManager;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each test starts as the game does (GameStart): a fresh stand-in server, the SDK's singletons
 * cleared, the game's Activity and the real XQSDKPlatform after onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected XQSDKPlatform platform;
    protected GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // Cleared before GameStart runs, so the new server and platform start from empty statics
        // instead of what the previous test left behind.
        clear(ConfigManager.class, AccountManager.class, EyouSDK.class, EyouPermission.class, PayManager.class,
                FloatWindowManager.class, LineLoginManager.class, ClickUtil.class, KYPlatform.class,
                com.twitter.sdk.android.core.TwitterCore.class, com.twitter.sdk.android.Twitter.class,
                com.android.billingclient.api.BillingClient.class);
        server = GameStart.startServer();
        platform = GameStart.startPlatform();
        activity = GameStart.activity;
    }

    /** Sets the classes' static fields back to their defaults, as in a new process. */
    protected static void clear(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics such as constants keep their values; only non-final statics are
                // reset.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Booleans get false, longs get 0L, every other primitive gets the Integer 0,
                    // and reference fields get null; the Integer 0 fits int fields, while short,
                    // byte, char, float and double fields would make set throw
                    // IllegalArgumentException.
                    f.set(null, f.getType().isPrimitive() ? (f.getType() == boolean.class ? (Object) false
                            : f.getType() == long.class ? (Object) 0L : (Object) 0) : null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void settle() throws Exception {
        GameStart.settle();
    }

    /** The last callback that reached the game with this code, or null. */
    protected String callback(int code) {
        String found = null;
        for (String json : GameStart.callbacks) {
            // Scans every callback and keeps the last match; the comma after the code stops 551
            // from matching 5510.
            if (json.contains("\"code\":" + code + ",")) {
                found = json;
            }
        }
        return found;
    }

    protected int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    protected String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    protected Dialog dialog() {
        // This may be a dialog that is already dismissed, so tests check isShowing themselves.
        return ShadowDialog.getLatestDialog();
    }

    protected <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    protected String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /** A person's tap, slower than ClickUtil's repeat window. */
    protected void click(Dialog dialog, String name) throws Exception {
        // ClickUtil's statics are reset first so the tap is never taken as a repeat of an earlier
        // one; settle then runs what the click posted.
        clear(ClickUtil.class);
        view(dialog, name).performClick();
        settle();
    }
}
