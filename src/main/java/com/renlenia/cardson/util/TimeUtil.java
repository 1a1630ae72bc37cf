/*
 * Formats a route duration given in minutes for display; the context argument is not used.
 */
package com.renlenia.cardson.util;

import android.content.Context;

/**
 * 路线耗时的显示
 */
public class TimeUtil {

	/**
	 * 分钟数转换为显示文字,不到一小时为"N分钟",否则为"H小时M分钟"(整小时只显示"H小时")
	 * @param mContext 上下文
	 * @param minutes 分钟数
	 */
	public static String calculatede(Context mContext, int minutes) {
		if (minutes < 60) {
			return minutes + "分钟";
		}
		// For example, 125 minutes gives hours 2 and leftMinutes 5, so the result is "2小时5分钟".
		int hours = minutes / 60;
		int leftMinutes = minutes % 60;
		if (leftMinutes == 0) {
			return hours + "小时";
		}
		return hours + "小时" + leftMinutes + "分钟";
	}
}
