// Stand-in for the vendor audio SDK (com.mw.audio.api.impl.ConfigManager): the voice-processing settings.
package com.mw.audio.api.impl;

import com.mw.audio.media.javaimpl.VqeWrapper;

/** The settings each new VqeWrapper starts its echo canceller and noise suppression with. */
public final class ConfigManager {

    public static VqeWrapper.Prams params = defaults();

    private ConfigManager() {
    }

    /** Echo cancelling with non-linear processing and near-end noise suppression on; the rest off. */
    public static VqeWrapper.Prams defaults() {
        VqeWrapper.Prams p = new VqeWrapper.Prams();
        p.nAecMode = 1;
        p.nAecFixedDelay = 0;
        p.nAecNlp = 1;
        p.nNeNs = 1;
        return p;
    }
}
