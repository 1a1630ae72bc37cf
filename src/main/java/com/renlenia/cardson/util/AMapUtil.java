package com.renlenia.cardson.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for AMap values.
 */
public class AMapUtil {

	/**
	 * A location time (milliseconds since 1970) as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String convertToTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return df.format(new Date(time));
	}
}
