/*
 * Checks the floating button and its menu, both of which are views in the activity's window
 * manager, found there by type or by the menu's close button. touch sends a down, move and up
 * sequence to the float; a tap with no travel opens the menu, while a drag does not. tap resets
 * ClickUtil through clear, clicks a menu button and settles. The tests cover the flags from
 * enterGameServer and fetchActiveInfo, showing and hiding the float, which side the menu opens on,
 * the page each button opens, and the bind button shown only to a guest.
 */
package com.garretor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.floats.FloatWindowManager;
import com.zalbezo.gp.listener.ContactCallback;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.garretor.PagesTest.loaded;
import static com.garretor.PagesTest.secret;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatTest extends SdkTestBase {

    /** The views in the activity's window manager: the float and the open menu. */
    private java.util.List<View> windows() {
        // Shadow extraction returns the views Robolectric recorded as added to the activity's
        // window manager.
        return Shadow.<ShadowWindowManagerImpl>extract(activity.getSystemService(Context.WINDOW_SERVICE)).getViews();
    }

    private FloatLayout floatLayout() {
        for (View v : windows()) {
            if (v instanceof FloatLayout) {
                return (FloatLayout) v;
            }
        }
        return null;
    }

    private View menu() {
        for (View v : windows()) {
            // The menu is recognised by its close button, ll_float_main_btn, wherever it sits
            // among the window views.
            if (v.findViewById(id("ll_float_main_btn")) != null) {
                return v;
            }
        }
        return null;
    }

    /** A finger on the float: down at the first x, moved to the second, up at the third. */
    private void touch(float down, float move, float up) {
        float[] xs = {down, move, up};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        FloatLayout f = floatLayout();
        // Each event is made at time 0 with y 0 and meta state 0; only the action and x change.
        for (int i = 0; i < 3; i++) {
            f.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 0, 0));
        }
    }

    private void tap(String button) throws Exception {
        clear(ClickUtil.class);
        menu().findViewById(id(button)).performClick();
        settle();
    }

    private int shown(String button) {
        return menu().findViewById(id(button)).getVisibility();
    }

    private void login() throws Exception {
        platform.initSDK(new JSONObject());
        platform.showLogin(new JSONObject());
        settle();
    }

    @Test
    public void enterGameServerAnswers552AndShowsFloatForThatRole() throws Exception {
        login();
        server.setFlag("fbflag", "1");
        server.setFlag("paymentflag", "1");
        platform.sendData(new JSONObject("{\"type\":\"enterGameServer\",\"serverId\":\"s1\",\"roleId\":\"r1\"}"));
        settle();
        JSONObject flags = new JSONObject(callback(552));
        // With fbflag and paymentflag set to "1", the 552 answer carries facebook "true" and
        // payshow "1".
        assertEquals("true", flags.getString("facebook"));
        assertEquals("1", flags.getString("payshow"));
        touch(0, 0, 0);
        tap("ll_float_account");
        // The account page is the service page URL with a secret parameter; as PagesTest.secret
        // reads it, that secret carries the server, role and user ids from enterGameServer.
        assertTrue(loaded(dialog()).startsWith(ConfigManager.getConfig(activity).servicePageUrl + "?secret="));
        JSONObject page = secret(dialog());
        assertEquals("s1", page.getString("serverid"));
        assertEquals("r1", page.getString("roleid"));
        assertEquals("100001", page.getString("uid"));
    }

    @Test
    public void activeFlagsAreKeptAndRead() throws Exception {
        AccountManager accounts = AccountManager.getInstance();
        ConfigManager config = ConfigManager.getConfig(activity);
        accounts.fetchActiveInfo(activity, config.gameId, config.gameSecret, "s1", "r1", "100001", null);
        settle();
        // With no flags set on the server, all four checks are false; after the four flags are set
        // to "1" and fetched again, all four are true.
        assertFalse(accounts.isSocialShared(activity) || accounts.isFbEnabled(activity)
                || accounts.isPaymentEnabled(activity) || accounts.isRateEnabled(activity));
        for (String flag : new String[]{"Like", "fbflag", "paymentflag", "rateflag"}) {
            server.setFlag(flag, "1");
        }
        accounts.fetchActiveInfo(activity, config.gameId, config.gameSecret, "s1", "r1", "100001", null);
        settle();
        assertTrue(accounts.isSocialShared(activity) && accounts.isFbEnabled(activity)
                && accounts.isPaymentEnabled(activity) && accounts.isRateEnabled(activity));
    }

    @Test
    public void floatShowsHidesAndOpensMenuAwayFromEdge() throws Exception {
        FloatWindowManager floats = FloatWindowManager.getInstance(activity);
        floats.show("s1", "r1", "u1");
        FloatLayout first = floatLayout();
        floats.show("s1", "r1", "u1");
        floats.refresh(true);
        // A second show and a refresh keep the same float view; with isShowFloat at "0", refresh
        // replaces it with a new one.
        assertSame(first, floatLayout());
        PrefsUtil.put(activity, "isShowFloat", "0");
        floats.refresh(true);
        assertNotSame(first, floatLayout());
        assertNotNull(floatLayout());
        touch(0, 0, 0);
        View close = menu().findViewById(id("ll_float_main_btn"));
        // A tap at x 0 opens the menu with the close button first in its row, and tapping the
        // close button removes the menu; a drag from 0 to 300 opens nothing, and a tap at 300 puts
        // the close button last.
        assertEquals(0, ((ViewGroup) close.getParent()).indexOfChild(close));
        tap("ll_float_main_btn");
        assertNull(menu());
        touch(0, 300, 300);
        assertNull(menu());
        touch(300, 300, 300);
        close = menu().findViewById(id("ll_float_main_btn"));
        ViewGroup row = (ViewGroup) close.getParent();
        assertEquals(row.getChildCount() - 1, row.indexOfChild(close));
        floats.hide();
        assertNull(floatLayout());
        floats.showDefault();
        assertNotNull(floatLayout());
    }

    private long registers() {
        // Counts requests to the configured register path, so repeated contact taps can be shown
        // to register only once.
        return server.getRequests().stream().filter(r -> r.path.endsWith(ConfigManager.getConfig(activity).registerPath)).count();
    }

    @Test
    public void menuButtonsOpenTheirPages() throws Exception {
        server.setSnsLinks("https://wiki.example/game", "https://twitter.com/game", "");
        FloatWindowManager.getInstance(activity).showDefault();
        String chat = ConfigManager.getConfig(activity).chatPageUrl + "?secret=";
        for (int i = 0; i < 2; i++) {
            touch(0, 0, 0);
            // After showDefault the account button is hidden.
            assertEquals(View.GONE, shown("ll_float_account"));
            tap("ll_float_contect");
            // The contact button registers once: over two passes the register count stays 1,
            // isContest is false, and the chat page's secret carries the kept limsdkuid.
            assertEquals(1, registers());
            assertFalse((Boolean) PrefsUtil.get(activity, "isContest", true));
            assertTrue(loaded(dialog()).startsWith(chat));
            assertEquals(PrefsUtil.get(activity, "limsdkuid", ""), secret(dialog()).getString("uid"));
        }
        touch(0, 0, 0);
        tap("ll_float_rate");
        // The rate and reward buttons both open the same active page with a secret.
        assertTrue(loaded(dialog()).startsWith("https://booking.example/home/index/active?secret="));
        touch(0, 0, 0);
        tap("ll_float_reward");
        assertTrue(loaded(dialog()).startsWith("https://booking.example/home/index/active?secret="));
        tap("ll_float_gg");
        assertTrue(loaded(dialog()).contains("/bbs?secret="));
        tap("ll_float_twitter");
        // The twitter and wiki buttons open the links set on the server in a started activity.
        assertEquals("https://twitter.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("ll_float_gl");
        assertEquals("https://wiki.example/game", shadowOf(activity).getNextStartedActivity().getDataString());
        // no links and nothing to open them: the taps do nothing
        server.setSnsLinks("", "", "");
        // With checkActivities(true), an intent that nothing resolves throws on start; here the
        // taps start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap("ll_float_twitter");
        tap("ll_float_gl");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);
        tap("ll_float_main_btn");
        assertNull(menu());
        touch(0, 0, 0);
        tap("ll_float_setting");
        // Confirming the setting dialog removes the float.
        click(dialog(), "ey_confirm_btn");
        assertNull(floatLayout());
    }

    @Test
    public void bindButtonOnlyForGuest() throws Exception {
        login();
        AccountManager.getInstance().register(activity, "player1", "secret1", "", new ContactCallback() {
            public void onSuccess(String uid) {
            }

            public void onFailure(String error) {
            }
        });
        FloatWindowManager.getInstance(activity).show("s1", "r1", "100001");
        touch(0, 0, 0);
        // The guest 100001 sees the bind button; logging in as player1 from it returns 100002,
        // after which the button is hidden.
        assertEquals(View.VISIBLE, shown("ll_float_bind"));
        tap("ll_float_bind");
        ((EditText) view(dialog(), "ey_username_et")).setText("player1");
        ((EditText) view(dialog(), "ey_password_et")).setText("secret1");
        click(dialog(), "ey_account_login_btn");
        assertEquals("100002", new JSONObject(callback(11002)).getString("msg").replaceAll(".*userId=", ""));
        touch(0, 0, 0);
        assertEquals(View.GONE, shown("ll_float_bind"));
    }
}
