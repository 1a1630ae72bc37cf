/*
 * Defines the status codes 1 to 4 for gift money: normal, used, expired and locked as unusable.
 */
package com.renlenia.cardson.entity;

public class GiftMoneyStatus {
	/**
	 * 正常状态
	 */
	public static final int GIFT_MONEY_STATUS_NORMAL = 1;
	/**
	 * 已使用
	 */
	public static final int GIFT_MONEY_STATUS_USED = 2;
	/**
	 * 过期
	 */
	public static final int GIFT_MONEY_STATUS_DATE_LIMINT = 3;
	/**
	 * 锁定不可用
	 */
	public static final int GIFT_MONEY_STATUS_LOCK = 4;
}
