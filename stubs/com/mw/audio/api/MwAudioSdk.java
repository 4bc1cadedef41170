// Stand-in for the vendor audio SDK (com.mw.audio.api.MwAudioSdk).
package com.mw.audio.api;

import android.content.Context;

import com.mw.audio.api.impl.ConfigManager;
import com.mw.audio.api.impl.Log;

public final class MwAudioSdk {

    private static final String TAG = "MwAudioSdk";
    private static boolean sInited;

    private MwAudioSdk() {
    }

    /** Brings the SDK up once per process, with the default settings; false if it was up already. */
    public static synchronized boolean sdkInit(Context context) {
        if (sInited) {
            return false;
        }
        sInited = true;
        ConfigManager.params = ConfigManager.defaults();
        Log.i(TAG, "sdk init for " + context.getPackageName() + ", aec mode " + ConfigManager.params.nAecMode);
        return true;
    }
}
