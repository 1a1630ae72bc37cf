package com.renlenia.cardson.entity;

/**
 * 卡券类型
 * 
 */
public class CardType {
	
	/**
	 * 1:(仅)余额卡（ dic_type="81" and dic_value_id="89"）
	 */
	public static int CARD_TYPE_ONLY_MONEY = 1;

	/**
	 * 2:(仅)计次卡（ dic_type="81" and dic_value_id="90"）
	 */
	public static int CARD_TYPE_ONLY_TIMES = 2;

	/**
	 * 3:余额卡+计次卡-商家（ dic_type="81" and dic_value_id="92"）
	 */
	public static int CARD_TYPE_MONEY_AND_TIMES_B = 3;

	/**
	 * 4:余额卡+计次卡-酷客（ dic_type="81" and dic_value_id="93"）
	 */
	public static int CARD_TYPE_MONEY_AND_TIMES_K = 4;

	/**
	 * 5:余额卡+计次卡-商家（ dic_type="81" and dic_value_id="91"）
	 */
	public static int CARD_TYPE_MONEY_AND_TIMES_K_B = 5;

	/**
	 * 6:余额卡+抵用券-商家（ dic_type="81" and dic_value_id="95"）
	 */
	public static int CARD_TYPE_MONEY_AND_CRASH_B = 6;

	/**
	 * 7:余额卡+抵用券-酷客（ dic_type="81" and dic_value_id="96"）
	 */
	public static int CARD_TYPE_MONEY_AND_CRASH_K = 7;

	/**
	 * 8:余额卡+抵用券-酷客及商家（ dic_type="81" and dic_value_id="94"）
	 */
	public static int CARD_TYPE_MONEY_AND_CRASH_K_B = 8;

	/**
	 * 9:计次卡+计次卡-商家（ dic_type="81" and dic_value_id="153"）
	 */
	public static int CARD_TYPE_TIMES_AND_TIMES_B = 9;

	/**
	 * 10:计次卡+计次卡-酷客（ dic_type="81" and dic_value_id="154"）
	 */
	public static int CARD_TYPE_TIMES_AND_TIMES_K = 10;

	/**
	 * 11:计次卡+计次卡-酷客以及商家（ dic_type="81" and dic_value_id="155"）
	 */
	public static int CARD_TYPE_TIMES_AND_TIMES_K_B = 11;

	/**
	 * 12:余额体验卡（ dic_type="81" and dic_value_id="189"）
	 */
	public static int CARD_TYPE_MONEY_EXPERIENCE = 12;

	/**
	 * 13:计次体验卡（ dic_type="81" and dic_value_id="190"）
	 */
	public static int CARD_TYPE_TIMES_EXPERIENCE = 13;

	/**
	 * 14:面值卡（ dic_type="111" and dic_value_id="100"）
	 */
	public static int CARD_TYPE_FACE = 14;
	
	/**
	 * 判断是否是余额卡
	 * @param cardTypeId 卡包类型
	 * @return true 是余额卡
	 */
	public static boolean isMoneyCard(int cardTypeId) {
		// True only for types 1 and 3 to 8, the ones that include a balance card. Types 2, 9 to 11
		// and 12 to 14 return false, including 12, the balance trial card. The constants are not
		// final, so reassigning one changes what this method matches.
		return cardTypeId == CARD_TYPE_ONLY_MONEY || cardTypeId == CARD_TYPE_MONEY_AND_TIMES_B
				|| cardTypeId == CARD_TYPE_MONEY_AND_TIMES_K || cardTypeId == CARD_TYPE_MONEY_AND_TIMES_K_B
				|| cardTypeId == CARD_TYPE_MONEY_AND_CRASH_B || cardTypeId == CARD_TYPE_MONEY_AND_CRASH_K
				|| cardTypeId == CARD_TYPE_MONEY_AND_CRASH_K_B;
	}
	
	
}
