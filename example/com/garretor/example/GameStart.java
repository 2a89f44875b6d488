package com.garretor.example;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenrelia.KYPlatform;
import com.fenrelia.union.XQSDKPlatform;
import com.garretor.server.SdkServer;
import com.zalbezo.gp.account.ConfigManager;
import com.zalbezo.gp.utils.HttpClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the game's part, since no engine runs here. Under Robolectric it starts the stand-in SDK
 * server on this machine, points the SDK's settings at it, creates the game's Activity and the real
 * XQSDKPlatform, then runs the platform's commands from the file named by -Dexample.commands, one
 * "methodName {json}" a line, printing what each returns ("> ") and every callback that reaches the game ("< ").
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GameStart {
    /** Every callback that reached the game, as KYPlatform hands it on. */
    public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    public static final KYPlatform.GameListener listener = new KYPlatform.GameListener() {
        @Override
        public void onMessage(String json) {
            callbacks.add(json);
        }
    };
    public static SdkServer server;
    public static GameActivity activity;

    /** Starts the stand-in server on this machine and points ConfigManager's settings at it. */
    public static SdkServer startServer() throws IOException {
        server = new SdkServer(ConfigManager.getConfig(RuntimeEnvironment.getApplication()));
        server.start();
        server.pointConfig();
        return server;
    }

    /** The game's start: its Activity, the platform given it, the game's listener, the permissions, onApplicationCreate and onCreate. */
    public static XQSDKPlatform startPlatform() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        callbacks.clear();
        // The device's id, which a real device has and Robolectric leaves unset.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e81d4b607");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        XQSDKPlatform platform = new XQSDKPlatform();
        GameActivity.platform = platform;
        platform.setActivity(activity);
        KYPlatform.setListener(listener);
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        platform.onApplicationCreate(application);
        platform.onCreate(null);
        settle();
        return platform;
    }

    /** Lets the work finish: runs the main looper until no HTTP call is open and no task, callback or server request has come for 300 ms (10 s at most). */
    public static void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher http = ((OkHttpClient) client.get(null)).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            boolean ran = !looper.isIdle();
            looper.idle();
            int now = callbacks.size() + (server == null ? 0 : server.getRequests().size());
            if (ran || !looper.isIdle() || now != seen || http.runningCallsCount() + http.queuedCallsCount() > 0) {
                quietSince = System.currentTimeMillis();
                seen = now;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void runCommands() throws Exception {
        startServer();
        try {
            XQSDKPlatform platform = startPlatform();
            int printed = print(0);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.commands", "example/first-session.txt")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] command = line.split("\\s+", 2);
                System.out.println("> " + command[0] + " -> " + call(platform, command[0], command.length > 1 ? command[1] : "{}"));
                settle();
                printed = print(printed);
            }
        } finally {
            server.stop();
        }
    }

    /** Calls the platform's public method: with the JSON when it takes one, else without. */
    private static Object call(XQSDKPlatform platform, String name, String json) throws Exception {
        for (Method method : XQSDKPlatform.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == JSONObject.class) {
                return method.invoke(platform, new JSONObject(json));
            }
        }
        return XQSDKPlatform.class.getMethod(name).invoke(platform);
    }

    private static int print(int from) {
        List<String> all = new ArrayList<>(callbacks);
        for (String callback : all.subList(from, all.size())) {
            System.out.println("< " + callback);
        }
        return all.size();
    }
}
