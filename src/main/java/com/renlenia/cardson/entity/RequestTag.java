/*
 * Holds 21 distinct string constants that label requests, so the code issuing a request and the
 * code handling its result compare against one shared value instead of repeating literals.
 * Comparison is by plain string, so case matters.
 */
package com.renlenia.cardson.entity;

public class RequestTag
{
	public static final String TAG_REGISTER_PHONE_INPUT = "phoneinput";

	public static final String TAG_REGISTER_MEMBER = "registermember";

	public static final String TAG_REGISTER_CHECK_CODE = "registercheckcode";

	public static final String TAG_REGISTER_VOICE_CODE = "registervoicecode";

	public static final String TAG_NORMAL_LOGIN = "normallogin";

	public static final String TAG_LOGIN_PASSWORD_FIND = "loginpasswordfind";

	public static final String TAG_AUTO_LOGIN = "autologin";

	public static final String TAG_LOGIN_PASSWORD_FIND_CHECK_CODE = "loginpasswordfindcheckcode";

	public static final String TAG_RESET_LOGIN_PASSWORD = "resetloginpassword";

	public static final String TAG_MARKET_VIEW = "marketview";

	public static final String TAG_SHOP_VIEW = "shopview";

	public static final String TAG_CARD_VIEW = "cardview";

	public static final String TAG_CARD_IMAGE = "cardimage";

	public static final String TAG_ADVANCE = "advance";

	/**
	 * The only mixed-case value here; a lowercase "appupgrade" would not match it under
	 * String.equals.
	 */
	public static final String TAG_APP_UPGRADE = "AppUpgrade";

	public static final String TAG_PAY_PASSWORD_OLD_INPUT = "paypasswordoldinput";

	public static final String TAG_PAY_PASSWORD_CHECK_CODE = "paypasswordcheckcode";

	public static final String TAG_AUTO_LOGIN_BACKGROUND = "autologinbackground";

	public static final String TAG_GESTURE_LOCK_SWITCH = "gesturelockswitch";

	public static final String TAG_BIND_PHONE = "bindphone";

	public static final String TAG_CANCEL_SALE = "cancelsale";
	
	public static final String TAG_APP_EXIT = "appexit";
}
