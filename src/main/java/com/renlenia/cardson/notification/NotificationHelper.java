/*
 * Sends the head-changed broadcast so registered receivers can refresh; the intent carries only
 * its action, with no extras.
 */
package com.renlenia.cardson.notification;

import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
	public static void notifyHeadChanged(Context mContext) {
		Intent intent = new Intent(StaticNotification.HEAD_CHANGED);
		mContext.sendBroadcast(intent);
	}
}
