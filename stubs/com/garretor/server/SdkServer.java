/*
 * Stand-in for the game's account and payment server, which can't be had here.
 * A plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers every address the SDK calls,
 * each answer computed from the request, and keeps in memory the accounts it makes. What only the server's
 * operator decides (newest version, flags, locks, backup list, SNS links, servers down) a run sets through setters.
 */
package com.garretor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbezo.gp.account.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request is handled under the object's lock. The query string and the form body merge into
 * one field map, the path's suffix picks the answer, and the request is then recorded for
 * getRequests. The six login and bind addresses first decrypt the payload field with the config's
 * AES key and add its fields to the map. A path under a URL set down gets 503, an unknown path 404
 * and a thrown exception 500. start must run before getAddress or pointConfig, since both read the
 * bound port.
 */
public class SdkServer implements HttpHandler {

    public static final String BACKUP_PATH = "backupUrl.php";
    public static final String IM_TOKEN_PATH = "getToken";
    private static final String[] ACTIVE_FLAGS = {"Share", "Invite", "Like", "cnpaymentflag", "rateflag", "paymentflag", "isShowBBS", "fbflag"};
    private static final String[] UPGRADE_FLAGS = {"isShowFloat", "isShowContact", "isLoginBtn", "isShowBBS"};

    /** A request that reached the server: its path and its decoded fields (an encrypted payload's fields included). */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final ConfigManager config;
    private final String gameId; // the game this server serves
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    // accounts: user_id, device_uuid, twitter_user_id, line_user_id, user_name, password, email, phone
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String[]> sentCodes = new HashMap<>(); // token -> {uid, phone, code}
    private final Map<String, String> flags = new HashMap<>();
    private final Set<String> payLocks = new HashSet<>();
    private final Set<String> phoneLocks = new HashSet<>();
    private final Set<String> downUrls = new HashSet<>();
    private String[] backupUrls;
    private String[] snsLinks = {"", "", ""};
    private String newestVersion;
    private boolean updateForced;
    private boolean updatePrompt = true;
    private String updateLink;
    private String lastPhoneCode;
    private int nextUserId = 100001;
    private int nextOrder = 1;

    public SdkServer(ConfigManager config) {
        this.config = config;
        this.gameId = config.gameId;
        for (String flag : ACTIVE_FLAGS) {
            flags.put(flag, "0");
        }
        for (String flag : UPGRADE_FLAGS) {
            flags.put(flag, "1");
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT/" */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the ConfigManager's addresses at this server; the three server URLs are ADDRESS/s1/, s2/ and s3/. */
    public void pointConfig() {
        String address = getAddress();
        config.hostUrl = address;
        config.backupUrl = address + BACKUP_PATH;
        config.imTokenUrl = address + IM_TOKEN_PATH;
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            urls.add(address + "s" + i + "/");
        }
        config.setServerUrls(urls);
        config.setBaseUrl(urls.get(0));
    }

    // ---- what the operator decides ----

    /** A URL at this server (e.g. a server URL) that answers 503 to everything under it while down. */
    public synchronized void setDown(String url, boolean down) {
        if (down) {
            downUrls.add(url);
        } else {
            downUrls.remove(url);
        }
    }

    public synchronized void setNewestVersion(String version, boolean forced, String link) {
        newestVersion = version;
        updateForced = forced;
        updateLink = link;
    }

    /** The operator's switch for the update dialog: off, a newer version is reported without it. */
    public synchronized void setUpdatePrompt(boolean on) {
        updatePrompt = on;
    }

    /** Active and upgrade flags (Share, Invite, Like, cnpaymentflag, rateflag, paymentflag, fbflag, isShowBBS, isShowFloat, ...). */
    public synchronized void setFlag(String name, String value) {
        flags.put(name, value);
    }

    public synchronized void setPayLock(String userId, boolean locked) {
        lock(payLocks, userId, locked);
    }

    public synchronized void setPhoneLock(String userId, boolean locked) {
        lock(phoneLocks, userId, locked);
    }

    public synchronized void setBackupUrls(String url1, String url2, String url3) {
        backupUrls = new String[]{url1, url2, url3};
    }

    public synchronized void setSnsLinks(String wiki, String twitter, String msg) {
        snsLinks = new String[]{wiki, twitter, msg};
    }

    /** The code the last phone-code request "sent" (no SMS goes out). */
    public synchronized String getLastPhoneCode() {
        return lastPhoneCode;
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    // ---- answers ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8), fields);
        int status = 200;
        String answer;
        try {
            answer = isDown(path) ? "Service Unavailable" : answer(path.substring(1), fields);
            if (isDown(path)) {
                status = 503;
            } else if (answer == null) {
                status = 404;
                answer = "Not Found";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        requests.add(new Request(path, fields));
        byte[] body = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String p, Map<String, String> f) throws Exception {
        if (p.isEmpty() || p.endsWith("/")) {
            return json("status", "1").toString(); // a server URL itself (checkServer)
        }
        if (is(p, config.reLoginPath) || is(p, config.eyouLoginPath) || is(p, config.twitterLoginPath)
                || is(p, config.lineLoginPath) || is(p, config.bindEyouPath) || is(p, config.bindLinePath)) {
            try {
                JSONObject payload = new JSONObject(decrypt(f.get("payload")));
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    f.put(key, payload.optString(key));
                }
            } catch (Exception e) {
                return refuse("101", "Bad payload");
            }
            return hostAnswer(p, f);
        }
        Map<String, String> a;
        if (is(p, config.registerPath)) {
            if (empty(f.get("Username")) || empty(f.get("Password"))) {
                return json("Status", "0", "Code", "101").toString();
            }
            if (find("user_name", f.get("Username")) != null) {
                return json("Status", "0", "Code", "102").toString();
            }
            a = create("user_name", f.get("Username"));
            a.put("password", f.get("Password"));
            a.put("email", f.get("Email"));
            return json("Status", "1", "Code", "100", "Uid", a.get("user_id")).toString();
        }
        if (is(p, config.findPasswordPath)) {
            a = find("user_name", f.get("username"));
            boolean found = a != null && !empty(f.get("email")) && f.get("email").equalsIgnoreCase(a.get("email"));
            return json("Status", found ? "1" : "0", "Code", found ? "100" : "104").toString();
        }
        if (is(p, config.changePasswordPath)) {
            a = find("user_id", f.get("uid"));
            if (a == null || empty(f.get("new_pwd")) || !same(f.get("old_pwd"), a.get("password"))) {
                return json("Status", "0", "Code", "103", "uid", f.get("uid"), "info", a == null ? "No such user" : "Wrong password").toString();
            }
            a.put("password", f.get("new_pwd"));
            return json("Status", "1", "Code", "100", "uid", f.get("uid"), "info", "Password changed").toString();
        }
        if (is(p, config.phoneCodePath)) {
            String uid = f.get("uid");
            String phone = f.get("area") + f.get("phone");
            if (!md5(f.get("area") + f.get("phone") + uid + "YOUR_SIGN_SALT").equals(f.get("sign"))) {
                return json("Status", "0", "Code", "105", "info", "Bad sign").toString();
            }
            if (find("user_id", uid) == null) {
                return json("Status", "0", "Code", "101", "info", "No such user").toString();
            }
            lastPhoneCode = String.format("%06d", random.nextInt(1000000));
            String token = md5(uid + phone + random.nextLong());
            sentCodes.put(token, new String[]{uid, phone, lastPhoneCode});
            return json("Status", "1", "Code", "100", "token", token, "info", "Code sent to +" + phone).toString();
        }
        if (is(p, config.bindPhonePath)) {
            String[] sent = sentCodes.get(f.get("token"));
            if (sent == null || !sent[2].equals(f.get("code"))) {
                return json("Status", "0", "Code", "106", "info", "Wrong code").toString();
            }
            sentCodes.remove(f.get("token"));
            find("user_id", sent[0]).put("phone", sent[1]);
            return json("Status", "1", "Code", "100", "info", "Phone bound").toString();
        }
        if (is(p, config.checkBindPhonePath)) {
            a = find("user_id", f.get("uid"));
            if (phoneLocks.contains(f.get("uid"))) {
                return json("status", "0", "code", "109").toString();
            }
            boolean bound = a != null && !empty(a.get("phone"));
            return json("status", bound ? "1" : "0", "code", bound ? "100" : "101").toString();
        }
        if (is(p, config.bindAccountPath)) {
            a = find("user_id", f.get("Userid"));
            if (a == null || empty(f.get("Username")) || empty(f.get("Password"))) {
                return json("Status", "0", "Code", "101").toString();
            }
            if (a.get("user_name") != null && !(same(f.get("OldUsername"), a.get("user_name")) && same(f.get("OldPassword"), a.get("password")))) {
                return json("Status", "0", "Code", "103").toString();
            }
            Map<String, String> other = find("user_name", f.get("Username"));
            if (other != null && other != a) {
                return json("Status", "0", "Code", "102").toString();
            }
            a.put("user_name", f.get("Username"));
            a.put("password", f.get("Password"));
            a.put("email", f.get("email"));
            return json("Status", "1", "Code", "100").toString();
        }
        if (is(p, config.checkPayPath)) {
            return json("Status", "1", "Islock", payLocks.contains(f.get("userid")) ? "1" : "0").toString();
        }
        if (is(p, config.activePath)) {
            JSONObject o = json("Status", gameId.equals(f.get("gameid")) ? "1" : "0");
            for (String flag : ACTIVE_FLAGS) {
                o.put(flag, flags.get(flag));
            }
            return o.toString();
        }
        if (is(p, config.upgradePath)) {
            boolean older = newestVersion != null && compareVersions(f.get("version"), newestVersion) < 0;
            JSONObject o = json("Status", older ? "1" : "0", "switch", older && updatePrompt ? "1" : "0", "isUpdate", older && updateForced ? "1" : "0",
                    "uprDesc", older ? "Version " + newestVersion + " is out." : "",
                    "urlBuildid", updateLink != null ? updateLink : f.get("currentbuildid"));
            for (String flag : UPGRADE_FLAGS) {
                o.put(flag, flags.get(flag));
            }
            return o.toString();
        }
        if (is(p, "v2/payment/google_order.php")) {
            for (String needed : new String[]{"user_id", "sku", "amount"}) {
                if (empty(f.get(needed))) {
                    return json("status", "0", "message", needed + " is missing").toString();
                }
            }
            String orderId = f.get("user_id") + System.currentTimeMillis() / 1000 + String.format("%06d", nextOrder++);
            return json("status", "1", "order_id", orderId, "sku", f.get("sku"), "amount", f.get("amount"), "cp_order_id", f.get("cp_order_id")).toString();
        }
        if (is(p, BACKUP_PATH)) {
            return backupUrls == null ? json("status", "0").toString()
                    : json("status", "1", "url1", backupUrls[0], "url2", backupUrls[1], "url3", backupUrls[2]).toString();
        }
        if (is(p, config.snsPath.split("\\?")[0])) {
            boolean known = gameId.equals(f.get("gameId"));
            return json("Wiki", known ? snsLinks[0] : "", "Twitter", known ? snsLinks[1] : "", "Msg", known ? snsLinks[2] : "No such game").toString();
        }
        if (is(p, IM_TOKEN_PATH)) {
            if (find("user_id", f.get("userid")) == null) {
                return json("status", "0", "code", "101").toString();
            }
            return json("status", "1", "code", "100", "token", md5(f.get("userid") + f.get("serverid") + f.get("roleid") + f.get("rtime") + random.nextLong())).toString();
        }
        return null;
    }

    /** The encrypted addresses on hostUrl; f holds the payload's fields. */
    private String hostAnswer(String p, Map<String, String> f) throws JSONException {
        if (!gameId.equals(f.get("game_id"))) {
            return refuse("104", "Unknown game");
        }
        if (is(p, config.eyouLoginPath)) {
            Map<String, String> a = find("user_name", f.get("user_name"));
            if (a == null || !same(f.get("password"), a.get("password"))) {
                return refuse("102", "Wrong user name or password");
            }
            return loggedIn(a, false);
        }
        if (is(p, config.bindEyouPath) || is(p, config.bindLinePath)) {
            Map<String, String> a = find("user_id", f.get("user_id"));
            String key = is(p, config.bindEyouPath) ? "user_name" : "line_user_id";
            if (a == null || empty(f.get(key))) {
                return refuse("101", a == null ? "No such user" : key + " is missing");
            }
            Map<String, String> other = find(key, f.get(key));
            if (other != null && other != a) {
                return refuse("102", is(p, config.bindEyouPath) ? "The user name is taken" : "This LINE account is tied to another user");
            }
            a.put(key, f.get(key));
            if (key.equals("user_name")) {
                a.put("password", f.get("password"));
                a.put("email", f.get("email"));
            }
            return loggedIn(a, false);
        }
        // device, Twitter or LINE login: finds the account tied to the id, or makes one
        String key = is(p, config.reLoginPath) ? "device_uuid" : is(p, config.twitterLoginPath) ? "twitter_user_id" : "line_user_id";
        if (empty(f.get(key))) {
            return refuse("101", key + " is missing");
        }
        Map<String, String> a = find(key, f.get(key));
        return a != null ? loggedIn(a, false) : loggedIn(create(key, f.get(key)), true);
    }

    private String loggedIn(Map<String, String> a, boolean isNew) throws JSONException {
        JSONObject data = json("user_id", a.get("user_id"), "is_new_user", isNew ? "1" : "0",
                "twitter_is_bound", bound(a, "twitter_user_id"), "line_is_bound", bound(a, "line_user_id"),
                "eyou_is_bound", bound(a, "user_name"), "email_is_bound", bound(a, "email"), "phone_is_bound", bound(a, "phone"));
        return json("status", "1", "code", "100").put("data", data).toString();
    }

    private static String refuse(String code, String message) throws JSONException {
        return json("status", "0", "code", code, "message", message).toString();
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> a : accounts) {
            if (!empty(value) && value.equals(a.get(key))) {
                return a;
            }
        }
        return null;
    }

    private Map<String, String> create(String key, String value) {
        Map<String, String> a = new HashMap<>();
        a.put("user_id", String.valueOf(nextUserId++));
        a.put(key, value);
        accounts.add(a);
        return a;
    }

    private String decrypt(String payload) throws Exception {
        byte[] all = Base64.getDecoder().decode(payload.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(config.aesKey.getBytes(UTF_8), "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), UTF_8);
    }

    private boolean isDown(String path) {
        for (String url : downUrls) {
            if ((getAddress() + path.substring(1)).startsWith(url)) {
                return true;
            }
        }
        return false;
    }

    /** The path asked for is that address, at this server's root or under a server URL's prefix. */
    private static boolean is(String p, String address) {
        return p.equals(address) || p.endsWith("/" + address);
    }

    private static String bound(Map<String, String> a, String key) {
        return empty(a.get(key)) ? "0" : "1";
    }

    private static boolean same(String given, String stored) {
        return given != null && given.equals(stored);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void lock(Set<String> locks, String userId, boolean locked) {
        if (locked) {
            locks.add(userId);
        } else {
            locks.remove(userId);
        }
    }

    private static JSONObject json(String... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return o;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
