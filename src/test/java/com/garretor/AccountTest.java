/*
 * Runs AccountManager's account calls against the test server and checks what reaches the listener
 * and what is kept in preferences. Every method of Rec appends a short text to the shared list
 * got, so each test can assert the whole sequence of answers in call order. Each call is followed
 * by settle() before anything is read. Other tests check the update dialog's text, buttons and
 * links, and how a server URL is chosen from the built-in list and the server's backup list.
 */
package com.garretor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.garretor.server.SdkServer;
import com.zalbezo.gp.account.AccountManager;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.listener.*;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends SdkTestBase {
    /**
     * Holds the answers in arrival order; tests compare the whole list, so an extra or a missing
     * callback fails them.
     */
    private final List<String> got = new ArrayList<>();
    private final Rec rec = new Rec();

    /**
     * One object serves every listener interface, so all answers land in got; onFailure(code,
     * info) keeps only the code, which makes "fail 102" mean code 102.
     */
    private class Rec implements ContactCallback, FindPasswordListener, PasswordChangeListener, PhoneCodeListener,
            PhoneBindListener, BindPhoneCheckListener, AccountBindListener, UpgradeListener, OnLoginListener, ServerUrlListener {
        public void onSuccess(String s) { got.add("ok " + s); }
        public void onFailure(String s) { got.add("fail " + s); }
        public void onFailure(String code, String info) { got.add("fail " + code); }
        public void onSuccess() { got.add("ok"); }
        public void onFailure() { got.add("fail"); }
        public void onLocked() { got.add("locked"); }
        public void onUpdateAvailable() { got.add("update"); }
        public void onNoUpdate() { got.add("none"); }
        public void onLoginSuccessful(String s) { got.add("login " + s); }
        public void onLoginFailed(String s) { got.add("fail " + s); }
    }

    private AccountManager am() {
        return AccountManager.getInstance();
    }

    /**
     * Reads a kept String value, giving "" when the key is absent.
     */
    private Object kept(String key) {
        return PrefsUtil.get(activity, key, "");
    }

    /** Registers "ann" (password pw1) and gives the new user id. */
    private String register() throws Exception {
        am().register(activity, "ann", "pw1", "ann@mail.com", rec);
        settle();
        // Removes the "ok " answer from got and strips its three-character prefix to leave the
        // uid, so later assertions see only their own answers.
        return got.remove(0).substring(3);
    }

    @Test
    public void registerGivesUidAndRefusesTakenName() throws Exception {
        // On a fresh server the first user id is 100001; registering the same name again fails
        // with code 102, even with a different e-mail.
        assertEquals("100001", register());
        am().register(activity, "ann", "pw2", "bob@mail.com", rec);
        settle();
        assertEquals(asList("fail 102"), got);
    }

    @Test
    public void recoverAndChangePassword() throws Exception {
        String uid = register();
        am().recoverPassword(activity, "ann", "ann@mail.com", rec);
        settle();
        am().recoverPassword(activity, "ann", "bob@mail.com", rec);
        settle();
        am().changePassword(activity, uid, "", "", "pw1", "pw2", "", "", rec);
        settle();
        am().eyouLogin(activity, "ann", "pw2", rec);
        settle();
        // Recovery with the registered e-mail gives ok and with another e-mail gives fail 104; the
        // change gives ok 100, and logging in with pw2 then returns the uid.
        assertEquals(asList("ok", "fail 104", "ok 100", "login " + uid), got);
    }

    @Test
    public void bindPhoneAndCheckIt() throws Exception {
        String uid = register();
        am().checkBindPhone(activity, "s1", "r1", uid, rec);
        settle();
        am().requestPhoneCode(activity, uid, "912345678", "886", rec);
        settle();
        // got holds "fail" from the first check at index 0 and then "ok " plus the token from
        // requestPhoneCode; bindPhone sends that token with the last code the server issued.
        String token = got.get(1).substring(3);
        am().bindPhone(activity, "s1", "r1", uid, "886", "912345678", token, server.getLastPhoneCode(), rec);
        settle();
        am().checkBindPhone(activity, "s1", "r1", uid, rec);
        settle();
        server.setPhoneLock(uid, true);
        am().checkBindPhone(activity, "s1", "r1", uid, rec);
        settle();
        // The check fails before binding and succeeds after it; once the server locks the phone
        // for this uid, the check reports locked.
        assertEquals(asList("fail", "ok " + token, "ok 100", "ok", "locked"), got);
    }

    @Test
    public void bindUserAccount() throws Exception {
        String uid = register();
        // A wrong password for the old account gives fail 103, and the right one gives ok 1.
        am().bindUserAccount(activity, uid, "ann2", "pw2", "ann2@mail.com", "ann", "bad", rec);
        settle();
        am().bindUserAccount(activity, uid, "ann2", "pw2", "ann2@mail.com", "ann", "pw1", rec);
        settle();
        assertEquals(asList("fail 103", "ok 1"), got);
    }

    @Test
    public void payLockIsKeptForLockedUserOnly() throws Exception {
        // Only 100002 is pay-locked: checking 100001 keeps nothing under its uid and leaves
        // locktime at its default of 0, while checking 100002 stores "1" under that uid and a
        // positive locktime.
        server.setPayLock("100002", true);
        am().checkPayLock(activity, "r1", "100001");
        settle();
        assertEquals("", kept("100001"));
        assertEquals(0L, PrefsUtil.get(activity, "locktime", 0L));
        am().checkPayLock(activity, "r1", "100002");
        settle();
        assertEquals("1", kept("100002"));
        assertTrue((Long) PrefsUtil.get(activity, "locktime", 0L) > 0);
    }

    @Test
    public void checkUpdateShowsDialogAndKeepsFlags() throws Exception {
        server.setFlag("isShowFloat", "0");
        server.setNewestVersion("9.0.0", false, null);
        am().checkUpdate(activity, rec);
        settle();
        assertTrue(dialog().isShowing());
        assertEquals("Version 9.0.0 is out.", text(dialog(), "ey_message_tv"));
        // The four flags are concatenated in this order; only isShowFloat was set to "0", and the
        // other three come back as "1".
        assertEquals("0111", "" + kept("isShowFloat") + kept("isShowContact") + kept("isLoginBtn") + kept("isShowBBS"));
        server.setNewestVersion("1.0.0", false, null);
        am().checkUpdate(activity, rec);
        settle();
        // a newer version with the operator's update dialog switched off
        server.setNewestVersion("9.0.0", false, null);
        server.setUpdatePrompt(false);
        am().checkUpdate(activity, rec);
        settle();
        // A newer version with the prompt on gives update; an equal version, or a newer one with
        // the prompt off, gives none.
        assertEquals(asList("update", "none", "none"), got);
    }

    @Test
    public void forcedUpdateHasNoCancelOptionalOneCloses() throws Exception {
        server.setNewestVersion("9.0.0", true, null);
        am().checkUpdate(activity, rec);
        settle();
        Dialog forced = dialog();
        // A forced update hides the cancel button, and the dialog cannot be dismissed; the
        // optional update opens a new dialog that can be cancelled and closes on its cancel tap.
        assertEquals(View.GONE, view(forced, "ey_cancel_btn").getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        server.setNewestVersion("9.0.0", false, null);
        am().checkUpdate(activity, rec);
        settle();
        Dialog optional = dialog();
        assertNotSame(forced, optional);
        assertTrue(shadowOf(optional).isCancelable());
        click(optional, "ey_cancel_btn");
        assertFalse(optional.isShowing());
    }

    @Test
    public void updateLinkOpensWebAddressOrStorePage() throws Exception {
        // A download link given as http or as https opens unchanged in an ACTION_VIEW intent.
        server.setNewestVersion("9.0.0", true, "http://dl.example.com/game.apk");
        am().checkUpdate(activity, rec);
        settle();
        click(dialog(), "ey_confirm_btn");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dl.example.com/game.apk", web.getDataString());
        server.setNewestVersion("9.0.0", true, "https://dl.example.com/game.apk");
        am().checkUpdate(activity, rec);
        settle();
        click(dialog(), "ey_confirm_btn");
        assertEquals("https://dl.example.com/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // a package name, no store app: the Play Store web page opens in a browser
        String page = "https://play.google.com/store/apps/details?id=com.garretor";
        // With checkActivities(true), starting an intent that nothing resolves throws, so only the
        // browser registered here for the store page can answer.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        server.setNewestVersion("9.0.0", true, null);
        am().checkUpdate(activity, rec);
        settle();
        click(dialog(), "ey_confirm_btn");
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        // A null link starts exactly one activity: the store web page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadServerUrlTakesFirstThatAnswers() throws Exception {
        ConfigManager c = ConfigManager.getConfig(activity);
        // The base is first set to the server's own address, so the assertions show that
        // loadServerUrl replaces it with the first built-in URL that answers.
        String first = c.getServerUrls().get(0);
        c.setBaseUrl(server.getAddress());
        am().loadServerUrl(activity, rec);
        settle();
        assertEquals(asList("ok " + first), got);
        assertEquals(first, c.getBaseUrl());
    }

    @Test
    public void loadServerUrlSkipsDownServersThenTriesBackupList() throws Exception {
        ConfigManager c = ConfigManager.getConfig(activity);
        List<String> s = c.getServerUrls();
        String a = server.getAddress();
        // With the first built-in URL down, the second one is chosen and becomes the base.
        server.setDown(s.get(0), true);
        am().loadServerUrl(activity, rec);
        settle();
        assertEquals(asList("ok " + s.get(1)), got);
        assertEquals(s.get(1), c.getBaseUrl());
        server.setDown(s.get(1), true);
        server.setDown(s.get(2), true);
        // none answers and the server has no backup list
        got.clear();
        am().loadServerUrl(activity, rec);
        settle();
        assertEquals(asList("fail"), got);
        // The backup list has three URLs with the first two down, so the third is chosen, becomes
        // the base, and the list is kept under urllist0 to urllist2.
        server.setDown(a + "b1/", true);
        server.setDown(a + "b2/", true);
        server.setBackupUrls(a + "b1/", a + "b2/", a + "b3/");
        got.clear();
        am().loadServerUrl(activity, rec);
        settle();
        assertEquals(asList("ok " + a + "b3/"), got);
        assertEquals(a + "b3/", c.getBaseUrl());
        assertEquals(a + "b1/" + a + "b2/" + a + "b3/", "" + kept("urllist0") + kept("urllist1") + kept("urllist2"));
        // all down again: the used backup list is not fetched again, and the caller hears so
        server.setDown(a + "b3/", true);
        got.clear();
        am().loadServerUrl(activity, rec);
        settle();
        assertEquals(asList("fail"), got);
        // The backup path was requested only by the second and third loads, so this count is 2.
        assertEquals(2, server.getRequests().stream().filter(r -> r.path.endsWith(SdkServer.BACKUP_PATH)).count());
    }
}
