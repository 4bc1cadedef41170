/*
 * Shows toasts through the application context and keeps one shared Toast, so each new message
 * replaces the one on screen instead of queueing behind it. Resource ids are resolved to strings
 * first, and overloads without a duration use LENGTH_LONG.
 */
package com.jalvofen.ipc.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.jalvofen.ipc.IPCApplication;

public class ToastUtil {

    /**
     * Holds the toast currently shown, or null after cancelToast.
     */
    private static Toast mToast;

    public static void showToast(int resID) {
        String text = getStringRes(resID);
        toast(text, Toast.LENGTH_LONG);
    }

    public static void showToast(int resID, int time) {
        String text = getStringRes(resID);
        toast(text, time);
    }

    public static void showToast(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    public static void showToast(String text, int time) {
        toast(text, time);
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    @NonNull
    private static String getStringRes(int resID) {
        Context context = IPCApplication.getInstance();
        return context.getResources().getString(resID);
    }

    private static void toast(String text, int time) {
        // The previous toast is cancelled before the new one is built, so only one is ever visible
        // from this class.
        cancelToast();

        Context context = IPCApplication.getInstance();
        mToast = Toast.makeText(context, text, time);
        mToast.show();
    }
}
