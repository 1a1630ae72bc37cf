/*
 * Holds four int codes, 0 through 3, for app upgrade types; nothing here checks a value against
 * them.
 */
package com.renlenia.cardson.entity;

/**
 * App升级类型
 *
 */
public class AppUpgradeType {
	
	public static final int APP_UPGRADE_TYPE_EQUAL = 0;
	
	public static final int APP_UPGRADE_TYPE_SMALL = 1;
	
	public static final int APP_UPGRADE_TYPE_LARGE = 2;
	
	public static final int APP_UPGRADE_TYPE_FORCE = 3;
	
}
