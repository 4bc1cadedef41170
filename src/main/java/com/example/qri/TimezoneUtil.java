/*
 * Gives the default time zone's raw UTC offset, ignoring daylight saving, in milliseconds or whole
 * minutes.
 */
package com.example.qri;

import java.util.TimeZone;

public class TimezoneUtil {

    public static int getTimezoneMillis() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getRawOffset();
    }

    public static int getTimezoneMinute() {
        return getTimezoneMillis() / (60 * 1000);
    }
}
