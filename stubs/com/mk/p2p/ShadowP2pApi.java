package com.mk.p2p;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.util.Log;

import com.mk.video.codec.AndroidVideoDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera SDK's native library behind P2pApi (it does not exist here). It answers
 * each call from the cameras' state in Cameras and calls back on the stand-in thread. The stream of
 * the camera attached to the decoder goes through the app's AndroidVideoDecoder onto the surface
 * that setDecodeSurface set, and into the local recording. Calls not implemented here (setSslCertPath,
 * setLoginInfo, setLogUrl, sdkSetP2pSdk, ...) keep Robolectric's default for an instrumented native:
 * they do nothing and return 0, which is ERR_NOERROR.
 */
@Implements(P2pApi.class)
public class ShadowP2pApi {
    private static final String TAG = "ShadowP2pApi";
    private static final Object LOCK = Cameras.LOCK;

    private static int rpcState = P2pApi.CONN_STAT_DISCONNECTED;
    private static P2pApi.IAlarm alarmCb;
    private static P2pApi.IMediaEvent mediaEventCb;
    private static String attached; // the camera whose stream goes to the decoder
    private static boolean decoding; // between setupDecoder and releaseDecoder
    private static AndroidVideoDecoder decoder; // used on the stand-in thread only
    private static boolean defDecoding = true;
    private static P2pApi.IRawFrame softDecoderCb;
    private static ByteBuffer softDecoderBuffer;
    private static int talkMode = P2pApi.TALK_MODE_RECORD_END;
    private static boolean localMic;
    private static String recordId;
    private static File recordFile;
    private static RandomAccessFile record;
    private static Cameras.Camera answered; // the camera getSerialId last answered

    static void resetState() {
        rpcState = P2pApi.CONN_STAT_DISCONNECTED;
        alarmCb = null;
        mediaEventCb = null;
        attached = null;
        decoding = false;
        decoder = null;
        defDecoding = true;
        softDecoderCb = null;
        softDecoderBuffer = null;
        talkMode = P2pApi.TALK_MODE_RECORD_END;
        localMic = false;
        AudioDevice.close();
        stopRecord();
        answered = null;
    }

    private static void later(Runnable r) {
        Cameras.sdk.execute(r);
    }

    /** What a camera that does not answer gets: its timeout, once the SDK has waited for it. */
    private static void timeout(Runnable r) {
        Cameras.sdk.schedule(r, Cameras.answerTimeoutMs, TimeUnit.MILLISECONDS);
    }

    private interface Setting {
        void apply(Cameras.Camera c);
    }

    /** Changes an online camera's state; -1 if it is not online. */
    private static int set(String id, Setting setting) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(id);
            if (c == null) {
                return -1;
            }
            setting.apply(c);
            return P2pApi.ERR_NOERROR;
        }
    }

    @Implementation
    protected static int sdkInit() {
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int sdkDeInit() {
        synchronized (LOCK) {
            resetState();
        }
        return P2pApi.ERR_NOERROR;
    }

    // ---- RPC session and alarms

    /** Connects unless there is no RPC server address to connect to. */
    @Implementation
    protected static int rpcLogin(String host, int port, boolean debugMsg, String loginName, int loginTicket,
                                  final P2pApi.IRpcConnStatus callback) {
        final boolean ok = host != null && !host.isEmpty() && port > 0;
        synchronized (LOCK) {
            rpcState = ok ? P2pApi.CONN_STAT_CONNECTED : P2pApi.CONN_STAT_TIMEOUT;
        }
        Runnable answer = () -> callback.onNewState(ok ? P2pApi.CONN_STAT_CONNECTED : P2pApi.CONN_STAT_TIMEOUT);
        if (ok) {
            later(answer);
        } else {
            timeout(answer);
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int rpcDisconnect() {
        synchronized (LOCK) {
            rpcState = P2pApi.CONN_STAT_DISCONNECTED;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int getRpcConnStat() {
        synchronized (LOCK) {
            return rpcState;
        }
    }

    @Implementation
    protected static int setAlarmCb(P2pApi.IAlarm callback) {
        alarmCb = callback;
        return P2pApi.ERR_NOERROR;
    }

    /** On the stand-in thread: the service's alarm notice, its clip's URL, reaches the app over the RPC session. */
    static void alarm(String clipUrl) {
        P2pApi.IAlarm cb = alarmCb;
        if (cb != null && getRpcConnStat() == P2pApi.CONN_STAT_CONNECTED) {
            cb.onAlarmNotice(clipUrl);
        }
    }

    // ---- adding a camera

    /** Waits up to num ms for a camera that joined with this sequence id: "SID=<sn>#BID=<0 unbound|1>". */
    @Implementation
    protected static String getSerialId(String appprefix, int num) {
        Cameras.Camera c = Cameras.waitForSequence(appprefix, num);
        if (c == null) {
            return null;
        }
        synchronized (LOCK) {
            answered = c;
            return "SID=" + c.sn + "#BID=" + (c.bound ? 1 : 0);
        }
    }

    /** Tells the camera getSerialId answered whether it is now bound (0) or not (-1). */
    @Implementation
    protected static int informBindingstatus(int isbind) {
        synchronized (LOCK) {
            if (answered == null) {
                return -1;
            }
            answered.bound = isbind == 0;
            return P2pApi.ERR_NOERROR;
        }
    }

    @Implementation
    protected static int notifyBind(String justDevId, String strDes) {
        return set(justDevId, c -> c.bound = true);
    }

    // ---- settings

    @Implementation
    protected static int getDeviceInfo(String justDevId, final P2pApi.IStringRsp callback) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(justDevId);
            if (c == null) {
                timeout(callback::onTimeout);
            } else {
                final String info = c.info();
                later(() -> callback.onResponse(info));
            }
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static void setIrcutMode(String justDevId, int ircutMode) {
        set(justDevId, c -> c.ircut = ircutMode);
    }

    /** ledctl 2 is the blue lamp (SettingsActivity's indicator lamp); the camera has no other. */
    @Implementation
    protected static void setLedControl(String justDevId, int ledctl, int state) {
        if (ledctl == 2) {
            set(justDevId, c -> c.blueLed = state);
        }
    }

    @Implementation
    protected static void setMirrorMode(String justDevId, int mirrorMode) {
        set(justDevId, c -> c.mirror = mirrorMode);
    }

    @Implementation
    protected static void setFlipMode(String justDevId, int flipMode) {
        set(justDevId, c -> c.flip = flipMode);
    }

    @Implementation
    protected static int setMdEnable(String justDevId, int enable) {
        return set(justDevId, c -> c.mdEnable = enable);
    }

    @Implementation
    protected static int setSensitive(String justDevId, int sensitive) {
        return set(justDevId, c -> c.sensitive = sensitive);
    }

    @Implementation
    protected static void setAudioSpkVolume(String justDevId, int volume) {
        set(justDevId, c -> c.spkVolume = volume);
    }

    /** The camera's sound towards the phone; a null id means the camera attached to the decoder. */
    @Implementation
    protected static void setRemoteMicEnabled(String justDevId, boolean enabled) {
        set(justDevId != null ? justDevId : attached, c -> c.micEnabled = enabled);
    }

    @Implementation
    protected static int isRemoteMicEnabled() {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(attached);
            return c != null && c.micEnabled ? 1 : 0;
        }
    }

    @Implementation
    protected static void setSystemtimeZone(String justDevId, int timeZone, String country) {
        set(justDevId, c -> {
            c.zoneMinutes = timeZone;
            c.zoneAddr = country;
        });
    }

    @Implementation
    protected static int setLanguage(String justDevId, int language) {
        return set(justDevId, c -> c.language = language);
    }

    @Implementation
    protected static int setSystemReboot(String justDevId) {
        Cameras.Camera c = Cameras.online(justDevId);
        if (c == null) {
            return -1;
        }
        c.reboot();
        return P2pApi.ERR_NOERROR;
    }

    /** Reports files 1..7 downloaded, then 200 and the camera runs the new version; -1 on failure. */
    @Implementation
    protected static int startFwUpdate(String justDevId, final P2pApi.IUpgrade callback) {
        final Cameras.Camera c = Cameras.online(justDevId);
        if (c == null) {
            timeout(() -> callback.onUpgradeFileNum(-1));
            return -1;
        }
        later(() -> upgradeStep(c, callback, 1));
        return P2pApi.ERR_NOERROR;
    }

    private static void upgradeStep(final Cameras.Camera c, final P2pApi.IUpgrade callback, final int file) {
        int report;
        synchronized (LOCK) {
            if (!c.online || c.firmware.equals(c.latestFirmware)) {
                report = -1;
            } else if (file > Cameras.FW_FILES) {
                c.firmware = c.latestFirmware;
                report = 200;
            } else {
                report = file;
            }
        }
        callback.onUpgradeFileNum(report);
        if (report == file) {
            Cameras.sdk.schedule(() -> upgradeStep(c, callback, file + 1), Cameras.TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    // ---- media connection and stream

    /** Exactly one of onConnected (online camera) and onTimeout (offline) follows. */
    @Implementation
    protected static int openMediaConn(final String devId, int connType, final P2pApi.IMeidaConnStatus callback) {
        synchronized (LOCK) {
            final Cameras.Camera c = Cameras.get(devId);
            if (c == null || !c.online) {
                if (c != null) {
                    c.media = Cameras.MEDIA_CONNECTING;
                }
                timeout(() -> {
                    synchronized (LOCK) {
                        if (c != null && c.media == Cameras.MEDIA_CONNECTING) {
                            c.media = Cameras.MEDIA_TIMEOUT;
                        }
                    }
                    callback.onTimeout();
                });
                return P2pApi.ERR_NOERROR;
            }
            if (c.media != Cameras.MEDIA_CONNECTED) {
                c.media = Cameras.MEDIA_CONNECTING;
            }
            later(() -> {
                boolean ok;
                synchronized (LOCK) {
                    ok = c.online;
                    if (ok && c.media != Cameras.MEDIA_CONNECTED) {
                        c.media = Cameras.MEDIA_CONNECTED;
                        c.paused = false;
                        c.playback = -1;
                        c.playbackEnded = false;
                    }
                }
                if (ok) {
                    callback.onConnected();
                } else {
                    timeout(callback::onTimeout);
                }
            });
            return P2pApi.ERR_NOERROR;
        }
    }

    @Implementation
    protected static int getMediaConnStat(String justDevId) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.get(justDevId);
            return c == null ? Cameras.MEDIA_NONE : c.media;
        }
    }

    @Implementation
    protected static int mediaStreamPause(String justDevId) {
        return setPaused(justDevId, true);
    }

    @Implementation
    protected static int mediaStreamResume(String justDevId) {
        return setPaused(justDevId, false);
    }

    private static int setPaused(String id, boolean paused) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(id);
            if (c == null || c.media != Cameras.MEDIA_CONNECTED) {
                return -1;
            }
            c.paused = paused;
            return P2pApi.ERR_NOERROR;
        }
    }

    @Implementation
    protected static int mediaStreamAttach2Decoder(String justDevId) {
        synchronized (LOCK) {
            if (justDevId != null && !justDevId.equals(attached)) {
                later(ShadowP2pApi::releaseVideoDecoder); // the next stream starts with its own parameter sets
            }
            attached = justDevId;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int mediaMcStreamAttach2Decoder(String justDevId, String streamName) {
        return mediaStreamAttach2Decoder(justDevId);
    }

    @Implementation
    protected static int setupDecoder() {
        synchronized (LOCK) {
            decoding = true;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int releaseDecoder() {
        synchronized (LOCK) {
            decoding = false;
        }
        later(ShadowP2pApi::releaseVideoDecoder);
        return P2pApi.ERR_NOERROR;
    }

    private static void releaseVideoDecoder() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Implementation
    protected static int setupAudioDevice() {
        later(AudioDevice::open);
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int releaseAudioDevice() {
        later(AudioDevice::close);
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static boolean isDefDecodingEnabled() {
        return defDecoding;
    }

    @Implementation
    protected static int setDefDecoding(boolean enabled) {
        defDecoding = enabled;
        return P2pApi.ERR_NOERROR;
    }

    /** Decoded pictures for the fish-eye view; the stand-in's pictures are plain grey. */
    @Implementation
    protected static int setupGlobalSoftDecoder(P2pApi.IRawFrame frameCallback, ByteBuffer codedFrameBuff, int type,
                                                int format, int cpuNum, int deinterlaceMode) {
        synchronized (LOCK) {
            softDecoderCb = frameCallback;
            softDecoderBuffer = codedFrameBuff;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static int releaseGlobalSoftDecoder() {
        synchronized (LOCK) {
            softDecoderCb = null;
            softDecoderBuffer = null;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static void setLiveVideoMode(String justDevId, int videoMode) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(justDevId);
            if (c != null && videoMode >= 0 && videoMode < Cameras.KBPS.length) {
                c.videoMode = videoMode;
            }
        }
    }

    @Implementation
    protected static int getStreamBps(String justDevId) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.get(justDevId);
            return c == null ? 0 : c.bps;
        }
    }

    @Implementation
    protected static void setGlobalMediaEventCb(P2pApi.IMediaEvent callback) {
        mediaEventCb = callback;
    }

    static void onMediaEvent(String id, int type, String msg) {
        P2pApi.IMediaEvent cb = mediaEventCb;
        if (cb != null) {
            cb.onMediaEvent(id, type, msg);
        }
    }

    /** On the stand-in thread: a frame of a streaming camera reaches the decoder, recording and callbacks. */
    static void onFrame(Cameras.Camera c, byte[] frame) throws IOException {
        P2pApi.IRawFrame soft = null;
        ByteBuffer softBuffer = null;
        boolean decode;
        boolean listen;
        boolean talk;
        int[] size;
        synchronized (LOCK) {
            boolean isAttached = c.sn.equals(attached);
            listen = isAttached && c.micEnabled;
            talk = isAttached && localMic
                    && (talkMode == P2pApi.TALK_MODE_RECORD_START || talkMode == P2pApi.TALK_MODE_LIVE);
            decode = isAttached && decoding && defDecoding;
            if (isAttached && softDecoderCb != null) {
                soft = softDecoderCb;
                softBuffer = softDecoderBuffer;
            }
            size = Cameras.SIZES[c.videoMode];
            if (record != null && c.sn.equals(recordId)) {
                record.write(frame);
            }
        }
        int timestamp = (int) (Cameras.now() / 1000);
        int yuv = size[0] * size[1] * 3 / 2;
        if (soft != null && softBuffer != null && softBuffer.capacity() >= yuv) {
            softBuffer.clear();
            for (int i = 0; i < yuv; i++) {
                softBuffer.put((byte) 0x80);
            }
            soft.onRawFrame(softBuffer, yuv, timestamp, frame[4] & 0x1f);
        }
        if (decode) {
            decode(frame, size);
        }
        if (listen || talk) {
            AudioDevice.step(c, listen, talk);
        }
    }

    /** Feeds one access unit through the app's decoder, as the SDK does on the render surface. */
    private static void decode(byte[] frame, int[] size) {
        if (decoder == null) {
            AndroidVideoDecoder d = new AndroidVideoDecoder(size[0], size[1], Cameras.TICKS_PER_SECOND);
            if (!d.init(Cameras.SPS, Cameras.PPS)) {
                return;
            }
            decoder = d;
        }
        int in = decoder.dequeueInputBuffer();
        ByteBuffer b = in >= 0 ? decoder.getInputBuffers()[in] : null;
        if (b != null && b.capacity() >= frame.length) {
            b.clear();
            b.put(frame);
            decoder.queueInputBuffer(in, 0, frame.length, 0, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out = decoder.dequeueOutputBuffer(info, 0);
        if (out >= 0) {
            decoder.releaseOutputBuffer(out);
        }
    }

    /** The camera's latest I-frame with its parameter sets; its length, or -1. */
    @Implementation
    protected static int getLatestIFrame(String justDevId, int videoMode, ByteBuffer databuffer) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.get(justDevId);
            byte[] f = c == null ? null : c.lastIFrame;
            int n = f == null ? 0 : Cameras.SPS.length + Cameras.PPS.length + f.length;
            if (f == null || databuffer.capacity() < n) {
                return -1;
            }
            databuffer.clear();
            databuffer.put(Cameras.SPS).put(Cameras.PPS).put(f);
            return n;
        }
    }

    /** The camera's picture as a JPEG file at sndAddr; onSnapshot(0, id), or -1 when it fails. */
    @Implementation
    protected static int requestSnapshot(final String justDevId, final String sndAddr, final P2pApi.ISnapShot callback) {
        final int[] size;
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(justDevId);
            if (c == null) {
                timeout(() -> callback.onSnapshot(-1, justDevId));
                return P2pApi.ERR_NOERROR;
            }
            size = Cameras.SIZES[c.videoMode];
        }
        later(() -> {
            Bitmap picture = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
            picture.eraseColor(0xff808080);
            boolean ok;
            try (OutputStream out = new FileOutputStream(sndAddr)) {
                ok = picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                ok = false;
            }
            callback.onSnapshot(ok ? 0 : -1, justDevId);
        });
        return P2pApi.ERR_NOERROR;
    }

    // ---- SD-card playback

    /** The camera's recordings between the two times as flat start/end pairs, newest first. */
    @Implementation
    protected static void getRecSectionList(String justDevId, String startTime, String endTime, int timeType,
                                            final P2pApi.IRecListRsp callback) {
        long from = Cameras.parseTime(startTime);
        long to = Cameras.parseTime(endTime);
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(justDevId);
            if (c == null) {
                timeout(callback::onTimeout);
                return;
            }
            List<long[]> found = new ArrayList<>();
            for (long[] s : c.sdcard ? c.sections : new ArrayList<long[]>()) {
                if (s[1] >= from && s[0] <= to) {
                    found.add(0, s);
                }
            }
            final int[] list = new int[found.size() * 2];
            for (int i = 0; i < found.size(); i++) {
                list[2 * i] = (int) found.get(i)[0];
                list[2 * i + 1] = (int) found.get(i)[1];
            }
            later(() -> callback.onResponse(list, list.length / 2));
        }
    }

    @Implementation
    protected static void seekRecTo(String justDevId, String strTimeStamp) {
        synchronized (LOCK) {
            Cameras.Camera c = Cameras.online(justDevId);
            if (c != null && c.media == Cameras.MEDIA_CONNECTED && c.sdcard) {
                c.seek(Cameras.parseTime(strTimeStamp));
            }
        }
    }

    @Implementation
    protected static int backToLive(String justDevId) {
        return set(justDevId, c -> {
            c.playback = -1;
            c.playbackEnded = false;
        });
    }

    /** Epoch seconds to "yyyy-MM-dd_HH_mm_ss" in the phone's time zone. */
    @Implementation
    protected static String decodeTime(int timeStamp) {
        return Cameras.formatTime(timeStamp);
    }

    @Implementation
    protected static int encodeTime(String timeStamp) {
        return (int) Cameras.parseTime(timeStamp);
    }

    // ---- local recording, talk-back

    /** Records the camera's stream to fileRootPath/recs/yyyy-MM-dd/yyyy-MM-dd_HH_mm_ss.mp4. */
    @Implementation
    protected static void setLocalRecord(String justDevId, boolean enabled, String fileRootPath) {
        synchronized (LOCK) {
            stopRecord();
            if (!enabled) {
                return;
            }
            String name = Cameras.formatTime(Cameras.now() / 1000);
            File dir = new File(new File(fileRootPath, "recs"), name.substring(0, 10));
            try {
                dir.mkdirs();
                recordFile = new File(dir, name + ".mp4");
                record = new RandomAccessFile(recordFile, "rw");
                record.setLength(0);
                // an ISO media file: its type box, then the stream in a media-data box
                record.writeInt(24);
                record.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
                record.writeInt(0x200);
                record.write("isomavc1".getBytes(StandardCharsets.US_ASCII));
                record.writeInt(0);
                record.write("mdat".getBytes(StandardCharsets.US_ASCII));
                record.write(Cameras.SPS);
                record.write(Cameras.PPS);
                recordId = justDevId;
            } catch (IOException e) {
                Log.e(TAG, "setLocalRecord", e);
                stopRecord();
            }
        }
    }

    private static void stopRecord() {
        if (record == null) {
            return;
        }
        final String path = recordFile.getAbsolutePath();
        final String id = recordId;
        try {
            record.seek(24);
            record.writeInt((int) record.length() - 24);
            record.close();
        } catch (IOException e) {
            Log.e(TAG, "stopRecord", e);
        }
        record = null;
        recordFile = null;
        recordId = null;
        final long now = new Date().getTime() / 1000;
        later(() -> onMediaEvent(id, Constants.MEDIA_EVENT_TYPE_NEW_REC_FILE, now + "," + path));
    }

    @Implementation
    protected static boolean isLocalRecordEnabled() {
        synchronized (LOCK) {
            return record != null;
        }
    }

    @Implementation
    protected static int setTalkingMode(int mode) {
        synchronized (LOCK) {
            talkMode = mode;
        }
        return P2pApi.ERR_NOERROR;
    }

    @Implementation
    protected static void setLocalMicEnabled(boolean enabled) {
        synchronized (LOCK) {
            localMic = enabled;
        }
    }

    @Implementation
    protected static boolean isLocalMicEnabled() {
        synchronized (LOCK) {
            return localMic;
        }
    }
}
