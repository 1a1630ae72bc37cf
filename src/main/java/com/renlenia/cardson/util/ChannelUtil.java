/*
 * Resolves the app's distribution channel from the manifest meta-data entry UMENG_CHANNEL. It
 * falls back to "portal" when that entry is missing or the lookup fails.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/***
 * 渠道工具类
 */
public class ChannelUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";// 友盟预留的渠道号的key值（此key不可变）
	private static final String CHANNEL_KEY_SELF = "portal";// 自定义渠道号（区别AndoridMainfest里配置的值）

	/***
	 * 获取应用程序的渠道号
	 */
	public static String getChannelCode(Context context) {
		String value = getMetaData(context, CHANNEL_KEY);
		if (value == null) {
			value = CHANNEL_KEY_SELF;
		}
		return value;
	}

	
	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// caught below, and null is returned.
			Object value = appInfo.metaData.get(key);
			if (null != value) {
				// Non-string values are converted, so an integer channel 100 becomes "100".
				return value.toString();
			}
		} catch (Exception e) {
			Log.e("ChannelUtil", "getMetaData error");
		}
		return null;
	}
}
