package com.mk.p2p;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cameras that the camera SDK's native library talks to (neither exists here).
 * ShadowP2pApi answers the app's P2pApi calls from the state kept here; runs and tests use this
 * class to add cameras and to act as them. A camera's P2P id, the DevicesBean sessionid that the
 * app passes to P2pApi, is its serial number. The SDK's callbacks and the cameras' streams run on
 * one stand-in thread, as the real SDK calls back from its own threads.
 */
public final class Cameras {
    private static final String TAG = "Cameras";

    /** What cameras report to the service; the server stand-in records it. */
    public interface Listener {
        /** The camera joined a Wi-Fi network with the sequence id that the phone sent it. */
        void onJoined(String sn, String sequenceId);

        /**
         * The camera's motion detection went off at timeSeconds (epoch seconds); returns the URL of the clip
         * the service keeps of it, which the service's alarm notice carries, or null if it keeps none.
         */
        String onAlarm(String sn, long timeSeconds);
    }

    /** How long a request to a camera that does not answer waits before it times out. */
    public static int answerTimeoutMs = 3000;

    static final int TICK_MS = 200; // one video frame per tick
    static final int TICKS_PER_SECOND = 1000 / TICK_MS;
    static final int REBOOT_MS = 3000;
    static final int FW_FILES = 7; // ROMUpgradeActivity shows progress as n of 7 files
    // media connection states as getMediaConnStat reports them; MediaConnectManager leaves 0 and 1 alone
    static final int MEDIA_CONNECTED = 0, MEDIA_CONNECTING = 1, MEDIA_TIMEOUT = 2, MEDIA_NONE = -1;
    static final int[] KBPS = {20, 12, 8}; // by LIVE_VID_MODE_0..2; a picture-less stream is small
    static final int[][] SIZES = {{1280, 720}, {640, 360}, {320, 180}};
    // H.264 parameter sets sent ahead of the first frame
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe8};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    static final Object LOCK = Cameras.class;
    static final Map<String, Camera> CAMERAS = new LinkedHashMap<>();
    static ScheduledExecutorService sdk;
    private static Listener listener;
    private static int count;
    private static long ticks;

    static {
        start();
    }

    private Cameras() {
    }

    /** One camera and its settings, SD card and stream. */
    public static final class Camera {
        final String sn;
        final boolean fisheye;
        boolean online;
        final String ip;
        final String mac;
        String wifiName = "";
        String sequenceId;
        boolean bound;
        int wifiSignal = 80;
        String zoneAddr = TimeZone.getDefault().getID();
        int zoneMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        int language = 1;
        int ircut = 0;
        int blueLed = 1;
        int flip = 0;
        int mirror = 0;
        int mdEnable = 1;
        int sensitive = 50;
        int spkVolume = 50;
        boolean micEnabled = true;
        boolean sdcard = true;
        final List<long[]> sections = new ArrayList<>(); // {start, end} epoch seconds, ascending
        String firmware = "1.0.0";
        String latestFirmware = "1.0.0";
        int videoMode = P2pApi.LIVE_VID_MODE_0;
        // stream
        int media = MEDIA_NONE;
        boolean paused;
        long playback = -1; // position in the SD-card recordings (epoch seconds), -1 = live
        boolean playbackEnded;
        int frames;
        int bytes;
        int bps;
        byte[] lastIFrame;
        long talkBytes;

        Camera(String sn, boolean online, boolean fisheye, int n) {
            this.sn = sn;
            this.online = online;
            this.fisheye = fisheye;
            ip = "192.168.1." + (100 + n % 150);
            mac = String.format("02:00:00:00:%02x:%02x", (n >> 8) & 0xff, n & 0xff);
        }

        public String getSn() {
            return sn;
        }

        public boolean isFisheye() {
            return fisheye;
        }

        public boolean isOnline() {
            synchronized (LOCK) {
                return online;
            }
        }

        /** Bound as the phone last told it (informBindingstatus). */
        public boolean isBound() {
            synchronized (LOCK) {
                return bound;
            }
        }

        public String getFirmware() {
            synchronized (LOCK) {
                return firmware;
            }
        }

        /** The live video mode (P2pApi.LIVE_VID_MODE_0..2) the phone last set. */
        public int getVideoMode() {
            synchronized (LOCK) {
                return videoMode;
            }
        }

        /** The time zone's offset in minutes, as the phone last set it. */
        public int getZoneMinutes() {
            synchronized (LOCK) {
                return zoneMinutes;
            }
        }

        /** Bytes of talk-back audio the camera has received from the phone. */
        public long getTalkAudioBytes() {
            synchronized (LOCK) {
                return talkBytes;
            }
        }

        /** Going offline drops the camera's media connection. */
        public void setOnline(boolean on) {
            synchronized (LOCK) {
                online = on;
                if (!on) {
                    media = MEDIA_NONE;
                    playback = -1;
                    bps = 0;
                }
                LOCK.notifyAll();
            }
        }

        public void setSdcardInserted(boolean inserted) {
            synchronized (LOCK) {
                sdcard = inserted;
            }
        }

        /** A recording on the SD card from startSeconds to endSeconds (epoch seconds). */
        public void addRecording(long startSeconds, long endSeconds) {
            synchronized (LOCK) {
                int i = 0;
                while (i < sections.size() && sections.get(i)[0] < startSeconds) {
                    i++;
                }
                sections.add(i, new long[]{startSeconds, endSeconds});
            }
        }

        /** The firmware version the upgrade service offers this camera. */
        public void setLatestFirmware(String version) {
            synchronized (LOCK) {
                latestFirmware = version;
            }
        }

        /** Motion in front of the camera: an alarm if it is online and its motion detection is on. */
        public boolean raiseAlarm() {
            final long time = now() / 1000;
            synchronized (LOCK) {
                if (!online || mdEnable != 1) {
                    return false;
                }
            }
            sdk.execute(() -> {
                Listener l = listener;
                String clip = l == null ? null : l.onAlarm(sn, time);
                if (clip != null) {
                    ShadowP2pApi.alarm(clip);
                }
            });
            return true;
        }

        void reboot() {
            setOnline(false);
            sdk.schedule(() -> setOnline(true), REBOOT_MS, TimeUnit.MILLISECONDS);
        }

        String info() {
            try {
                return new JSONObject().put("sn", sn)
                        .put("ircut_mode", String.valueOf(ircut))
                        .put("blue_led", String.valueOf(blueLed))
                        .put("flip_mode", String.valueOf(flip))
                        .put("mirror_mode", String.valueOf(mirror))
                        .put("md_enable", String.valueOf(mdEnable))
                        .put("sensitive", sensitive)
                        .put("spk_volume", spkVolume)
                        .put("mic_enable", micEnabled ? "1" : "0")
                        .put("sdcard_inserted", sdcard)
                        .put("zone_addr", zoneAddr)
                        .put("time_zone", zoneMinutes)
                        .put("camera_en", language)
                        .put("wifi_name", Base64.encodeToString(wifiName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                        .put("wifi_signal", wifiSignal)
                        .put("local_fm_ver", firmware)
                        .put("latest_fm_ver", latestFirmware)
                        .put("need_upgrade", !firmware.equals(latestFirmware))
                        .put("ip_addr", ip)
                        .put("mac", mac)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Plays the SD card from time, or from the next recording after it. */
        void seek(long time) {
            for (long[] s : sections) {
                if (time <= s[1]) {
                    playback = Math.max(time, s[0]);
                    playbackEnded = false;
                    return;
                }
            }
            playback = time;
            playbackEnded = true;
        }

        boolean streaming() {
            return online && media == MEDIA_CONNECTED && !paused && !playbackEnded;
        }

        /** The next access unit of the camera's H.264 stream: an IDR frame each second. */
        byte[] nextFrame() {
            boolean key = frames++ % TICKS_PER_SECOND == 0;
            byte[] f = new byte[KBPS[videoMode] * 1000 / 8 / TICKS_PER_SECOND];
            f[3] = 1;
            f[4] = (byte) (key ? 0x65 : 0x41);
            for (int i = 5; i < f.length; i++) {
                f[i] = (byte) (frames + i);
            }
            if (key) {
                lastIFrame = f;
            }
            bytes += f.length;
            return f;
        }
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /** Adds a camera (or returns the one with this sn). */
    public static Camera add(String sn, boolean online, boolean fisheye) {
        synchronized (LOCK) {
            Camera c = CAMERAS.get(sn);
            if (c == null) {
                c = new Camera(sn, online, fisheye, ++count);
                CAMERAS.put(sn, c);
            }
            return c;
        }
    }

    public static Camera get(String sn) {
        synchronized (LOCK) {
            return sn == null ? null : CAMERAS.get(sn);
        }
    }

    /** Forgets every camera and the SDK's state; pending callbacks are dropped. */
    public static void reset() {
        synchronized (LOCK) {
            CAMERAS.clear();
            listener = null;
            sdk.shutdownNow();
            start();
            ShadowP2pApi.resetState();
        }
    }

    /**
     * The camera reads the QR code that AddDeviceFragmentFour shows (QRRequest's text): it joins the
     * Wi-Fi network in it and comes online. A camera not added yet is added (out of the box).
     */
    public static boolean readQrCode(String sn, String payload) {
        String[] fields = parseFields(payload);
        return fields != null && join(sn, fields);
    }

    /**
     * The camera opens its access point: a listener on a free loopback port that takes the message
     * AddDeviceByApFour.sendData writes (set AddDeviceByApFour.DEVICE_AP_ADDRESS to the address
     * returned). On a valid message the camera joins the Wi-Fi network in it and closes the listener.
     */
    public static InetSocketAddress openAccessPoint(final String sn) throws IOException {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (ServerSocket s = server) {
                while (true) {
                    try (Socket socket = s.accept()) {
                        String[] fields = parseApMessage(readAll(socket.getInputStream()));
                        if (fields != null && join(sn, fields)) {
                            return;
                        }
                        Log.w(TAG, sn + ": access point got a message it can't use");
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, sn + ": access point closed", e);
            }
        }, "camera-ap-" + sn);
        t.setDaemon(true);
        t.start();
        return (InetSocketAddress) server.getLocalSocketAddress();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** "16", the body's length in 3 digits, "0", the body, "ff". */
    static String[] parseApMessage(String m) {
        if (m.length() < 8 || !m.startsWith("16") || m.charAt(5) != '0' || !m.endsWith("ff")) {
            return null;
        }
        try {
            int n = Integer.parseInt(m.substring(2, 5));
            return m.length() == 6 + n + 2 ? parseFields(m.substring(6, 6 + n)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Five fields, each a 2-digit length and the value: SSID, password, sequence id (the three in
     * Base64), time-zone minutes, time-zone id. */
    static String[] parseFields(String s) {
        String[] f = new String[5];
        try {
            int i = 0;
            for (int k = 0; k < f.length; k++) {
                int n = Integer.parseInt(s.substring(i, i + 2));
                f[k] = s.substring(i + 2, i + 2 + n);
                i += 2 + n;
            }
            if (i != s.length()) {
                return null;
            }
            for (int k = 0; k < 3; k++) {
                f[k] = new String(Base64.decode(f[k], Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            Integer.parseInt(f[3]);
            return f;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean join(final String sn, final String[] f) {
        if (f[0].isEmpty() || f[2].isEmpty()) {
            return false;
        }
        synchronized (LOCK) {
            Camera c = add(sn, false, false);
            c.wifiName = f[0];
            c.sequenceId = f[2];
            c.zoneMinutes = Integer.parseInt(f[3]);
            c.zoneAddr = f[4];
            c.bound = false;
            c.setOnline(true);
        }
        sdk.execute(() -> {
            Listener l = listener;
            if (l != null) {
                l.onJoined(sn, f[2]);
            }
        });
        return true;
    }

    /** The online camera that joined with this sequence id, waiting up to waitMs for it. */
    static Camera waitForSequence(String sequenceId, long waitMs) {
        long end = now() + waitMs;
        synchronized (LOCK) {
            while (true) {
                for (Camera c : CAMERAS.values()) {
                    if (c.online && sequenceId != null && sequenceId.equals(c.sequenceId)) {
                        return c;
                    }
                }
                long left = end - now();
                if (left <= 0) {
                    return null;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** The camera with this P2P id if it is online (null otherwise). */
    static Camera online(String id) {
        synchronized (LOCK) {
            Camera c = get(id);
            return c != null && c.online ? c : null;
        }
    }

    /** The wall clock (under Robolectric, System.currentTimeMillis here would be its paused clock). */
    static long now() {
        return new Date().getTime();
    }

    static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    }

    /** "yyyy-MM-dd_HH_mm_ss" (the phone's time zone) to epoch seconds; 0 if it is not such a time. */
    static long parseTime(String time) {
        try {
            return time == null ? 0 : timeFormat().parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    static String formatTime(long seconds) {
        return timeFormat().format(new Date(seconds * 1000));
    }

    private static void start() {
        sdk = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "camera-sdk");
            t.setDaemon(true);
            return t;
        });
        sdk.scheduleAtFixedRate(Cameras::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /** Every streaming camera sends a frame; each second, its bit rate and time stamp. */
    private static void tick() {
        try {
            List<Camera> streaming = new ArrayList<>();
            List<byte[]> frames = new ArrayList<>();
            List<Long> times = new ArrayList<>();
            boolean second;
            synchronized (LOCK) {
                second = ++ticks % TICKS_PER_SECOND == 0;
                for (Camera c : CAMERAS.values()) {
                    if (!c.streaming()) {
                        c.bps = 0;
                        c.bytes = 0;
                        continue;
                    }
                    streaming.add(c);
                    frames.add(c.nextFrame());
                    if (second) {
                        c.bps = c.bytes * 8;
                        c.bytes = 0;
                        times.add(c.playback >= 0 ? c.playback : now() / 1000);
                        if (c.playback >= 0) {
                            c.seek(c.playback + 1);
                        }
                    }
                }
            }
            for (int i = 0; i < streaming.size(); i++) {
                ShadowP2pApi.onFrame(streaming.get(i), frames.get(i));
                if (second) {
                    ShadowP2pApi.onMediaEvent(streaming.get(i).sn, Constants.MEDIA_EVENT_TYPE_VID_TS,
                            times.get(i) + ",0");
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "tick", t);
        }
    }
}
