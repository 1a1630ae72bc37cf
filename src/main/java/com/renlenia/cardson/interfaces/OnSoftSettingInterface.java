package com.renlenia.cardson.interfaces;

/**
 * 软件设置页面的接口
 *
 */
public interface OnSoftSettingInterface {
	/**
	 * 打开相关协议页面
	 */
	void openCardsOnProtocolFragment();
}
