/*
 * Holds one card offered by a shop as a serializable bean: prices, instalment and discount
 * settings, comment stats, a label list and usage limits, each with a getter and setter. Like
 * SecondCard it derives totals from a base plus two extra parts, here cardTime or cardMoney with
 * kTime/bTime and kMoney/bMoney, and getGiveTimes returns the extra counts alone. Serialization
 * succeeds only if the labelList object and its DicLabel elements are serializable; the other
 * fields are primitives or Strings.
 */
package com.renlenia.cardson.entity;

import com.renlenia.cardson.util.Arith;

import java.io.Serializable;
import java.util.List;

public class ShopCard implements Serializable
{

	private double originalPrice;

	/**
	 * The field carries the is prefix while its accessors are isCanKDisct and setCanKDisct, so the
	 * setter name drops the is.
	 */
	private boolean isCanKDisct;

	private boolean canCumulative;

	private double kDisctMoney;

	/**
	 * Null until setLabelList is called; getLabelList returns this same list reference, so changes
	 * made through it show up here.
	 */
	private List<DicLabel> labelList;

	private boolean canRecommend;

	private int CommentNum;

	private double commentLevel;

	/**
	 * 分期每期金额
	 */
	private double periodPayMoney;

	/**
	 * 首期支付金额
	 */
	private double firstPayMoney;

	/**
	 * 是否允许分期
	 */
	private boolean canInstalment;
	/**
	 * 当前冻结款
	 */
	private double frozenMoney;

	/**
	 * originalPrice, the instalment amounts and mustPayMoney are stored exactly as set; nothing
	 * here checks one against another.
	 */
	public double getOriginalPrice()
	{
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice)
	{
		this.originalPrice = originalPrice;
	}

	public boolean isCanCumulative()
	{
		return canCumulative;
	}

	public void setCanCumulative(boolean canCumulative)
	{
		this.canCumulative = canCumulative;
	}

	public boolean isCanKDisct()
	{
		return isCanKDisct;
	}

	public void setCanKDisct(boolean isCanKDisct)
	{
		this.isCanKDisct = isCanKDisct;
	}

	public double getkDisctMoney()
	{
		return kDisctMoney;
	}

	public void setkDisctMoney(double kDisctMoney)
	{
		this.kDisctMoney = kDisctMoney;
	}

	public List<DicLabel> getLabelList()
	{
		return labelList;
	}

	public void setLabelList(List<DicLabel> labelList)
	{
		this.labelList = labelList;
	}

	public boolean isCanRecommend()
	{
		return canRecommend;
	}

	public void setCanRecommend(boolean canRecommend)
	{
		this.canRecommend = canRecommend;
	}

	public double getCommentLevel()
	{
		return commentLevel;
	}

	public void setCommentLevel(double commentLevel)
	{
		this.commentLevel = commentLevel;
	}

	public double getCardMoney()
	{
		return cardMoney;
	}

	public void setCardMoney(double cardMoney)
	{
		this.cardMoney = cardMoney;
	}

	public int getCardTypeID()
	{
		return cardTypeID;
	}

	public void setCardTypeID(int cardTypeID)
	{
		this.cardTypeID = cardTypeID;
	}

	public int getCardTime()
	{
		return cardTime;
	}

	public void setCardTime(int cardTime)
	{
		this.cardTime = cardTime;
	}

	/**
	 * Base count plus both extras: cardTime 10, kTime 2 and bTime 0 give 12. This is plain int
	 * addition.
	 */
	public int getTotalTimes()
	{
		return cardTime + kTime + bTime;
	}

	/**
	 * Combines cardMoney with kMoney through Arith.add, then adds bMoney the same way; unlike
	 * SecondCard, this class has no method that returns only the two extra amounts.
	 */
	public double getTotalMoney()
	{
		return Arith.add(Arith.add(cardMoney, kMoney), bMoney);
	}

	/**
	 * Extras without cardTime, so getTotalTimes always equals getCardTime plus this value.
	 */
	public int getGiveTimes()
	{
		return kTime + bTime;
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

	/**
	 * A boolean getter named with get rather than is, unlike isCanCumulative and isCanRecommend.
	 */
	public boolean getCanInstalment()
	{
		return canInstalment;
	}

	public void setCanInstalment(boolean canInstalment)
	{
		this.canInstalment = canInstalment;
	}

	public double getPeriodPayMoney()
	{
		return periodPayMoney;
	}

	public void setPeriodPayMoney(double periodPayMoney)
	{
		this.periodPayMoney = periodPayMoney;
	}

	public double getFirstPayMoney()
	{
		return firstPayMoney;
	}

	public void setFirstPayMoney(double firstPayMoney)
	{
		this.firstPayMoney = firstPayMoney;
	}

	public double getFrozenMoney()
	{
		return frozenMoney;
	}

	public void setFrozenMoney(double frozenMoney)
	{
		this.frozenMoney = frozenMoney;
	}

	public int getCommentNum()
	{
		return CommentNum;
	}

	public void setCommentNum(int commentNum)
	{
		CommentNum = commentNum;
	}

	public String getBriefDesc()
	{
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc)
	{
		this.briefDesc = briefDesc;
	}

	public String getDiscount()
	{
		return discount;
	}

	public void setDiscount(String discount)
	{
		this.discount = discount;
	}

	public String getShops()
	{
		return shops;
	}

	public void setShops(String shops)
	{
		this.shops = shops;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public boolean isHaveCard()
	{
		return isHaveCard;
	}

	public void setHaveCard(boolean isHaveCard)
	{
		this.isHaveCard = isHaveCard;
	}

	public String getRemained()
	{
		return remained;
	}

	public void setRemained(String remained)
	{
		this.remained = remained;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getSaleCount()
	{
		return saleCount;
	}

	public void setSaleCount(int saleCount)
	{
		this.saleCount = saleCount;
	}

	public String getAbout()
	{
		return about;
	}

	public void setAbout(String about)
	{
		this.about = about;
	}

	public int getLimitCount()
	{
		return limitCount;
	}

	public void setLimitCount(int limitCount)
	{
		this.limitCount = limitCount;
	}

	public double getMustPayMoney()
	{
		return mustPayMoney;
	}

	public void setMustPayMoney(double mustPayMoney)
	{
		this.mustPayMoney = mustPayMoney;
	}

	public int getShopId()
	{
		return shopId;
	}

	public void setShopId(int shopId)
	{
		this.shopId = shopId;
	}

	private String briefDesc;

	private String discount; // 卡优惠

	private String shops;

	private double distance;

	private String pic; // 图片

	/**
	 * Per the note, whether the user already owns this card; false until set.
	 */
	private boolean isHaveCard; // 是否拥有这张普通卡

	/**
	 * Kept as a String rather than a numeric or date type.
	 */
	private String remained; // 剩余时间

	private double cardMoney;

	private int cardTypeID;

	private int cardTime;

	/**
	 * Minimum payment per the note; stored independently of firstPayMoney and originalPrice.
	 */
	private double mustPayMoney; // 最少需要支付的金额

	private double kMoney;

	private double bMoney;

	private int kTime;

	private int bTime;

	private int limitCount;

	private int id;

	private String name;

	private String about;

	private int saleCount;

	private int shopId;
}
