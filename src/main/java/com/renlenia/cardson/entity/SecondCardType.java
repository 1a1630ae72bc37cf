/*
 * Type codes 1 and 2, matching the values noted on SecondCard's type field.
 */
package com.renlenia.cardson.entity;

public class SecondCardType
{
	/**
	 * 1普通二手卡
	 */
	public static int SECOND_CARD_TYPE_NORMAL = 1;

	/**
	 * 2豪华二手卡
	 */
	public static int SECOND_CARD_TYPE_SPECIAL = 2;
}
