/*
 * String constants used as push tags: two fixed tags for installed and registered members, and
 * three dot-ended prefixes for sex, birthday and province.
 */
package com.renlenia.cardson.entity;

public class XGTag {
	
	/**安装人数Tag**/	
	public final static String TAG_INSTALL = "cardson.allmember";
	/**注册人数Tag**/
	public final static String TAG_REGISTER = "cardson.register.member";
	/**性别前缀**/
	public final static String TAG_SEX_PRIFIX = "cardson.sex.";
	/**生日前缀**/
	public final static String TAG_BIRTHDAY_PRIFIX = "cardson.birthday.";
	/**省份前缀**/
	public final static String TAG_PROVINCE_PRIFIX = "cardson.province.";
	
	
}
