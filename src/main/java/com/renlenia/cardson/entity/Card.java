/*
 * Card record whose public fields are read and written directly. It also holds int codes for card
 * status (0 to 4) and card type (0 and 1), and string keys for market, claims, cancel and other
 * actions. Nothing in the class ties the status or type fields to these constants.
 */
package com.renlenia.cardson.entity;

/**
 * 卡券实体类
 * 
 */
public class Card {

	public static final int CARD_STATUS_NORMAL = 0;

	public static final int CARD_STATUS_SELLING = 1;

	public static final int CARD_STATUS_CLAIMS = 2;

	public static final int CARD_STATUS_SELLED = 3;
	
	public static final int CARD_STATUS_DATE_LIMITED = 4;
	
	public static final int CARD_TYPE_PRACTICE = 0;
	
	public static final int CARD_TYPE_NORMAL = 1;
	
	/**
	 * 出售卡券
	 */
	public static final String TO_MARKET = "market";

	/**
	 * 索赔卡券
	 */
	public static final String TO_CLAIMS = "claims";

	/**
	 * 撤销卖出订单、撤销索赔订单
	 */
	public static final String TO_CANCEL = "cancel";

	/**
	 * 交易中心、交易详情等
	 */
	public static final String TO_OTHER = "other";

	public int iconRes;

	/**
	 * 卡券ID ("cardId")
	 */
	public int id;

	/**
	 * 卡券logo路径（注意：不包括路径前缀） ("picture")
	 */
	public String picture;

	/**
	 * 卡券名称 ("cardName")
	 */
	public String cardName;

	/**
	 * 卡券名称 ("name")
	 */
	public String name;

	/**
	 * 卡券折扣 ("discount")
	 */
	public int discount;
	
	/**
	 * 卡券类型 ("type")
	 * 
	 * 0:体验卡
	 * 1:普通卡
	 */
	public int type;
	
	
	/**
	 * Accepts any int. The CARD_STATUS_ constants above give values 0 to 4, and nothing here
	 * enforces them.
	 */
	public int status;
	
	public String statusDesc;

}
