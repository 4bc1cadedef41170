/*
 * Audio capture contract: start delivers recorded frames to callbacks until stop is called.
 */
package com.mw.audio.media;

public interface IAudioSource {
    public interface IAudioRecordCallback{
        void onNewFrame(short[] audio);
    }

    boolean start(int fs,int ch, int pt, IAudioRecordCallback cb, IShortAudioFrame safCb);
    boolean stop();
}
