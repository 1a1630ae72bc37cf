package com.renlenia.cardson.util;

/**
 * 网络变化观察者：注册到TANetworkStateReceiver，子类重写需要的通知
 */
public class TANetChangeObserver {

	/** WIFI、GPRS 连接或切换的通知 */
	public void onConnect(TANetWorkUtil.netType type) {
	}

	/** 没有网络 */
	public void onDisConnect() {
	}
}
