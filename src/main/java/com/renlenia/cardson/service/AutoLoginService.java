/*
 * Tries a background login when started and again on every connectivity broadcast while the
 * service lives. Each attempt goes ahead only when TANetWorkUtil reports a network.
 */
package com.renlenia.cardson.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.TANetWorkUtil;

/**
 * 由MainActivity启动。启动时没有网络而未登录（Constant.isMember为0或-1）时，
 * 网络连上后在后台自动登录；结果通过login.success广播通知界面。
 */
public class AutoLoginService extends Service {

	private NetworkReceiver networkReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		networkReceiver = new NetworkReceiver();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the service.
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		autoLogin();
		// If the system kills the service it is not recreated, so auto login then waits for the
		// next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
	}

	/**
	 * LoginHelper.autoLogin只在尚未登录时发出请求，已登录时什么也不做
	 */
	private void autoLogin() {
		if (TANetWorkUtil.isNetworkAvailable(this)) {
			LoginHelper.autoLogin(getApplicationContext(), false, false);
		}
	}

	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			autoLogin();
		}
	}
}
