/*
 * Copies the client certificate and key from the app's assets into its private files directory,
 * then passes both absolute paths to P2pApi.setSslCertPath. init has to run before any native call
 * that relies on those paths, and each run overwrites the earlier copies.
 */
package com.mk.p2p;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdkUtils {

    private static final String TAG = "SdkUtils";

    public static void init(Context context) throws IOException {
        AssetManager am = context.getAssets();

        String crtFileName = "client.crt";
        InputStream crtInputStream = am.open(crtFileName);
        // AssetManager.open throws an IOException for a missing asset, so a missing file reaches
        // the caller as that exception from init.
        if (crtInputStream == null) {
            return;
        }

        String keyFileName = "clientkey.pem";
        InputStream keyInputStream = am.open(keyFileName);
        if (keyInputStream == null) {
            return;
        }

        int count = -1;
        byte[] buffer = new byte[1024];
        File fileDir = context.getFilesDir();


        File crtFile = new File(fileDir, crtFileName);
        Log.i(TAG, "crt path:" + crtFile.getAbsolutePath());

        FileOutputStream fos = new FileOutputStream(crtFile);
        // read returns -1 at the end of the stream, which ends the loop. Each pass copies up to
        // 1024 bytes.
        while ((count = crtInputStream.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        crtInputStream.close();
        fos.close();

        File keyFile = new File(fileDir, keyFileName);
        Log.i(TAG, "pem path:" + keyFile.getAbsolutePath());
        fos = new FileOutputStream(keyFile);
        while ((count = keyInputStream.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        keyInputStream.close();
        fos.close();

        P2pApi.setSslCertPath(crtFile.getAbsolutePath(), keyFile.getAbsolutePath());
    }
}
