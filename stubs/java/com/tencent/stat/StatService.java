/*
 * Stand-in for Tencent MTA's StatService (usage statistics sent to Tencent's servers). Nothing
 * is counted or sent.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
