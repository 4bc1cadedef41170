// Stand-in for the Bugly crash-report service (com.tencent.bugly.crashreport.CrashReport): the service can't be
// reached here, and the served library reaches out to it and to the host's processes, so this one only keeps
// the app's settings and logs them.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        private long mAppReportDelay;
        private String mAppVersion;

        public UserStrategy(Context context) {
        }

        public void setAppReportDelay(long delayMs) {
            mAppReportDelay = delayMs;
        }

        public void setAppVersion(String version) {
            mAppVersion = version;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "crash reports of " + appId + " " + strategy.mAppVersion + " would be sent after "
                + strategy.mAppReportDelay + " ms (debug " + debug + ")");
    }
}
