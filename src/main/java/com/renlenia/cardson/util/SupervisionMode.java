package com.renlenia.cardson.util;

/**
 * 商家的资金监管模式(接口字段SupervisionMode)
 * 列表里按字符串比较时"0"为平安银行监管,"1"为平台监管,其它值不显示监管标志。
 */
public class SupervisionMode {

	/**
	 * 平安银行监管
	 */
	public static final int PING_AN_BANK_SUPERVISION = 0;

	/**
	 * 平台(本应用)监管
	 */
	public static final int CARDS_ON_SUPERVISION = 1;

	/**
	 * 无监管
	 */
	public static final int NO_SUPERVISION = 2;
}
