/*
 * Stand-in for Tencent MTA's StatConfig (settings of the statistics service). Nothing is
 * counted, so the settings are not kept.
 */
package com.tencent.stat;

public class StatConfig {

	public static void setInstallChannel(String channel) {
	}

	public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
	}
}
