/*
 * Static access to the app's preference files, each named by the caller, through the application
 * context. Writes are applied asynchronously but are visible to reads at once. A bean is stored as
 * the Base64 text of its Java serialisation, so it must be Serializable.
 */
package com.jalvofen.ipc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.socks.library.KLog;
import com.jalvofen.ipc.IPCApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferenceUtil {

    private static SharedPreferences getPreferences(String fileName) {
        return IPCApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String fileName, String key, String defValue) {
        return getPreferences(fileName).getString(key, defValue);
    }

    public static void putString(String fileName, String key, String value) {
        getPreferences(fileName).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        return getPreferences(fileName).getBoolean(key, defValue);
    }

    public static void putBoolean(String fileName, String key, boolean value) {
        getPreferences(fileName).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String fileName, String key, int defValue) {
        return getPreferences(fileName).getInt(key, defValue);
    }

    public static void putInt(String fileName, String key, int value) {
        getPreferences(fileName).edit().putInt(key, value).apply();
    }

    /**
     * Nothing is stored when the bean cannot be serialised; the error is logged.
     */
    public static void putBean(String fileName, String key, Object bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            putString(fileName, key, Base64.encode(bytes.toByteArray()));
        } catch (IOException e) {
            KLog.e("putBean " + key + " failed: " + e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or the stored bean cannot be read back.
     */
    public static Object getBean(String fileName, String key) {
        String text = getString(fileName, key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text)));
            Object bean = in.readObject();
            in.close();
            return bean;
        } catch (IOException | ClassNotFoundException e) {
            KLog.e("getBean " + key + " failed: " + e);
            return null;
        }
    }
}
