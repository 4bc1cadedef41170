/*
 * Packet transport contract: start registers the receive callback, and sendAudio sends bytes to an
 * opaque target.
 */
package com.mw.audio.media;

public interface ITransport {
    public interface OnIncomingFrame {
        void onNewFrame(byte[] buffer, int pos, int length);
    }

    boolean start(OnIncomingFrame cb);

    @SuppressWarnings("unused")
    void sendAudio(byte[] audio, int start, int len, Object target);
}
