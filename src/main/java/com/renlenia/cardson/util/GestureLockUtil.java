/*
 * Reads and updates the gesture-lock settings held on the in-memory Constant.member and writes
 * each change back through DBTool, so memory and database stay in step. The Context arguments are
 * only handed on to DBTool and are otherwise unused.
 */
package com.renlenia.cardson.util;

import android.content.Context;

import com.renlenia.cardson.db.DBTool;

import java.sql.SQLException;

/**
 * 手势锁工具类
 */

public class GestureLockUtil
{
	/**
	 * 获取手势密码，
	 *@param mContext
	 * @return
	 */
	public static String getPassword(Context mContext) {
		return Constant.member.getGesturePassword();
	}

	public static boolean isPasswordEmpty(Context mContext) {
		boolean flag = true;
		String pass = getPassword(mContext);
		if(StringUtil.isEmpty(pass)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**

	 *@param psd 输入的密码
	 *@param mContext 
	 * */
	public static boolean verifyPassword(String psd, Context mContext) {
		// An empty input never matches, even when the stored password is empty too.
		if (StringUtil.isNotEmpty(psd) && psd.equals(getPassword(mContext))) {
			return true;
		}
		return false;
	}

	/**
	 * 更改手势密码
	 *@param psd
	 *@param mContext 
	 * @throws SQLException 
	 */
	public static void resetPassWord(String psd, Context mContext) throws SQLException {
		// Memory is changed before the database write, so if updateMember throws SQLException the
		// in-memory value stays changed.
		Constant.member.setGesturePassword(psd);
		DBTool.getInstance().updateMember(Constant.member, mContext);
	}
	
	/**
	 * 第一次设置手势密码？
	 *@param mContext 
	 * @return
	 *@throws SQLException 
	 */
	public static boolean getGestureLockFirstFlag(Context mContext) throws SQLException {
		boolean isHave = false;
		// This is a read-and-set: only a call made while the flag is 0 returns true, and it stores
		// 1, so every later call returns false.
		if(Constant.member.getGesturePasswordFirstFlag() == 0) {
			isHave = true;
			Constant.member.setGesturePasswordFirstFlag(1);
			DBTool.getInstance().updateMember(Constant.member, mContext);
		}
		return isHave;
	}
	
	/**
	 * 是否使用手势密码
	 *@param isUsed
	 *@param mContext 
	 * @throws SQLException 
	 */
	public static void setGestureLockUsedFlag(Context mContext, int isUsed) throws SQLException {
		Constant.member.setGesturePasswordUsedFlag(isUsed);
		DBTool.getInstance().updateMember(Constant.member, mContext);
	}
}
