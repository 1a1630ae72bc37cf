/*
 * Four distinct string constants naming operations on a resale card, compared as exact,
 * case-sensitive strings.
 */
package com.renlenia.cardson.entity;

public class SecondCardOperate
{
	public static final String SECOND_CARD_OPERATE_MESSAGE_CANCEL_ORDER = "cancelorder";
	
	public static final String SECOND_CARD_OPERATE_REJECT = "reject";
	
	public static final String SECOND_CARD_OPERATE_ENTER_SECOND_CARD_DETAIL = "entercarddetail";
	
	public static final String SECOND_CARD_OPERATE_TRY_BUY_CANCEL = "trybuycancel";
}
