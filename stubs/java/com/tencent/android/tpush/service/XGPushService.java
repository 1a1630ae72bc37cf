/*
 * Stand-in for Tencent XG push's XGPushService, the background service that keeps the push
 * connection. There is no push host here: it starts and holds no connection. What the host would push
 * is handed in by deliver, which passes it to the app's XGPushBaseReceiver as the SDK does.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.android.tpush.XGPushBaseReceiver;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Delivers a text message to the app's push receiver; customContent is a JSON text. */
	public static void deliver(Context context, String title, String content, String customContent) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContent);
		context.sendBroadcast(intent);
	}
}
