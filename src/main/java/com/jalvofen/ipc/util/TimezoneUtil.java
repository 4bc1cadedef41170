/*
 * Reads the default time zone's raw UTC offset, which excludes daylight saving, in milliseconds or
 * whole minutes.
 */
package com.jalvofen.ipc.util;

import java.util.TimeZone;

public class TimezoneUtil {

	/**
	 * 获取本地时区和与UTC时区差量
	 * 
	*/
	public static int getTimezoneMillis() {
		TimeZone zone = TimeZone.getDefault();
		return zone.getRawOffset();
	}
	
	public static int getTimezoneMinute() {
		// For example, +05:30 gives 19800000 ms, which is 330 minutes.
		return getTimezoneMillis()/(1000 * 60); 
	}
	
}
