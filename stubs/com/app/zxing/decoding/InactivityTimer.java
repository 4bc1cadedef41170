// Stand-in for the zxing capture module (com.app.zxing.decoding.InactivityTimer).
package com.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Finishes the scanning activity when nothing was scanned for five minutes. */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish;

    public InactivityTimer(final Activity activity) {
        mFinish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /** Something happened: the five minutes start again. */
    public void onActivity() {
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinish);
    }
}
