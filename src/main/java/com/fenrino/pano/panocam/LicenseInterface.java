/*
 * Gets and checks a device license by reading the device UUID, then passing it with the key and a
 * license directory under external storage to the native wrapper.
 */
package com.fenrino.pano.panocam;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LicenseInterface {
    private static int requestLicense(Context context, String key, String uuid) {
        int ret = 0;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += "/FenrinoLicense/";
            File file = new File(path);
            if(!file.exists()) {
                // Creates any missing parent folders as well, before the directory path goes to
                // the native fetch.
                file.mkdirs();
            }
            // The UUID goes in the parameter named xml; any exception makes the method return 0.
            ret = GL2JNILib.getLicenseFromServer(context, path, key, uuid, 0);
        }catch (Exception e){
        }
        return ret;
    }

    private static String getLicenseDir(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/FenrinoLicense/";
        return path;
    }

    public static int getLicense(Context context, String key){
        String uuid = DeviceUuid.getUuid(context);
        return requestLicense(context, key, uuid);
    }

    public static boolean isLicensed(Context context, String key){
        String uuid = DeviceUuid.getUuid(context);
        return GL2JNILib.checkLicense(context, getLicenseDir(), key, uuid);
    }
}
