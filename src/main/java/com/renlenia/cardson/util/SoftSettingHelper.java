/*
 * Reads and writes per-member settings kept on Constant.member, and turns push registration on or
 * off. Setters change the in-memory member first and then write the whole record through DBTool,
 * so if the update throws, memory and database differ.
 */
package com.renlenia.cardson.util;

import android.content.Context;

import com.renlenia.cardson.db.DBTool;

import java.sql.SQLException;

/**
 * 软件设置：开关保存在当前会员记录上
 */
public class SoftSettingHelper {

	/**
	 * 是否仅在WIFI下显示图片
	 */
	public static boolean getWifiShowImageFlag(Context mContext) {
		// Only the value 1 counts as on; any other value reads as off.
		return Constant.member.getWifiShowImageFlag() == 1;
	}

	public static void setWifiShowImageFlag(Context mContext, int flag)
			throws SQLException {
		Constant.member.setWifiShowImageFlag(flag);
		DBTool.getInstance().updateMember(Constant.member, mContext);
	}

	/**
	 * 是否开启消息提醒
	 */
	public static boolean getMessageReminderFlag(Context mContext) {
		return Constant.member.getMessageReminderFlag() == 1;
	}

	public static void setMessageReminderFlag(Context mContext, int flag)
			throws SQLException {
		Constant.member.setMessageReminderFlag(flag);
		DBTool.getInstance().updateMember(Constant.member, mContext);
	}

	/**
	 * 开启或关闭消息推送
	 */
	public static void setPushFlag(Context mContext, int flag) {
		if (flag == 1) {
			PushMessageProxy.getInstance().registerXG(mContext);
			// When Constant.isMember is 2, the member account is also bound after the plain device
			// registration.
			if (Constant.isMember == 2) {
				PushMessageProxy.getInstance().registerXG(mContext, Constant.member);
			}
		} else {
			PushMessageProxy.getInstance().unRegisterXG(mContext);
		}
	}
}
