/*
 * App-wide facts: the user's region and the language the app shows, the password rule, whether a
 * service runs, this package's version, and the hand-over of a downloaded package to the installer.
 */
package com.jalvofen.ipc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Locale;

public class AppUtil {

    public static final int CHINA = 0;
    public static final int NO_CHINA = 1;

    /**
     * CHINA when the device's locale names China as its country, else NO_CHINA. The app's own
     * language choice does not change it.
     */
    public static int getUserRegion() {
        return "CN".equals(Locale.getDefault().getCountry()) ? CHINA : NO_CHINA;
    }

    /**
     * CHINA when the app shows Chinese: the language chosen in the app ("zh" or "en"), or the
     * user's region when none was chosen.
     */
    public static int checkLanguage() {
        String language = SharedPreferenceUtil.getString("language", "language", "");
        if (language.equals("zh")) {
            return CHINA;
        } else if (language.equals("en")) {
            return NO_CHINA;
        }
        return getUserRegion();
    }

    /**
     * An account password is 6 to 16 letters or digits.
     */
    public static boolean checkPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the system installer for the package file.
     */
    public static void installPackage(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareUtils.getFileUri(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
