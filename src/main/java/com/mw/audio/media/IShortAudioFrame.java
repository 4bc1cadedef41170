/*
 * Callback that fills a caller-supplied frame of shorts and receives the shared echo processor.
 */
package com.mw.audio.media;

import com.mw.audio.media.javaimpl.VqeWrapper;

public interface IShortAudioFrame {
    void stepFrame(short[] array, VqeWrapper vqeWrapper);
}
