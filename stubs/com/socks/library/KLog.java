// Stand-in for KLog (com.socks.library.KLog), a logging library: the called members, logging through android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static boolean sShowLog = true;
    private static String sGlobalTag = "KLog";

    private KLog() {
    }

    /** isShowLog false silences every call; tag is the tag of the one-argument calls. */
    public static void init(boolean isShowLog, String tag) {
        sShowLog = isShowLog;
        sGlobalTag = tag;
    }

    public static void i(Object msg) {
        print(Log.INFO, sGlobalTag, msg);
    }

    public static void d(Object msg) {
        print(Log.DEBUG, sGlobalTag, msg);
    }

    public static void e(Object msg) {
        print(Log.ERROR, sGlobalTag, msg);
    }

    /** Logs the objects, joined by spaces, under the given tag. */
    public static void d(String tag, Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        print(Log.DEBUG, tag, sb.toString());
    }

    private static void print(int priority, String tag, Object msg) {
        if (!sShowLog) {
            return;
        }
        // Each line names its caller, as "[ (File.java:line)#method ] message".
        String where = "";
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(KLog.class.getName())) {
                where = "[ (" + element.getFileName() + ":" + element.getLineNumber() + ")#"
                        + element.getMethodName() + " ] ";
                break;
            }
        }
        Log.println(priority, tag, where + msg);
    }
}
