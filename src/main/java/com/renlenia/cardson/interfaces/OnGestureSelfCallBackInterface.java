package com.renlenia.cardson.interfaces;

/**
 * 手势密码，指纹页面验证后回调
 *
 */
public interface OnGestureSelfCallBackInterface {
	
	/**
	 * 手势验证和指纹验证后调用
	 */
	void responseGestureLockOpen();
}
