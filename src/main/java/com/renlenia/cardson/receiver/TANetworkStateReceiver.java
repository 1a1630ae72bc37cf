/*
 * Tracks connectivity for the whole app through static state. registerNetworkStateReceiver
 * registers one instance on the application context and reads the current status. Each
 * CONNECTIVITY_ACTION broadcast then refreshes the cached availability and type and calls every
 * registered TANetChangeObserver, with onConnect and the type or with onDisConnect. getAPNType
 * returns the cached type, which is null until initNetworkStatus has run, while isNetworkAvailable
 * asks TANetWorkUtil afresh on every call.
 */
package com.renlenia.cardson.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renlenia.cardson.util.TANetChangeObserver;
import com.renlenia.cardson.util.TANetWorkUtil;

import java.util.ArrayList;

/**
 * 网络状态广播接收者：在代码中注册android.net.conn.CONNECTIVITY_CHANGE，
 * 记下当前网络类型，并通知注册的TANetChangeObserver。
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

	private static boolean networkAvailable = false;

	private static TANetWorkUtil.netType netType;

	private static ArrayList<TANetChangeObserver> netChangeObserverArrayList = new ArrayList<TANetChangeObserver>();

	private static TANetworkStateReceiver receiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Status is refreshed before notifying, so observers see the values from this
			// broadcast.
			initNetworkStatus(context);
			notifyObserver();
		}
	}

	/**
	 * 读取当前网络状态，供getAPNType()使用
	 */
	public static void initNetworkStatus(Context context) {
		networkAvailable = TANetWorkUtil.isNetworkAvailable(context);
		netType = TANetWorkUtil.getAPNType(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return TANetWorkUtil.isNetworkAvailable(context);
	}

	/**
	 * 最近一次记下的网络类型
	 */
	public static TANetWorkUtil.netType getAPNType() {
		return netType;
	}

	/**
	 * 注册网络状态广播
	 */
	public static void registerNetworkStateReceiver(Context context) {
		// The static field makes later calls do nothing, so only one receiver is registered.
		if (receiver == null) {
			receiver = new TANetworkStateReceiver();
			context.getApplicationContext().registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			// 该广播是粘性的，注册时系统即送来当前状态
			initNetworkStatus(context);
		}
	}

	/**
	 * 注册网络变化观察者
	 */
	public static void registerObserver(TANetChangeObserver observer) {
		// contains compares with equals, so registering the same observer twice leaves one entry.
		if (!netChangeObserverArrayList.contains(observer)) {
			netChangeObserverArrayList.add(observer);
		}
	}

	private static void notifyObserver() {
		// Iterates over a copy, so an observer that registers another observer during its callback
		// does not disturb the loop.
		for (TANetChangeObserver observer : new ArrayList<TANetChangeObserver>(netChangeObserverArrayList)) {
			if (networkAvailable) {
				observer.onConnect(netType);
			} else {
				observer.onDisConnect();
			}
		}
	}
}
