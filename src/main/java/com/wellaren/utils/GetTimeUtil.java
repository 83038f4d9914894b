/*
 * Formats unix timestamps for display in the device's default locale and time zone.
 */
package com.wellaren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class GetTimeUtil {

	/** the date and time of a unix time in seconds, e.g. "2015-07-21 14:05" */
	public static String getTime(long seconds) {
		// Seconds are multiplied by 1000 because Date takes milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date(seconds * 1000L));
	}
}
