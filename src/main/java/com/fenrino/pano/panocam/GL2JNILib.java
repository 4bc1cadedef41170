/*
 * Wraps a native panorama-camera library: each public static method passes its arguments unchanged
 * to a private native method and returns that method's result, so all real work happens in native
 * code. The class holds no Java state, and its only setup is the static block that loads the
 * libraries. The wrappers cover setup with screen and view sizes, per-frame stepping, view
 * resizing, YUV texture upload, release, and license fetch and check.
 */
package com.fenrino.pano.panocam;

import android.content.Context;
import android.content.res.AssetManager;

public class GL2JNILib {

    static {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("panocam");
    }

    /**
     * Returns the native result code unchanged; LicenseInterface calls this with a storage
     * directory path and 0 for override.
     */
    public static int getLicenseFromServer(Context context, String path, String key,
                                           String xml, int override){
        return getLicenseFromServerByUUID(context, path, key, xml, override);
    }

    public static void releaseResources(){
        release();
    }

    public static void stepFrame(int orientation){
        step(orientation);
    }

    public static void resizeView(int width, int height){
        changeViewSize(width, height);
    }

    public static void updateYUVTexture(int w,int h,int x,int y,int width,int height,
                                        float[] scaling,float[] fovs,float ratio,
                                        int len,boolean start,int pan,int tilt,byte[] data){
        changeYUVTexture(w, h, x, y, width, height, scaling, fovs, ratio, len, start, pan, tilt, data);
    }

    public static void initialize(int screenw, int screenh, int viewx, int viewy,
                                  int vieww, int viewh, int[] thres, int attr,
                                  Context context, AssetManager am){
        init(screenw, screenh, viewx, viewy, vieww, viewh, thres, attr, context, am);
    }

    public static boolean checkLicense(Context context, String path, String key, String xml){
        return checkLicenseViaUUID(context, path, key, xml);
    }

    private static native void step(int orientation);
    private static native void changeViewSize(int width, int height);

    private static native void changeYUVTexture(int w,int h,int x,int y,int width,int height,
                                                float[] scaling,float[] fovs,float ratio,
                                                int len,boolean start,int pan,int tilt,byte[] data);

    private static native int getLicenseFromServerByUUID(Context context, String path,
                                                         String key, String xml, int override);
    private static native boolean checkLicenseViaUUID(Context context, String path,
                                                      String key, String xml);

    private static native void init(int screenw, int screenh, int viewx, int viewy,
                                    int vieww, int viewh, int[] thres, int attr,
                                    Context context, AssetManager am);
    private static native void release();
}
