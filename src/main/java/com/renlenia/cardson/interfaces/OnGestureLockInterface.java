package com.renlenia.cardson.interfaces;

import com.renlenia.cardson.fragment.GestureLockFragment;

import java.sql.SQLException;

/**
 * 手势相关接口
 */
public interface OnGestureLockInterface {
	
	/**
	 * 手势密码设置成功
	 * @param gesturePassword
	 */
	void gestureLockPwdSetSuccess(String gesturePassword);
	
	/**
	 * 手势密码设置右上跳过
	 * @param pageType
	 */
	void gestureLockSetSkip(String pageType);
	
	/**
	 * 重复输入手势密码错误
	 * @param pageType
	 */
	void gestureLockCancelSetting(String pageType, GestureLockFragment fragment);
	
	/**
	 * 超过了最大手势密码输入次数
	 * @param pageType
	 * @param fragment
	 * @throws java.sql.SQLException
	 */
	void gestureLockOutOfMaxCount(String pageType, GestureLockFragment fragment) throws SQLException;
	
	/**
	 * 使用其他方式登录
	 * @param pageType
	 * @throws java.sql.SQLException
	 */
	void gestureLockOtherLoginMethod(String pageType) throws SQLException;
	
	/**
	 * 验证成功
	 * @param pageType
	 */
	void gestureLockOpenSuccess(String pageType);
	
	/**
	 * 验证失败
	 * @param pageType
	 */
	void gestureLockOpenError(String pageType);
	
	/**
	 * 手势密码剩余次数不足
	 * @param pageType
	 */
	void gestureLockLessCount(String pageType);
	
	/**
	 * Called for the forgotten gesture password path. Like the max-count and other-login
	 * callbacks, it declares SQLException, so every caller must catch or rethrow it.
	 */
	void gestureLockPwdForget(String type) throws SQLException;
}
