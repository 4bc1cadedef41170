/*
 * Creates the capture device; each call returns a new JavaAudioSource.
 */
package com.mw.audio.media;

import com.mw.audio.media.javaimpl.JavaAudioSource;

public class AudioDeviceFactory {
    static public IAudioSource createAudioSource(){
        return new JavaAudioSource();
    }
}
