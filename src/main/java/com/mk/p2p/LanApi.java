/*
 * Declares native LAN functions: init and deInit, unicast start, stop and connection control per
 * id, LAN scanning that reports through IScanCb, full-id lookup from a partial id, and multicast
 * group calls. Every method is native and returns an int or a String, and init takes the
 * IConnStateCb that receives per-id states.
 */
package com.mk.p2p;

public class LanApi {
    /**
     * Its parameters describe one found device: id, name, IP address, model and port, plus a
     * repolicy value.
     */
    public static interface IScanCb {
        void onScanned(String devid, String devname, String devip, String devmodel, int devport, int repolicy);
    }

    public static interface IConnStateCb {
        void onNewState(String id, int state);
    }


    /**
     * Connection states 0 to 4, in the order connected, rejected, timeout, closed, error.
     */
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_REJECTED = 1;
    public static final int STATE_TIMEOUT = 2;
    public static final int STATE_CLOSED = 3;
    public static final int STATE_ERROR = 4;

    public static native int init(String id, int type, IConnStateCb callback);
    public static native int deInit();


    // Unicasting
    public static native int ucStart(String id, int port);
    public static native int ucStop(String id, int port);
    public static native int requestConnection(String id, int timeout);
    public static native int disconnect(String id, int timeout);

    public static native int mediaPause(String id, int timeout);
    public static native int mediaResume(String id, int timeout);
    public static native int forceIframe(String id, int timeout);
    public static native int isConnected(String id, int timeout);


    public static native int lanScanStart(IScanCb callback, int timeoutMS);
    public static native int lanScanStop();

    public static native String getFullIds(String partialDid);

    // multicasting
    public static native int mcStart(String groupId, int ttl);
    public static native int mcJoin(String groupId, String did);
    public static native int mcLeave(String groupId);
    public static native int mcJoined(String groupId);

}
