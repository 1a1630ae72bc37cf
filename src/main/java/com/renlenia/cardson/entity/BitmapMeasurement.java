package com.renlenia.cardson.entity;

/**
 * 图片尺寸定义（单位：px）
 * 评论图片大小：800x800
 *
 */
public class BitmapMeasurement {
	
	
	/**
	 * 首页-环境图片列表 宽度
	 */
	public static int SHOP_ENVIRONMENT_WIDTH = 180;
	
	/**
	 * 首页-环境图片列表 高度
	 */
	public static int SHOP_ENVIRONMENT_HEIGHT = 120;
	
	/**
	 * 卡券列表（市场和个人卡包） 宽度
	 */
	public static int CARD_WIDTH = 540;

	/**
	 * 首页-卡券列表（市场和个人卡包） 高度
	 */
	public static int CARD_HEIGHT = 300;
	
	/**
	 * 首页-图片列表 宽度
	 */
	public static int SOURCE_WIDTH = 0;
	
	/**
	 * 首页-图片列表 高度
	 */
	public static int SOURCE_HEIGHT = 0;
	
	/**
	 * 评论图片 宽度
	 */
	public static int COMMENT_IMAGE_WIDTH = 800;
	
	/**
	 * 评论图片 高度
	 */
	public static int COMMENT_IMAGE_HEIGHT = 800;

}
