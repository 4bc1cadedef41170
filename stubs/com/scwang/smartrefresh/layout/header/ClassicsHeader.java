// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader).
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The text header of a SmartRefreshLayout: the refresh state and when the last refresh finished. */
public class ClassicsHeader extends TextView {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    /** Text of a failed refresh; nothing in the app fails one. */
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    /** A SimpleDateFormat pattern for the time of the last refresh. */
    public static String REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";

    private Date mLastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /** Shows one of the REFRESH_HEADER_* texts, with the time of the last finished refresh under it. */
    public void showState(String state, boolean finished) {
        if (finished) {
            mLastTime = new Date();
        }
        setText(mLastTime == null ? state
                : state + "\n" + new SimpleDateFormat(REFRESH_HEADER_LASTTIME, Locale.getDefault()).format(mLastTime));
    }
}
