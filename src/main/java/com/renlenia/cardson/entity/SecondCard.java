/*
 * Carries one resale card listing and its trade or order state as a serializable bean, mostly
 * plain getters and setters. Besides stored values it derives totals: a base amount (times or
 * money) plus two extra parts, kTime/bTime and kMoney/bMoney, which getGiveTimes and getGiveMoney
 * also sum on their own. Every field is a primitive or a String, so Java serialization writes the
 * whole object.
 */
package com.renlenia.cardson.entity;

import com.renlenia.cardson.util.Arith;

import java.io.Serializable;

public class SecondCard implements Serializable
{

	private String SupervisionMode;
	
	/**
	 * payOrderID, tradeID, ccId and orderNum are independent fields; nothing in this class keeps
	 * them consistent with one another.
	 */
	private int payOrderID;
	
	private String shopCardDescript;

	private int isTime;

	private int orderStatus;

	private String dateLimit;

	private int memberId;// 二手卡的主人ID

	/**
	 * A long, unlike the int counters, so it can hold values past Integer.MAX_VALUE.
	 */
	private long timeLeft;// 剩余时间

	private int shopCardId;// 店长卡ID（普通卡的ID）

	private String lockTime;// 卡锁时间

	private String serverTime;// 服务器时间

	private int payStatus;

	private String shopName;

	private int ccId;

	private String orderNum;

	private String createOrderTime;
	
	private int tradeID;

	public String getSupervisionMode()
	{
		return SupervisionMode;
	}

	public void setSupervisionMode(String supervisionMode)
	{
		SupervisionMode = supervisionMode;
	}

	public int getIsTime()
	{
		return isTime;
	}

	public void setIsTime(int isTime)
	{
		this.isTime = isTime;
	}

	public int getOrderStatus()
	{
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus)
	{
		this.orderStatus = orderStatus;
	}

	public String getDateLimit()
	{
		return dateLimit;
	}

	public void setDateLimit(String dateLimit)
	{
		this.dateLimit = dateLimit;
	}

	public int getMemberId()
	{
		return memberId;
	}

	public void setMemberId(int memberId)
	{
		this.memberId = memberId;
	}

	public long getTimeLeft()
	{
		return timeLeft;
	}

	public void setTimeLeft(long timeLeft)
	{
		this.timeLeft = timeLeft;
	}

	public int getShopCardId()
	{
		return shopCardId;
	}

	public void setShopCardId(int shopCardId)
	{
		this.shopCardId = shopCardId;
	}

	public String getLockTime()
	{
		return lockTime;
	}

	public void setLockTime(String lockTime)
	{
		this.lockTime = lockTime;
	}

	public String getServerTime()
	{
		return serverTime;
	}

	public void setServerTime(String serverTime)
	{
		this.serverTime = serverTime;
	}

	public int getPayStatus()
	{
		return payStatus;
	}

	public void setPayStatus(int payStatus)
	{
		this.payStatus = payStatus;
	}

	public int getCcId()
	{
		return ccId;
	}

	public void setCcId(int ccId)
	{
		this.ccId = ccId;
	}

	public String getShopName()
	{
		return shopName;
	}

	public void setShopName(String shopName)
	{
		this.shopName = shopName;
	}

	public int getPayOrderID()
	{
		return payOrderID;
	}

	public void setPayOrderID(int payOrderID)
	{
		this.payOrderID = payOrderID;
	}

	public String getOrderNum()
	{
		return orderNum;
	}

	public void setOrderNum(String orderNum)
	{
		this.orderNum = orderNum;
	}

	public String getCreateOrderTime()
	{
		return createOrderTime;
	}

	public void setCreateOrderTime(String createOrderTime)
	{
		this.createOrderTime = createOrderTime;
	}

	public String getShopCardDescript()
	{
		return shopCardDescript;
	}

	public void setShopCardDescript(String shopCardDescript)
	{
		this.shopCardDescript = shopCardDescript;
	}

	/**
	 * Adds the base count to both extra counts: times 5, kTime 2 and bTime 1 give 8. This is plain
	 * int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
	 */
	public int getTotalTimes()
	{
		return times + kTime + bTime;
	}

	/**
	 * Combines the three amounts pairwise through Arith.add, money with kMoney first and then that
	 * result with bMoney, instead of chaining the + operator on doubles.
	 */
	public double getTotalMoney()
	{
		return Arith.add(Arith.add(money, kMoney), bMoney);
	}

	/**
	 * Returns only the two extra counts and leaves out times; with kTime 2 and bTime 1 it returns
	 * 3, so getTotalTimes always equals getTimes plus this value.
	 */
	public int getGiveTimes()
	{
		return kTime + bTime;
	}

	/**
	 * The money counterpart of getGiveTimes: kMoney and bMoney through Arith.add, without money
	 * itself.
	 */
	public double getGiveMoney()
	{
		return Arith.add(kMoney, bMoney);
	}

	public int getTradeStatus()
	{
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus)
	{
		this.tradeStatus = tradeStatus;
	}

	public int getMemberCardID()
	{
		return memberCardID;
	}

	public void setMemberCardID(int memberCardID)
	{
		this.memberCardID = memberCardID;
	}

	public boolean isShowMemberMobile()
	{
		return showMemberMobile;
	}

	public void setShowMemberMobile(boolean showMemberMobile)
	{
		this.showMemberMobile = showMemberMobile;
	}

	public String getShops()
	{
		return shops;
	}

	public void setShops(String shops)
	{
		this.shops = shops;
	}

	public String getSaleTime()
	{
		return saleTime;
	}

	public void setSaleTime(String saleTime)
	{
		this.saleTime = saleTime;
	}

	public String getCardNum()
	{
		return cardNum;
	}

	public void setCardNum(String cardNum)
	{
		this.cardNum = cardNum;
	}

	public String getGetCardTime()
	{
		return getCardTime;
	}

	public void setGetCardTime(String getCardTime)
	{
		this.getCardTime = getCardTime;
	}

	public int getLimitMonth()
	{
		return limitMonth;
	}

	public void setLimitMonth(int limitMonth)
	{
		this.limitMonth = limitMonth;
	}

	public String getSaleMessage()
	{
		return saleMessage;
	}

	public void setSaleMessage(String saleMessage)
	{
		this.saleMessage = saleMessage;
	}

	public String getSaleMemberHeadPic()
	{
		return saleMemberHeadPic;
	}

	public void setSaleMemberHeadPic(String saleMemberHeadPic)
	{
		this.saleMemberHeadPic = saleMemberHeadPic;
	}

	public String getSaleMemberMobile()
	{
		return saleMemberMobile;
	}

	public void setSaleMemberMobile(String saleMemberMobile)
	{
		this.saleMemberMobile = saleMemberMobile;
	}

	public String getSaleMemberName()
	{
		return saleMemberName;
	}

	public void setSaleMemberName(String saleMemberName)
	{
		this.saleMemberName = saleMemberName;
	}

	public String getCardDiscount()
	{
		return cardDiscount;
	}

	public void setCardDiscount(String cardDiscount)
	{
		this.cardDiscount = cardDiscount;
	}

	public double getkMoney()
	{
		return kMoney;
	}

	public void setkMoney(double kMoney)
	{
		this.kMoney = kMoney;
	}

	public double getbMoney()
	{
		return bMoney;
	}

	public void setbMoney(double bMoney)
	{
		this.bMoney = bMoney;
	}

	public int getkTime()
	{
		return kTime;
	}

	public void setkTime(int kTime)
	{
		this.kTime = kTime;
	}

	public int getbTime()
	{
		return bTime;
	}

	public void setbTime(int bTime)
	{
		this.bTime = bTime;
	}

	public int getCardTypeId()
	{
		return cardTypeId;
	}

	public void setCardTypeId(int cardTypeId)
	{
		this.cardTypeId = cardTypeId;
	}

	public int getTradeID()
	{
		return tradeID;
	}

	public void setTradeID(int tradeID)
	{
		this.tradeID = tradeID;
	}

	public int getTimes()
	{
		return times;
	}

	public void setTimes(int times)
	{
		this.times = times;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public double getTradePrice()
	{
		return tradePrice;
	}

	public void setTradePrice(double tradePrice)
	{
		this.tradePrice = tradePrice;
	}

	public double getMoney()
	{
		return money;
	}

	public void setMoney(double money)
	{
		this.money = money;
	}

	public String getCardName()
	{
		return cardName;
	}

	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	private String cardName;// 二手卡名称

	/**
	 * times and money, declared below the methods that read them, are the base amounts that
	 * getTotalTimes and getTotalMoney start from.
	 */
	private int times;// 可使用次数

	private String pic;// 图片

	private double tradePrice;// 价格

	private double money;// 可使用金额

	private double distance; // 距离

	private int cardTypeId;//卡的类型

	private boolean showMemberMobile;

	private String shops;

	private String saleTime;

	private String cardNum;

	private String getCardTime;

	private int limitMonth;

	private int tradeStatus;
	
	private int memberCardID;

	// ==============================卖家=======================================
	private String saleMessage;// 卖家留言

	private String saleMemberHeadPic;

	private String saleMemberMobile;

	private String saleMemberName;

	private String cardDiscount;

	/**
	 * Extra amount added on top of money in getTotalMoney and also counted in getGiveMoney; bMoney
	 * plays the same role.
	 */
	private double kMoney;

	private double bMoney;

	/**
	 * Extra use counts added to times in getTotalTimes and summed alone in getGiveTimes.
	 */
	private int kTime;

	private int bTime;

	// ==============================卖家=======================================

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * The 1 and 2 in this note match SecondCardType.SECOND_CARD_TYPE_NORMAL and
	 * SECOND_CARD_TYPE_SPECIAL; nothing here rejects other values, and an unset field reads 0.
	 */
	private int type;// 1普通二手卡 2豪华卡
}
