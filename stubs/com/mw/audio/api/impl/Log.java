// Stand-in for the vendor audio SDK (com.mw.audio.api.impl.Log): the SDK's log, through android.util.Log.
package com.mw.audio.api.impl;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
