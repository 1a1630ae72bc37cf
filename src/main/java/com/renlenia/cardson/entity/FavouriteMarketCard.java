package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import java.sql.Timestamp;

/**
 * 存储在SQLite数据库中的喜欢卡
 * DatabaseField可有多个属性
 * 1.generatedId：设置某字段为自增ID
 * 2.id：设置某字段为普通ID
 * 3.columnDefinition：定义column声明。
 * 4.canBeNull：设置某字段可以为空。
 * 5.foreign：设置某字段为外键。
 *
 */
public class FavouriteMarketCard {
	
    /**
     * The id is supplied by the caller, not generated. It is separate from cardId, the id of the
     * card on sale. ORMLite builds rows through the package-private no-argument constructor.
     */
    @DatabaseField(id = true)
    private long id;
    
    /**
     * 卡券Logo前缀
     */
    @DatabaseField
    private String cardLogoPrefix;
    
    /**
     * 出售卡卡ID
     */
    @DatabaseField
    private long cardId;
    
    /**
     * 卡余额
     */
    @DatabaseField
    private double cardRemainingMoney;
    
    /**
     * 余下次数
     */
    @DatabaseField
    private int cardRemainingTimes;
    
    /**
     * 有效期限
     */
    @DatabaseField
    private Timestamp cardDateLimit;
    
    /**
     * 卡出售者ID
     */
    @DatabaseField
    private int sellerId;
    
    /**
     * 卡出售者名字
     */
    @DatabaseField
    private String sellerName;
    
    /**
     * 卡积分优惠内容
     */
    @DatabaseField
    private String cardPreferentialContent;
    
    /**
     * 卡可用商家描述	cardUsedShop
     */
    @DatabaseField
    private String cardUsedShop;
    
    /**
     * 会员ID	memberId
     */
    @DatabaseField
    private int memberId;
    
    /**
     * 卡名称	cardName	
     */
    @DatabaseField
    private String cardName;
    
    /**
     * 卡状态	cardStatus
     */
    @DatabaseField
    private int cardStatus;
    
    /**
     * 卡号 cardNumber
     */
    @DatabaseField
    private String cardNumber;
    
	/**
	 * 注意：系统内部使用，ORM需要使用默认不带参数的构造函数
	 */
    FavouriteMarketCard() {
		
	}
	
	/**
	 * Class constructor
	 * @param id id
	 * @param cardLogoPrefix 卡券Logo前缀
	 * @param cardId 出售卡ID
	 * @param cardRemainingMoney 卡余额
	 * @param cardRemainingTimes 余下次数
	 * @param cardDateLimit 有效期限
	 * @param sellerId 卡出售者ID
	 * @param sellerName 卡出售者名字
	 * @param cardPreferentialContent 卡积分优惠内容
	 * @param cardUsedShop 卡可用商家
	 * @param memberId 会员ID
	 * @param cardName 卡名称
	 * @param cardStatus 卡状态
	 * @param cardNumber 卡号
	 */
	public FavouriteMarketCard(long id,	String cardLogoPrefix, long cardId, double cardRemainingMoney, 
			int cardRemainingTimes, Timestamp cardDateLimit, int sellerId, String sellerName, 
			String cardPreferentialContent, String cardUsedShop, int memberId, String cardName, 
			int cardStatus, String cardNumber) {
		// Arguments follow the field order. id and cardId are both long, and sellerId and memberId
		// both int, so swapped values compile without error. cardDateLimit is kept as the given
		// Timestamp, not a copy.
		this.id = id;
		this.cardLogoPrefix = cardLogoPrefix;
		this.cardId = cardId;
		this.cardRemainingMoney = cardRemainingMoney;
		this.cardRemainingTimes = cardRemainingTimes;
		this.cardDateLimit = cardDateLimit; 
		this.sellerId = sellerId;
		this.sellerName = sellerName;
		this.cardPreferentialContent = cardPreferentialContent;
		this.cardUsedShop = cardUsedShop;
		this.memberId = memberId;
		this.cardName = cardName;
		this.cardStatus = cardStatus;
		this.cardNumber = cardNumber;
	}
}
