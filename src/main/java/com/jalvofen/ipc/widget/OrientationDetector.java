/*
 * Turns raw sensor angles into debounced orientation reports of 0, 90 or 270 degrees. Each reading
 * is snapped to a bucket when it falls in a narrow window around that angle, and mFristTime
 * records when the current bucket was entered. Once the same bucket has held for more than 300 ms
 * the listener is called and the timer cleared, so a held pose is reported again roughly every 300
 * ms. The listener must be set before the detector is enabled, because the report path calls it
 * without a null check.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.view.OrientationEventListener;

import com.socks.library.KLog;

public class OrientationDetector extends OrientationEventListener{

    private OrientationListener mListener = null;
    private int mOrientation = 0;
    /**
     * Time in ms when the current bucket was entered; -1 means no timing is in progress.
     */
    private long mFristTime = -1;


    public OrientationDetector(Context context)
    {
        super(context);
    }

    public void setFristTime(long time) {
        mFristTime = time;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        KLog.d("shinn detector orientation = "+orientation + ", mFristTime=" + mFristTime +
        ", mOrientation=" + mOrientation);
        if (orientation == ORIENTATION_UNKNOWN)
        {
            mFristTime = -1;
            return;
        }

        // The window around 0 wraps past 359, so readings of 350 and 10 both count as 0.
        if(orientation > 345 || orientation < 15)
        {
            // Timing restarts when nothing is pending or the bucket changed; staying in the same
            // bucket keeps the earlier start time.
            if(mFristTime == -1 || mOrientation != 0)
            {
                mFristTime = System.currentTimeMillis();
            }

            mOrientation = 0;
        }
        else if(orientation > 80&&orientation < 100)
        {
            if(mFristTime == -1 || mOrientation != 90)
            {
                mFristTime = System.currentTimeMillis();
            }

            mOrientation = 90;

        }
        else if(orientation > 170&&orientation < 190)
        {
            // near 180: orientation and timer are left unchanged, and nothing is reported
            return;
        }
        else if(orientation > 260&&orientation < 280)
        {
            if(mFristTime == -1 || mOrientation != 270)
            {
                mFristTime = System.currentTimeMillis();
            }

            mOrientation = 270;

        }
        else
        {
            // Any angle between the windows, e.g. 45, discards the pending timing without
            // reporting.
            mFristTime = -1;
            return;
        }

        // Example: reading 88 at t = 0 starts the timer in bucket 90; reading 93 at t = 350 keeps
        // that start, 350 - 0 > 300, so 90 is reported and timing restarts on the next reading.
        if(System.currentTimeMillis() - mFristTime > 300)
        {
            KLog.d("shinn detector run run mOrientation = " + mOrientation);
            mFristTime = -1;
            mListener.onOrientationChanged(mOrientation);
        }
    }

    public interface OrientationListener
    {
        public abstract void onOrientationChanged(int orientation);
    }


    public void setOrientationListener(OrientationListener listener)
    {
        mListener=listener;
    }


}
