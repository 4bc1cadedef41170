package com.mw.audio.media;

public interface IAudioSink {
    /**
     * pt is the frame length in ms and bufferLen the jitter buffer depth in packets.
     */
    boolean start(int fs, int pt, int bufferLen);
    void write(byte[] array, int start, int len);
    void stop();
}
