package com.jalvofen.ipc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.zxing.camera.CameraManager;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.RetrofitManager;
import com.galvarix.galvarix_api.server.Servers;
import com.mk.p2p.Cameras;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The stand-ins up for one test: no cameras, the servers' stand-in running with fresh state and the app pointed
 * at it; after it the screens closed and the server stopped (Robolectric loads the stand-in's classes once per
 * sandbox, each would bind the port).
 */
public class StandIns extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        Cameras.reset();
        CameraManager.PICTURE_PATH = null;
        MKApi.BALANCE_URL = Servers.start();
        RetrofitManager.BASE_URL = MKApi.BALANCE_URL;
    }

    /** Closes the screens still shown (none runs timers or hears events in later tests), then the server. */
    @Override
    protected void after() {
        try {
            ProgramStart.closeAll();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            Servers.stop();
        }
    }

    /** The phone's camera sees a QR code with this text (the test needs @GraphicsMode(NATIVE) to write it). */
    public static void showQrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraManager.PICTURE_PATH = file.getPath();
    }
}
