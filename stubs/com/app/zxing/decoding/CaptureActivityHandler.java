// Stand-in for the zxing capture module (com.app.zxing.decoding.CaptureActivityHandler): decodes the camera's pictures with zxing.
package com.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan of a capture activity: a decode thread takes the camera's picture and decodes it, until a
 * code is found, trying again every FRAME_INTERVAL_MS. The activity gets the code through its public
 * handleDecode(Result, Bitmap) and redraws its frame through its public drawViewfinder().
 */
public final class CaptureActivityHandler extends Handler {

    private static final long FRAME_INTERVAL_MS = 1000;
    private static final int DECODE_SUCCEEDED = 1;
    private static final int DECODE_FAILED = 2;

    private final Activity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> mPureHints = new EnumMap<>(DecodeHintType.class);
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecodeHandler;
    private boolean mDone;

    /** decodeFormats and characterSet may be null: every format, the default character set. */
    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mActivity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        mPureHints.putAll(hints);
        mPureHints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        restartPreviewAndDecode();
    }

    private void restartPreviewAndDecode() {
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decodePicture();
            }
        });
        callActivity("drawViewfinder", new Class<?>[0]);
    }

    /** On the decode thread. */
    private void decodePicture() {
        Bitmap picture = CameraManager.get().takePicture();
        if (picture != null) {
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                Result result;
                try {
                    result = mReader.decodeWithState(bitmap);
                } catch (NotFoundException e) {
                    // zxing's finder misses some clean codes that a picture of the code alone still gives
                    result = new MultiFormatReader().decode(bitmap, mPureHints);
                }
                obtainMessage(DECODE_SUCCEEDED, new Object[]{result, picture}).sendToTarget();
                return;
            } catch (NotFoundException e) {
                // no code in this picture
            } finally {
                mReader.reset();
            }
        }
        sendEmptyMessage(DECODE_FAILED);
    }

    @Override
    public void handleMessage(Message message) {
        if (mDone) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            mDone = true;
            Object[] decoded = (Object[]) message.obj;
            callActivity("handleDecode", new Class<?>[]{Result.class, Bitmap.class}, decoded);
        } else if (message.what == DECODE_FAILED) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mDone) {
                        restartPreviewAndDecode();
                    }
                }
            }, FRAME_INTERVAL_MS);
        }
    }

    /** Stops decoding; returns when the decode thread has ended. */
    public void quitSynchronously() {
        mDone = true;
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    private void callActivity(String name, Class<?>[] types, Object... args) {
        try {
            mActivity.getClass().getMethod(name, types).invoke(mActivity, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(mActivity.getClass().getName() + " has no public " + name, e);
        }
    }
}
