/*
 * The app's package and version, sent to the AAA server as softwareid and appversion.
 */
package com.galvarix.galvarix_api.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
