/*
 * Checks the XQSDKPlatform calls that answer either directly or through the game's callback list:
 * getValue names, init, the Taiwan currency flag, the microphone permission request, the logo
 * copy, and calls that only answer an empty string. value() reads the value key of getValue's JSON
 * answer, and callback() finds a callback by its code. The last test also checks that entering a
 * server adds a FloatLayout to the window manager and that onDestroy removes it.
 */
package com.garretor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenrelia.union.XQSDKPlatform;
import com.garretor.example.GameStart;
import com.zalbezo.gp.floats.FloatLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlatformTest extends SdkTestBase {

    private String value(String name) throws Exception {
        // getValue answers a JSON object string whose value field holds the result; an unknown
        // name gives an empty value.
        return new JSONObject(platform.getValue(new JSONObject().put("valueName", name))).getString("value");
    }

    private boolean floatShown() {
        // Looks through the views that Robolectric's window manager holds for any FloatLayout.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatLayout) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReadsIdsAndVersionThenInitAnswers11000() throws Exception {
        assertEquals("2001", value("sdk_id"));
        assertEquals("101", value("kcid"));
        assertEquals("1.0.0", value("sh_ver"));
        platform.initSDK(new JSONObject());
        settle();
        // Init answers the game with code 11000 and an empty msg.
        assertEquals("{\"code\":11000,\"msg\":\"\"}", callback(11000));
        assertEquals(1, inits());
        // the game calls initSDK right after onCreate, before the SDK's set-up has run
        GameStart.callbacks.clear();
        XQSDKPlatform game = new XQSDKPlatform();
        game.setActivity(activity);
        game.onCreate(null);
        game.initSDK(new JSONObject());
        settle();
        assertEquals(1, inits());
    }

    private long inits() {
        // Counts callbacks with code 11000; the trailing comma stops a code such as 110001 from
        // matching.
        return GameStart.callbacks.stream().filter(c -> c.contains("\"code\":11000,")).count();
    }

    @Test
    public void valuesAnswerTheGameAndUnknownNameFallsBack() throws Exception {
        assertEquals("0", new JSONObject(platform.getChannelId(new JSONObject())).getString("value"));
        assertEquals("2001", new JSONObject(platform.getSDKId()).getString("value"));
        assertEquals("eug", new JSONObject(platform.getSdkSuffix(new JSONObject())).getString("value"));
        assertTrue(platform.isDebug());
        assertEquals(String.valueOf(platform.getFenreliaId()), value("ky_id"));
        assertEquals("5f3c9a2e81d4b607", value("ky_code"));
        // ky_code and imei are expected to give the same string.
        assertEquals("5f3c9a2e81d4b607", value("imei"));
        assertEquals("{\"value\":\"\"}", platform.getValue(new JSONObject().put("valueName", "no_such_value")));
        // each name answers its own value, not the one asked before it
        assertEquals("101", value("gcid"));
        assertEquals("1001", value("game_id"));
        assertEquals("", value("pcid"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void twCurrencyForTaiwanLocale() throws Exception {
        platform.isTwCurrency(new JSONObject());
        settle();
        assertEquals("1", new JSONObject(callback(551)).getString("msg"));
    }

    @Test
    public void noTwCurrencyElsewhere() throws Exception {
        platform.isTwCurrency(new JSONObject());
        settle();
        assertEquals("0", new JSONObject(callback(551)).getString("msg"));
    }

    @Test
    public void voiceAsksForMicrophoneAndTellsTheAnswer() throws Exception {
        // The microphone starts out denied, so startXunfeiVoice must ask for it on each call.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowLog.clear();
        // The first request is answered granted and the second denied; each answer goes back
        // through onRequestPermissionsResult with the request's own code.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}};
        for (int[] answer : answers) {
            platform.startXunfeiVoice(new JSONObject());
            settle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        }
        StringBuilder told = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasePlatform")) {
            told.append(item.msg).append(';');
        }
        // The log must end with the grant message and then the denial message, in that order;
        // anything logged before them is ignored.
        assertTrue(told.toString(), told.toString().endsWith("permission success;permisssion fail;"));
    }

    @Test
    public void logoCopiedToLogoPath() throws Exception {
        File dir = Files.createTempDirectory("logo").toFile();
        // logoPath names a res folder that does not exist yet inside the temp directory, so the
        // copy must create it before writing logo.png into it.
        platform.copyAssetsImageToSD(new JSONObject().put("logoPath", dir.getPath() + "/res"));
        settle();
        byte[] logo = activity.getAssets().open("kkk_res/logo.png").readAllBytes();
        // The copy must match the asset kkk_res/logo.png byte for byte, and a 10053 callback must
        // follow.
        assertArrayEquals(logo, Files.readAllBytes(new File(dir, "res/logo.png").toPath()));
        assertNotNull(callback(10053));
    }

    @Test
    public void otherCallsAnswerAndDestroyTakesFloatWindowDown() throws Exception {
        JSONObject role = new JSONObject().put("serverId", "s1").put("roleId", "r1").put("roleName", "Hero").put("level", "3");
        // Every sendData type, including an unknown one, answers an empty string; enterGameServer
        // is left until later because it shows the float window.
        for (String type : new String[]{"createRole", "levelChange", "rechargeReturn", "dailyCheck", "unknownType"}) {
            assertEquals("", platform.sendData(new JSONObject(role.toString()).put("type", type)));
        }
        assertEquals("", platform.showTWService(role));
        assertEquals("", platform.transferAccount(role));
        assertEquals("", platform.webAccount(role));
        assertEquals("", platform.showTWVIP(role));
        assertEquals("", platform.showTWFiveStart(role));
        assertEquals("", platform.showNGL(role));
        assertEquals("true", platform.hasLoginOut(role));
        platform.onStart();
        platform.onResume();
        platform.onPause();
        platform.onStop();
        settle();
        // Neither these calls nor the lifecycle calls may answer the game or open a dialog.
        assertTrue(GameStart.callbacks.isEmpty());
        assertNull(dialog());
        platform.sendData(new JSONObject(role.toString()).put("type", "enterGameServer"));
        settle();
        assertTrue(floatShown());
        // onDestroy removes the float window at once, with no settle needed.
        platform.onDestroy();
        assertFalse(floatShown());
    }
}
