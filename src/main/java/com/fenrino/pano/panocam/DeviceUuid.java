package com.fenrino.pano.panocam;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install of the app, made once and then kept in its preferences, that the
 * licence is bound to.
 */
public class DeviceUuid {

    private static final String PREFS = "panocam_device_uuid";
    private static final String KEY = "uuid";

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
