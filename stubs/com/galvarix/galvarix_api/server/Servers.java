/*
 * Stand-in for the app's servers, none of which can be had here: the balance server, the AAA
 * server behind ApiService and MKApi (accounts, login, verification codes, devices, shares), the
 * device-event server and the app-upgrade server. One HTTP server on 127.0.0.1:8663 (the port
 * MKApi's *_URL_END paths fix) answers every call from the state kept here; point
 * MKApi.BALANCE_URL at url(). The cameras of the device stand-in (com.mk.p2p.Cameras) report
 * here which sequence id they joined with, and their alarms become events with a picture and a
 * clip that this server serves.
 * Java API for runs and tests: start, reset, addAccount, lastVerificationCode, bindDevice,
 * forgetTokens, heartSeconds, publishUpgrade, stbQrCode, stop.
 */
package com.galvarix.galvarix_api.server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mk.p2p.Cameras;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Servers {
    private static final String TAG = "Servers";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8663;
    /** A second verification code for an account within this time is refused (the screens count 60 s). */
    public static long resendMs = 60_000;
    /** How long a verification code stays valid. */
    public static long codeLifetimeMs = 10 * 60_000;
    /** The heartbeat interval in seconds that a login answer gives the app; reset() sets it back to 60. */
    public static int heartSeconds = 60;

    private static final Object LOCK = Servers.class;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    private static HttpServer server;
    private static ExecutorService executor;

    private static final Map<String, Account> accounts = new LinkedHashMap<>(); // by account name
    private static final Map<String, Integer> loginCodes = new HashMap<>(); // by account name
    private static final Map<String, String> tokens = new HashMap<>(); // usertoken -> account name
    private static final Map<String, Code> codes = new HashMap<>(); // account -> last verification code
    private static final Map<String, String> joined = new HashMap<>(); // sequence id -> camera sn
    private static final Map<String, Device> devices = new LinkedHashMap<>(); // by sn
    private static final Map<String, String> stbTokens = new HashMap<>(); // share token -> STB user id, null once used
    private static final List<Event> events = new ArrayList<>(); // oldest first
    private static final Map<String, byte[]> files = new HashMap<>(); // served under aaa/file/
    private static final List<Upgrade> upgrades = new ArrayList<>(); // newest first
    private static int lastId;

    private static final class Account {
        final String name;
        final int id;
        String password; // null until set

        Account(String name, int id) {
            this.name = name;
            this.id = id;
        }

        String userid() {
            return name + "_mkipc";
        }
    }

    private static final class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private static final class Device {
        final String sn;
        final int id;
        final String owner;
        String name;
        final Set<String> shares = new LinkedHashSet<>(); // user ids

        Device(String sn, int id, String owner, String name) {
            this.sn = sn;
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    private static final class Event {
        final String id;
        final String sn;
        final long timeMs;

        Event(String id, String sn, long timeMs) {
            this.id = id;
            this.sn = sn;
            this.timeMs = timeMs;
        }
    }

    private static final class Upgrade {
        final int versionCode;
        final String versionName;
        final int updateMode;
        final String description;
        final String apk;
        final String md5;

        Upgrade(int versionCode, String versionName, int updateMode, String description, String apk, String md5) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.updateMode = updateMode;
            this.description = description;
            this.apk = apk;
            this.md5 = md5;
        }
    }

    private Servers() {
    }

    // ---- Java API

    /** Starts the server on 127.0.0.1:8663 with fresh state (stopping one this class started); returns url(). */
    public static String start() throws IOException {
        synchronized (LOCK) {
            stop();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servers-stand-in");
                t.setDaemon(true);
                return t;
            });
            server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            server.createContext("/", Servers::handle);
            server.setExecutor(executor);
            server.start();
            reset();
            return url();
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
            }
        }
    }

    /** The root every server answers under: the balance URL, the AAA URL and the upgrade host. */
    public static String url() {
        return "http://" + HOST + ":" + PORT + "/";
    }

    /**
     * Forgets all state and listens to the cameras again (Cameras.reset() drops the listener, so
     * call this after it).
     */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            loginCodes.clear();
            tokens.clear();
            codes.clear();
            joined.clear();
            devices.clear();
            stbTokens.clear();
            events.clear();
            files.clear();
            upgrades.clear();
            heartSeconds = 60;
            Cameras.setListener(new Cameras.Listener() {
                @Override
                public void onJoined(String sn, String sequenceId) {
                    synchronized (LOCK) {
                        joined.put(sequenceId, sn);
                    }
                }

                @Override
                public String onAlarm(String sn, long timeSeconds) {
                    return alarm(sn, timeSeconds);
                }
            });
        }
    }

    /** An account that can sign in with this password. */
    public static void addAccount(String account, String password) {
        synchronized (LOCK) {
            newAccount(account).password = password;
        }
    }

    /** The last verification code sent to this phone number or e-mail address (null if none). */
    public static String lastVerificationCode(String account) {
        synchronized (LOCK) {
            Code c = codes.get(account);
            return c == null ? null : c.value;
        }
    }

    /** Binds the camera with this sn to the account as its own device (add it to Cameras to have it online). */
    public static void bindDevice(String account, String sn, String name) {
        synchronized (LOCK) {
            devices.put(sn, new Device(sn, ++lastId, account, name));
        }
    }

    /** The account's tokens stop being valid: its next heartbeat or device list fails and the app signs in again. */
    public static void forgetTokens(String account) {
        synchronized (LOCK) {
            tokens.values().removeIf(account::equals);
        }
    }

    /** Publishes a version of the app: the upgrade description lists it, with an APK to download and its MD5. */
    public static void publishUpgrade(int versionCode, String versionName, int updateMode, String description) {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((versionCode + " " + versionName).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String name = "app_" + versionCode + ".apk";
        synchronized (LOCK) {
            files.put(name, apk.toByteArray());
            int i = 0;
            while (i < upgrades.size() && upgrades.get(i).versionCode > versionCode) {
                i++;
            }
            upgrades.add(i, new Upgrade(versionCode, versionName, updateMode, description, name,
                    md5Hex(apk.toByteArray())));
        }
    }

    /** The text of the QR code a set-top box shows to have devices shared with it: "<its user id>,<token>". */
    public static String stbQrCode(String stbUserid) {
        synchronized (LOCK) {
            String token = newToken();
            stbTokens.put(token, stbUserid);
            return stbUserid + "," + token;
        }
    }

    // ---- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object answer;
            synchronized (LOCK) {
                answer = answer(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            Log.i(TAG, ex.getRequestMethod() + " " + path + " -> "
                    + (answer instanceof byte[] ? ((byte[]) answer).length + " bytes" : answer));
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (answer instanceof byte[]) {
                send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                send(ex, 200, path.endsWith(".xml") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8",
                        ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "failed: " + ex.getRequestURI(), e);
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static Object answer(String path, Map<String, String> q, String contentType, byte[] body) {
        if (path.startsWith("/aaa/file/")) {
            return files.get(path.substring("/aaa/file/".length()));
        }
        String account = tokens.get(q.get("usertoken"));
        switch (path) {
            case "/aaa/balance/getRealAaaUrlByUserId":
                return url();
            case "/aaa/ott/getLoginCode": {
                int code = 100000 + RANDOM.nextInt(900000);
                loginCodes.put(q.get("userid"), code);
                return map("loginCode", code);
            }
            case "/aaa/ott/login":
                return login(q);
            case "/aaa/term/epgHeart":
                return map("status", tokens.containsKey(q.get("userToken")) ? 1 : 0);
            case "/aaa/customer/checkIptvUserExists": {
                String a = q.get("mobile");
                if (!validAccount(a, "1".equals(q.get("accountType")))) {
                    return result(4);
                }
                return result(accounts.containsKey(a) ? 1 : 0);
            }
            case "/aaa/customer/sendVerificationCode":
                return result(sendCode(q.get("mobile"), 3));
            case "/aaa/customer/sendVerificationCodeToEmail":
                return result(validAccount(q.get("email"), true) ? sendCode(q.get("email"), 5) : 4);
            case "/aaa/customer/checkVerificationCode":
                return result(checkCode(q.get("mobile"), q.get("code"), 0, 3));
            case "/aaa/customer/registerMKCAccount":
                return register(q.get("mobile"), q.get("verificationCode"), 11, 10);
            case "/aaa/customer/registerCustomerEmail":
                return register(q.get("email"), q.get("verificationCode"), 6, 5);
            case "/aaa/customer/setPasswordForMKC": {
                Account a = accounts.get(q.get("userid"));
                String password = q.get("password");
                if (a == null || a.password != null || password == null || password.isEmpty()) {
                    return result(0);
                }
                a.password = password;
                return result(1);
            }
            case "/aaa/customer/resetPass":
                return resetPassword(q.get("mobile"), q, 9, 10);
            case "/aaa/customer/resetPassByEmail":
                return resetPassword(q.get("email"), q, 10, 11);
            case "/aaa/device/bind": {
                String sn = q.get("ap_uuid");
                Device d = devices.get(sn);
                if (account == null || sn == null || !sn.equals(joined.get(q.get("token")))
                        || d != null && !d.owner.equals(account)) {
                    return result(0);
                }
                bindDevice(account, sn, q.get("deviceName"));
                return result(1);
            }
            case "/aaa/device/unbind": {
                Device d = devices.get(q.get("uuid"));
                if (account == null || d == null) {
                    return result(0);
                }
                if (d.owner.equals(account)) {
                    devices.remove(d.sn);
                    return result(1);
                }
                return result(d.shares.remove(accounts.get(account).userid()) ? 1 : 0);
            }
            case "/aaa/device/updDeviceName": {
                Device d = owned(account, q.get("ap_uuid"));
                if (d == null) {
                    return result(0);
                }
                d.name = q.get("newName");
                return result(1);
            }
            case "/aaa/device/getBindingDevices":
                return deviceList(account);
            case "/aaa/device/checkBindingToken": {
                String sn = joined.get(q.get("token"));
                if (account == null || sn == null) {
                    return result(0);
                }
                Map<String, Object> r = result(1);
                r.put("recordId", sn);
                return r;
            }
            case "/aaa/device/shareDevice": {
                Device d = owned(account, q.get("sn"));
                Account to = accounts.get(q.get("mobile"));
                if (d == null || to == null || to.name.equals(account)) {
                    return result(0);
                }
                return result(d.shares.add(to.userid()) ? 1 : 0);
            }
            case "/aaa/device/shareDevicesForSTB":
                return result(shareForStb(account, q.get("sn"), q.get("devicesList"), q.get("token")));
            case "/aaa/device/getShareDevices":
                return shareList(owned(account, q.get("sn")));
            case "/aaa/device/unShareDevice": {
                Device d = owned(account, q.get("sn"));
                String userid = "2".equals(q.get("type")) ? q.get("mobile") : q.get("mobile") + "_mkipc";
                return result(d != null && d.shares.remove(userid) ? 1 : 0);
            }
            case "/aaa/event/getDeviceEvents":
                return eventList(account, q);
            case "/aaa/event/deleteDeviceEvents":
                return result(deleteEvents(part(contentType, body, "json")));
            case "/aaa/upgrade/packages.xml":
                return upgradeXml();
            default:
                return null;
        }
    }

    // ---- accounts

    private static Account newAccount(String name) {
        Account a = accounts.get(name);
        if (a == null) {
            a = new Account(name, ++lastId);
            accounts.put(name, a);
        }
        return a;
    }

    /** Logs in with the credential MD5(password + the last login code): returnCode 0, 2001 wrong password, 9003 no account. */
    private static Map<String, Object> login(Map<String, String> q) {
        Account a = accounts.get(q.get("userid"));
        if (a == null || a.password == null) {
            return map("returnCode", "9003", "description", "no such account");
        }
        Integer code = loginCodes.get(a.name);
        if (code == null || !md5Hex((a.password + code).getBytes(StandardCharsets.UTF_8)).equals(q.get("Authenticator"))) {
            return map("returnCode", "2001", "description", "wrong password");
        }
        String token = newToken();
        tokens.put(token, a.name);
        return map("returnCode", "0", "description", "success", "id", a.id, "userid", a.userid(),
                "usertoken", token, "sessionid", newToken(),
                "qserverip", HOST, "qserverport", PORT,
                "coturnip", HOST, "coturnport", String.valueOf(PORT),
                "coturnUsername", a.userid(), "coturnPassword", token,
                "EventServerUrl", url() + "aaa/event/", "EPGHeartTime", String.valueOf(heartSeconds),
                "upgradedomain", url() + "aaa/upgrade/packages.xml");
    }

    private static boolean validAccount(String account, boolean email) {
        return account != null && account.matches(email ? "[^@\\s]+@[^@\\s]+\\.[^@\\s]+" : "[0-9]+");
    }

    /** 1 sent, or tooSoon when the account's last code was sent less than resendMs ago. */
    private static int sendCode(String account, int tooSoon) {
        long now = System.currentTimeMillis();
        Code c = codes.get(account);
        if (account == null || c != null && now - c.sentAt < resendMs) {
            return tooSoon;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(account, new Code(code, now));
        Log.i(TAG, "verification code for " + account + ": " + code);
        return 1;
    }

    /** 1 when code is the account's last code and still valid, else wrong or expired. */
    private static int checkCode(String account, String code, int wrong, int expired) {
        Code c = codes.get(account);
        if (c == null || !c.value.equals(code)) {
            return wrong;
        }
        return System.currentTimeMillis() - c.sentAt > codeLifetimeMs ? expired : 1;
    }

    /** Makes the account (without a password); the answer names the URL that sets it. */
    private static Map<String, Object> register(String account, String code, int wrong, int expired) {
        if (account == null || accounts.containsKey(account)) {
            return result(0);
        }
        int r = checkCode(account, code, wrong, expired);
        if (r != 1) {
            return result(r);
        }
        codes.remove(account);
        newAccount(account);
        Map<String, Object> answer = result(1);
        answer.put("resultObj", map("setPasswordForMKCURL",
                url() + "aaa/customer/setPasswordForMKC?userid=" + encode(account) + "&apptype=ipc"));
        return answer;
    }

    private static Map<String, Object> resetPassword(String account, Map<String, String> q, int wrong, int expired) {
        Account a = accounts.get(account);
        String password = q.get("password");
        if (a == null || password == null || password.isEmpty() || !password.equals(q.get("nPassword"))) {
            return result(0);
        }
        int r = checkCode(account, q.get("verificationCode"), wrong, expired);
        if (r == 1) {
            codes.remove(account);
            a.password = password;
        }
        return result(r);
    }

    // ---- devices and shares

    /** The device with this sn if the account owns it. */
    private static Device owned(String account, String sn) {
        Device d = devices.get(sn);
        return account != null && d != null && d.owner.equals(account) ? d : null;
    }

    private static Map<String, Object> deviceList(String account) {
        if (account == null) {
            return map("returnCode", "202", "description", "token expired");
        }
        String userid = accounts.get(account).userid();
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.owner.equals(account) || d.shares.contains(userid)) {
                Cameras.Camera c = Cameras.get(d.sn);
                list.add(map("id", d.id, "sn", d.sn, "name", d.name, "sessionid", d.sn,
                        "onlineStatus", c != null && c.isOnline() ? "1" : "0",
                        "isFisheyeLens", c != null && c.isFisheye() ? "Y" : "N",
                        "bindType", d.owner.equals(account) ? 1 : 2,
                        "iptvuserid", accounts.get(d.owner).id));
            }
        }
        return map("returnCode", "0", "description", "success", "status", list.isEmpty() ? "1" : "0",
                "devices", list);
    }

    /** 1 shared, 6 no valid user token, 7 no such device, 8 own account, 9 not the owner, 11 unknown token, 12 token used. */
    private static int shareForStb(String account, String stb, String devicesList, String token) {
        if (account == null) {
            return 6;
        }
        if (!stbTokens.containsKey(token) || stbTokens.get(token) != null && !stbTokens.get(token).equals(stb)) {
            return 11;
        }
        if (stbTokens.get(token) == null) {
            return 12;
        }
        if (stb.equals(accounts.get(account).userid())) {
            return 8;
        }
        if (devicesList == null || devicesList.isEmpty()) {
            return 0;
        }
        String[] sns = devicesList.split(",");
        for (String sn : sns) {
            Device d = devices.get(sn);
            if (d == null) {
                return 7;
            }
            if (!d.owner.equals(account)) {
                return 9;
            }
        }
        for (String sn : sns) {
            devices.get(sn).shares.add(stb);
        }
        stbTokens.put(token, null);
        return 1;
    }

    private static Map<String, Object> shareList(Device d) {
        if (d == null) {
            return map("returnCode", "1", "description", "no such device", "status", 0);
        }
        List<Object> list = new ArrayList<>();
        for (String userid : d.shares) {
            String name = userid.substring(0, userid.indexOf('_'));
            boolean stb = !userid.endsWith("_mkipc");
            list.add(map("apptype", stb ? "stb" : "ipc", "customername", name, "mobile", stb ? "" : name,
                    "nickname", name, "userid", userid));
        }
        return map("returnCode", "0", "description", "success", "status", 1, "shareDevicesList", list);
    }

    // ---- events

    /** On a camera's thread: an alarm of a bound camera becomes an event with a picture and a clip; the clip's URL. */
    private static String alarm(String sn, long timeSeconds) {
        byte[] picture = picture(sn, timeSeconds);
        synchronized (LOCK) {
            if (!devices.containsKey(sn)) {
                return null;
            }
            String id = String.valueOf(++lastId);
            files.put("alarm_" + id + ".jpg", picture);
            // no real video: the app's player stand-in plays nothing
            files.put("alarm_" + id + ".mp4", (sn + " " + timeSeconds).getBytes(StandardCharsets.UTF_8));
            events.add(new Event(id, sn, timeSeconds * 1000));
            return url() + "aaa/file/alarm_" + id + ".mp4";
        }
    }

    /** A small JPEG: a dark frame with a bright block placed by the alarm's time. */
    private static byte[] picture(String sn, long timeSeconds) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(sn.hashCode() & 0x3f3f3f));
        g.fillRect(0, 0, 64, 36);
        g.setColor(Color.WHITE);
        g.fillRect((int) (timeSeconds % 48), (int) (timeSeconds % 20), 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static boolean visible(String account, String sn) {
        Device d = devices.get(sn);
        return d != null && (d.owner.equals(account) || d.shares.contains(accounts.get(account).userid()));
    }

    /** The account's devices' events up to time ("yyyy-MM-dd HH:mm:ss"), newest first, page 1 first. */
    private static Map<String, Object> eventList(String account, Map<String, String> q) {
        int page = Integer.parseInt(q.get("page"));
        int pageSize = Integer.parseInt(q.get("pageSize"));
        long until;
        try {
            until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.get("time")).getTime() + 999;
        } catch (ParseException | NullPointerException e) {
            until = Long.MAX_VALUE;
        }
        List<Object> list = new ArrayList<>();
        int skip = (page - 1) * pageSize;
        for (int i = events.size() - 1; i >= 0 && account != null && list.size() < pageSize; i--) {
            Event e = events.get(i);
            if (e.timeMs <= until && visible(account, e.sn) && skip-- <= 0) {
                List<Object> resources = new ArrayList<>();
                resources.add(map("type", "pic", "url", url() + "aaa/file/alarm_" + e.id + ".jpg",
                        "name", "alarm_" + e.id + ".jpg"));
                resources.add(map("type", "video", "url", url() + "aaa/file/alarm_" + e.id + ".mp4",
                        "name", "alarm_" + e.id + ".mp4"));
                list.add(map("event_id", e.id, "event_time", e.timeMs, "event_resources", GSON.toJson(resources)));
            }
        }
        return map("description", account == null ? "token expired" : "success", "page", page,
                "pageSize", pageSize, "result", account == null ? 0 : 1, "deviceEvents", list);
    }

    /** json = {"usertoken":..,"events":[{"event_id":..,"filename":..}]}: 1 when all were deleted. */
    private static int deleteEvents(String json) {
        JsonObject request = json == null ? null : GSON.fromJson(json, JsonObject.class);
        String account = request == null || !request.has("usertoken") ? null
                : tokens.get(request.get("usertoken").getAsString());
        if (account == null) {
            return 0;
        }
        int r = 1;
        for (JsonElement item : request.getAsJsonArray("events")) {
            String id = item.getAsJsonObject().get("event_id").getAsString();
            Event found = null;
            for (Event e : events) {
                if (e.id.equals(id) && visible(account, e.sn)) {
                    found = e;
                }
            }
            if (found == null) {
                r = 0;
            } else {
                events.remove(found);
                files.remove("alarm_" + id + ".jpg");
                files.remove("alarm_" + id + ".mp4");
            }
        }
        return r;
    }

    // ---- upgrade

    /** The upgrade description that com.ralterix.api.PullXmlService reads, newest version first. */
    private static String upgradeXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<packages>\n");
        for (Upgrade u : upgrades) {
            xml.append("  <package>\n")
                    .append("    <versionCode>").append(u.versionCode).append("</versionCode>\n")
                    .append("    <versionName>").append(escape(u.versionName)).append("</versionName>\n")
                    .append("    <updateMode>").append(u.updateMode).append("</updateMode>\n")
                    .append("    <description>").append(escape(u.description)).append("</description>\n")
                    .append("    <url>").append(url()).append("aaa/file/").append(u.apk).append("</url>\n")
                    .append("    <md5>").append(u.md5).append("</md5>\n")
                    .append("  </package>\n");
        }
        return xml.append("</packages>\n").toString();
    }

    // ---- helpers

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return m;
    }

    /** The BaseData envelope. */
    private static Map<String, Object> result(int result) {
        return map("description", result == 1 ? "success" : "failed", "result", result);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The text of the multipart/form-data part with this name. */
    private static String part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String p : new String(body, StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"")) {
                return p.substring(head + 4, p.length() - 2);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
