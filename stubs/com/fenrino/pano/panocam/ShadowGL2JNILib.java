package com.fenrino.pano.panocam;

import android.content.Context;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the fish-eye renderer's native library (libpanocam) and its licence server, which
 * do not exist here. The renderer draws nothing; the licence server always refuses, so no licence
 * is ever granted and the app's licence check stays in force.
 */
@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {

    @Implementation
    protected static void init(int screenw, int screenh, int viewx, int viewy, int vieww, int viewh,
                               int[] thres, int attr, Context context, AssetManager am) {
    }

    @Implementation
    protected static void changeViewSize(int width, int height) {
    }

    @Implementation
    protected static void changeYUVTexture(int w, int h, int x, int y, int width, int height, float[] scaling,
                                           float[] fovs, float ratio, int len, boolean start, int pan, int tilt,
                                           byte[] data) {
    }

    @Implementation
    protected static void step(int orientation) {
    }

    @Implementation
    protected static void release() {
    }

    /** The licence server refuses every request. */
    @Implementation
    protected static int getLicenseFromServerByUUID(Context context, String path, String key, String xml,
                                                    int override) {
        return -1;
    }

    @Implementation
    protected static boolean checkLicenseViaUUID(Context context, String path, String key, String xml) {
        return false;
    }
}
