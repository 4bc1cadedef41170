// Stand-in for the zxing capture module (com.app.zxing.camera.CameraManager): a camera whose picture is an image file.
package com.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The phone camera, stood in for by an image file: while the driver is open, each picture taken is the
 * image at PICTURE_PATH (none while it is null or unreadable).
 */
public final class CameraManager {

    /** The image file that the camera sees; null: it sees nothing. */
    public static volatile String PICTURE_PATH = null;

    private static CameraManager sCameraManager;

    private SurfaceHolder mPreviewHolder;

    /** Once per process; this camera needs nothing from the context. */
    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    /** Opens the camera onto the preview surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        mPreviewHolder = holder;
    }

    public synchronized void closeDriver() {
        mPreviewHolder = null;
    }

    /** The camera's current picture, or null when the driver is closed or the camera sees nothing. */
    public Bitmap takePicture() {
        synchronized (this) {
            if (mPreviewHolder == null) {
                return null;
            }
        }
        String path = PICTURE_PATH;
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
