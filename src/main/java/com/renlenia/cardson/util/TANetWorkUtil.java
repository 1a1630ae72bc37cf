/*
 * Reports whether a network is connected and whether it is Wi-Fi or another type, reading both
 * answers from the active NetworkInfo of the system ConnectivityManager, so no network and a
 * disconnected one give the same result.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class TANetWorkUtil {

	public static enum netType {
		wifi, mobile, noneNet
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络类型
	 */
	public static netType getAPNType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected is reported as noneNet.
		if (info == null || !info.isConnected()) {
			return netType.noneNet;
		}
		// Any connected type other than TYPE_WIFI falls through to mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		}
		return netType.mobile;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
