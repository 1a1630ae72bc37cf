/*
 * Stand-in for Tencent XG push's XGPushManager. There is no push host here: registering always
 * succeeds and answers, on the main thread, with this process's device token; tags are accepted;
 * nothing is ever pushed.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	private static String token;

	private static synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return token;
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		if (callback == null) {
			return;
		}
		final String deviceToken = getToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken, 0);
			}
		});
	}

	/** account: the member the device is bound to; the push host would address pushes by it. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		registerPush(context, callback);
	}

	public static void unregisterPush(Context context) {
	}

	public static void setTag(Context context, String tagName) {
	}

	public static void deleteTag(Context context, String tagName) {
	}
}
