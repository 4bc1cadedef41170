package com.mw.audio.media.javaimpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ShortBuffer;

/**
 * Stand-in for the audio SDK's native voice processing behind VqeWrapper (echo cancelling, noise
 * suppression), which does not exist here: it passes the sound through unprocessed.
 */
@Implements(className = "com.mw.audio.media.javaimpl.VqeWrapper")
public class ShadowVqeWrapper {
    private static long instances;

    @Implementation
    protected long ProcessInit(int nAecMode, int nAecFixedDelay, int nAecNlp, int nFarVad, int nFarAgc, int nFarNs,
                               int nFarAdj, int nRefOverflowAdj, int nNeNs, int nNeAdj, int nNeVad) {
        synchronized (ShadowVqeWrapper.class) {
            return ++instances;
        }
    }

    /** The near-end frame goes out as it came in. */
    @Implementation
    protected int ProcessFrame(long self, ShortBuffer nearin, ShortBuffer farend, ShortBuffer nearout, int nFrame) {
        for (int i = 0; i < nFrame; i++) {
            nearout.put(i, nearin.get(i));
        }
        return 0;
    }

    /** The far-end frame stays as it is. */
    @Implementation
    protected int FarendProcess(long self, ShortBuffer farend, int nFrame) {
        return 0;
    }

    @Implementation
    protected int ProcessDestory(long self) {
        return 0;
    }
}
