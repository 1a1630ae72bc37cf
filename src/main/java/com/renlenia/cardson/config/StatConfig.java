/*
 * Holds fixed string IDs for statistics events, one per marked screen area named in its comment.
 * The values are five-digit codes, and 10007 is not among them.
 */
package com.renlenia.cardson.config;

public class StatConfig {
	//限时抢购左侧
	public static final String STAT_LIMIT_LEFT = "10001";
	
	//限时抢购右侧
	public static final String STAT_LIMIT_RIGHT = "10002";
	
	//首页左侧
	public static final String STAT_ACTION_LEFT = "10003";
	
	//首页右侧
	public static final String STAT_ACTION_RIGHT = "10004";
	
	//每日秒杀
	public static final String STAT_ACTION_SHOP_CARD = "10005";
	
	//分享赠券
	public static final String STAT_SHARE_ACTION = "10006";
	
	//商户分类
	public static final String STAT_SHOP_TYPE = "10008";
	
	//调取我要找券
	public static final String STAT_SEARCH = "10009";
	
	//每日限券
	public static final String STAT_SHARE_LIMIT = "10010";
}
