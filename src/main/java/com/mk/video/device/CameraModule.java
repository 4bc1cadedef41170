/*
 * Drives the legacy Camera API. It opens a camera, sets the preview size and continuous video
 * focus, shows the preview on a TextureView, and feeds each preview frame to an AndroidVideoCodec.
 * Capture begins through setShouldCapture(true, view), or through start when shouldCapture is
 * already true. start stops any open camera before reopening, and stop tears the camera down in
 * order.
 */
package com.mk.video.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.mk.video.Configs;
import com.mk.video.codec.AndroidVideoCodec;

import java.io.IOException;
import java.util.List;

public class CameraModule implements Camera.PreviewCallback {
    private static final String TAG = "CameraModule";
    private Camera camera;
    private TextureView textureRenderView = null;
    private int index;
    private int frameRate;
    private SurfaceTexture previewTexture;
    private boolean shouldCapture = false;
    /**
     * The preview width comes from CAP_H and the height from CAP_W.
     */
    private int w = Configs.CAP_H;
    private int h = Configs.CAP_W;
    private AndroidVideoCodec codec;

    public boolean isShouldCapture() {
        return shouldCapture;
    }

    /**
     * Passing false only clears the flag and leaves a running camera open; passing true needs a
     * non-null view.
     */
    public void setShouldCapture(boolean shouldCapture, TextureView v) {
        this.shouldCapture = shouldCapture;
        if (shouldCapture) {
            this.textureRenderView = v;
            this.previewTexture = textureRenderView.getSurfaceTexture();

            start(v);
        }
    }

    /**
     * The stored index is overwritten by start.
     */
    public CameraModule(int index) {
        this.index = index;
        this.frameRate = Configs.CAP_FPS;
        codec = new AndroidVideoCodec();
    }

    public CameraModule(){
        this(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Returns at once unless shouldCapture is set, and closes any open camera without releasing
     * its texture before reopening.
     */
    public void start(View v) {
        if (!shouldCapture) {
            return;
        }

        if (camera != null) {
            stop(false);
        }

        int id = 0;
        // Configs.CAP_DEV_ID is used only when more than one camera exists; otherwise camera 0.
        if (Camera.getNumberOfCameras() > 1) {  //2 or more
            id = Configs.CAP_DEV_ID;
        }else {
            id = 0;
        }
        index = id;

        if (v instanceof TextureView) {
            this.textureRenderView = (TextureView)v;
        }

        Log.i(TAG, "start view:" + v + ", id:" + id);

        try{
            // A failed open is only logged, leaving camera null so the check below returns.
            camera = Camera.open(id);
        }catch(Exception e) {
            e.printStackTrace();
        }

        if (camera == null) {
            Log.i(TAG, "open camera failed?");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        // Size and focus are applied in separate attempts, so a rejected focus mode does not undo
        // the preview size.
        try {
            camera.setParameters(parameters);
        }catch(Exception e) {
            e.printStackTrace();
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        try {
            camera.setParameters(parameters);
        }catch(Exception e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);

        if (this.textureRenderView != null) {
            try {
                previewTexture = this.textureRenderView.getSurfaceTexture();
                camera.setPreviewTexture(previewTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Half the difference between capture and transmit widths, for example (640 - 480) / 2 =
        // 80.
        int skipLines = (Configs.CAP_W - Configs.TX_W)/2;
        // When rotated, width and height are passed to the encoder in swapped order.
        if (Configs.rotated) {
            codec.encoderStart(Configs.TX_W, Configs.TX_H, frameRate, skipLines);
        }else {
            codec.encoderStart(Configs.TX_H, Configs.TX_W, frameRate, skipLines);
        }

        // The encoder starts before the preview, so the first preview callbacks reach a running
        // encoder.
        camera.startPreview();
        shouldCapture = true;

        Log.i(TAG, "preview started!");
    }

    public void stop(boolean releaseTexture) {
        if (camera == null) {
            return;
        }

        // The texture is released only when asked and only on API 19 and above.
        if (releaseTexture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            previewTexture.release();
        }

        // Stops the encoder, detaches the preview, removes the callback, then stops and releases
        // the camera; shouldCapture is left as it is.
        codec.encoderStop();
        try {
            camera.setPreviewDisplay(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        Log.i(TAG, "camera stopped!");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Hands the raw preview bytes to the codec with the configured rotation flag.
        codec.encode(data, Configs.rotated, false);
    }

    public static void printSizes() {
        // Uses the front-facing constant as a camera id and does not catch a failed open.
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        for (Camera.Size size: supportedPreviewSizes) {
            Log.i(TAG, "w:" + size.width + ", h:" + size.height);
        }

        camera.release();
    }
}
