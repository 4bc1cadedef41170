/*
 * Exposes a native peer-to-peer SDK to Java: SDK setup, RPC login, per-device media connections
 * and decoding, audio, local recording, record lists and device settings. Every method except
 * setDecodeSurface is native. Most methods take a justDevId string and return an int status, and
 * the ERR_ and CONN_STAT_ constants name some of those values. Asynchronous results come back
 * through the nested callback interfaces passed in, several of which report either a reply or a
 * timeout. setDecodeSurface, the only Java-side logic, binds rendering to AndroidVideoDecoder and
 * creates or frees the native decoder and audio device.
 */
package com.mk.p2p;

import android.view.Surface;

import com.mk.video.codec.AndroidVideoDecoder;

import java.nio.ByteBuffer;

public class P2pApi {
    public static final int P2P_SDK_MK = 0;
    public static final int P2P_SDK_UDX = 1;

	/**
	 * Receives a frame as a ByteBuffer along with its valid length, an int timestamp and a frame
	 * type.
	 */
	public static interface IRawFrame {
        public void onRawFrame(ByteBuffer frame, int length, int timestamp, int frameType);
    }

    public static interface IMediaEvent {
        public void onMediaEvent(String id, int type, String msg);
    }

    /**
     * An asynchronous reply arrives either as onResponse with the string value or as onTimeout.
     */
    public static interface IStringRsp {
        public void onResponse(String val);
        public void onTimeout();
    }
    public static interface IAlarm {
        public void onAlarmNotice(String id);
    }
    public static interface ISnapShot {
        void onSnapshot(int code, String did);
    }
    public static interface IUpgrade {
        void onUpgradeFileNum(int fileNum);
    }

    public static interface IRecListRsp {
        public void onResponse(int[] record, int num);
        public void onTimeout();
    }

    public static final int CONN_STAT_CONNECTED = 0;
    public static final int CONN_STAT_DISCONNECTED = 1;
    public static final int CONN_STAT_TIMEOUT = 2;
    /**
     * Unlike the surrounding constants, these three are static but not final. Any assignment
     * anywhere changes them for every caller, and their values are read at run time rather than
     * inlined.
     */
    public static int TALK_MODE_RECORD_START = 100;
    public static int TALK_MODE_RECORD_END = 101;
    public static int TALK_MODE_LIVE = 102;


    public static interface IMeidaConnStatus {
        public void onConnected();
        public void onTimeout();
    }

    public static interface IRpcConnStatus {
        public void onNewState(int state);
    }
    public static final int LIVE_VID_MODE_0 = 0;
    public static final int LIVE_VID_MODE_1 = 1;
    public static final int LIVE_VID_MODE_2 = 2;

    public static final int ERR_NOERROR = 0;
    public static final int ERR_ONLY_ONE_RPC_CONN_SUPPORTED = -10001;
    /**
     * Derived from the RPC code: -10001 - 1 = -10002. Every ERR_ failure code is negative, next to
     * ERR_NOERROR at 0, while MC_ALREADY_CONNECTED is -101.
     */
    public static final int ERR_ONLY_ONE_MEDIA_CONN_SUPPORTED = ERR_ONLY_ONE_RPC_CONN_SUPPORTED - 1;
    public static final int ERR_RPC_NOT_CONNETED = -10000;
    public static final int MC_ALREADY_CONNECTED = -101;

    public static native int sdkInit();
    public static native int sdkDeInit();
    public static native int sdkSetP2pSdk(int module);

    public static native String getSdkVersion();
    /**
     * SdkUtils.init calls this with the absolute paths of the certificate and key it copies into
     * app storage.
     */
    public static native void setSslCertPath(String certPath, String keyPath);
    public static native int rpcLogin(String host, int port, boolean debugMsg, String loginName, int loginTicket, IRpcConnStatus callback);
    public static native int rpcDisconnect();
    public static native int openIssStream(String justDevId, String streamType);

    public static native int getDeviceInfo(String justDevId, IStringRsp callback);
    public static native int setLogUrl(String justDevId, String logUrl, String logName, String logKey);
    public static native int openMediaConn (String devId, int connType, IMeidaConnStatus callback);
    public static native int mediaStreamAttach2Decoder(String justDevId);
    public static native int mediaMcStreamAttach2Decoder(String justDevId, String streamName);
    public static native int releaseGlobalSoftDecoder();
    public static native int setupGlobalSoftDecoder(IRawFrame frameCallback, ByteBuffer codedFrameBuff, int type, int format, int cpuNum, int deinterlaceMode);
    public static native int setupAudioDevice();
    public static native int releaseAudioDevice();

    public static native boolean isDefDecodingEnabled();
    public static native boolean isLocalMicEnabled();
    public static native boolean isLocalRecordEnabled();

    /**
     * These are private, so setDecodeSurface is the only way to reach them. It always pairs each
     * one with the matching audio device call.
     */
    private static native int setupDecoder();
    private static native int releaseDecoder();
    public static native void setLiveVideoMode(String justDevId, int videoMode);

    public static native int isRemoteMicEnabled();

    public static native int mediaStreamPause(String justDevId);
    public static native int mediaStreamResume(String justDevId);
    public static native int getMediaConnStat(String justDevId);
    public static native int getMediaConnType(String justDevId);

    public static native int notifyBind(String justDevId, String strDes);
    public static native int informBindingstatus(int isbind);
    public static native int setLoginInfo(String justDevId, String login, String ps);


    public static native int setAlarmCb(IAlarm callback);
    public static native int requestSnapshot(String justDevId, String sndAddr, ISnapShot callback);
    public static native int startFwUpdate(String justDevId, IUpgrade callback);
    public static native int backToLive(String justDevId);
    public static native void seekRecTo(String justDevId, String strTimeStamp);

    /**
     * Returns nothing itself. The record list arrives only through IRecListRsp, either as an int
     * array with a count or as a timeout.
     */
    public static native void getRecSectionList(String justDevId, String startTime, String endTime,int timeType, IRecListRsp callback);
    public static native void setLocalMicEnabled(boolean enabled);
    public static native void setLocalRecord(String justDevId, boolean enabled, String fileRootPath);
    public static native int getRpcConnStat();
    public static native int setDefDecoding(boolean enabled);

    public static native int getLatestIFrame(String justDevId, int videoMode, ByteBuffer databuffer);
    public static native void setAudioSpkVolume(String justDevId, int volume);
    public static native void setRemoteMicEnabled(String justDevId, boolean enabled);

    public static native void setMirrorMode(String justDevId, int mirrorMode);
    public static native void setFlipMode(String justDevId, int flipMode);
    public static native void setSystemtimeZone(String justDevId, int timeZone, String country);

    public static native void setIrcutMode(String justDevId, int ircutMode);
    public static native void setLedControl(String justDevId, int ledctl, int ircutMode);
    public static native void setGlobalMediaEventCb(IMediaEvent callback);

    public static native int getStreamBps(String justDevId);
    public static native int encodeTime(String timeStamp);
    public static native String decodeTime(int timeStamp);
    public static native int setMdEnable(String justDevId, int enable);
    public static native void setMdDuration(String justDevId, String sTimestampY, String sTimestampN);

    public static native int setCodedVidCallback(String justDevId, ByteBuffer codedFrameBuff, IRawFrame frameCallback);

    public static native int setCodedAudCallback(String justDevId, ByteBuffer codedFrameBuff, IRawFrame frameCallback);
    public static native int setSensitive(String justDevId, int sensitive);
    public static native int setTalkingMode(int mode);
    public static native String getSerialId(String appprefix, int num);
    public static native int setturnOnsensor(String justDevId);
    public static native int setturnOffsensor(String justDevId);
    public static native int setSystemReboot(String justDevId);
    public static native int setLanguage(String justDevId, int language);

    /**
     * The surface is handed to AndroidVideoDecoder first in both branches. A non-null surface then
     * sets up the native decoder and audio device, and null releases both, so passing null is how
     * rendering is torn down.
     */
    public static void setDecodeSurface(final Surface surface) {
        AndroidVideoDecoder.setRenderSurface(surface);
        if (surface != null) {
            setupDecoder();
            setupAudioDevice();
        } else {
            releaseDecoder();
            releaseAudioDevice();
        }
    }
}
