/*
 * Holds one favourite card entry, with its location, prices, shop and member fields, as a plain
 * bean persisted through ORMLite. Only the fields marked @DatabaseField become table columns. The
 * rest, such as the instalment amounts, sale counts and the trade and order status, live only in
 * memory and come back at their Java defaults (0, 0.0, false or null) after an object is read from
 * the database. Every field has a plain getter and setter with no checks or side effects, so any
 * value a caller sets is kept as given.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

public class FavouriteSecondCard {
	/**
	 * Persisted columns start here. Each annotated field maps to a column of the same name, and
	 * ORMLite fills them by reflection, which needs the implicit no-argument constructor this
	 * class keeps by declaring none.
	 */
	@DatabaseField
    private String briefDesc;
    @DatabaseField
    private double cardMoney;
    @DatabaseField
    private String cardName;
    @DatabaseField
    private int cardTime;
    /**
     * Distance is stored as a double here, unlike the text distance kept by MaybeLike, so values
     * copied between the two classes need converting.
     */
    @DatabaseField
    private double distance;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private int memberCardId;
    @DatabaseField
    private int shopCardId;
    @DatabaseField
    private int shopId;
    /**
     * This primary key is supplied by the caller rather than generated, and an unset id stays 0.
     * Each favourite therefore needs its own id before it is stored, because ORMLite looks rows up
     * and updates them by this value.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private double price;
    @DatabaseField
    private String discount;
    @DatabaseField
    private String pic;
    @DatabaseField
    private String shops;
    @DatabaseField
    private String shopName;
    @DatabaseField
    private int shopCardStatus;
    @DatabaseField
    private int memberId;
    @DatabaseField
    private String description;
    @DatabaseField
    private int favoviteType;
    private boolean canInstalment;
    private double firstPayMoney;
    private double frozenMoney;
    private double periodPayMoney;
    private int saleCount;
    private String remained;
    private int limitCount;
    private double commentLevel;
    private int cardTypeId;
    private int tradeID;
    private int type;
    private int orderStatus;
    private int tradeStatus;	
    /**
     * supervisionMode, like the trade and order status fields above it, is a bare int code with no
     * constants defined in this class. Any meaning of its values comes from the code that sets it.
     */
    private int supervisionMode;

    public int getSupervisionMode() {
		return supervisionMode;
	}

	public void setSupervisionMode(int supervisionMode) {
		this.supervisionMode = supervisionMode;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTradeID() {
		return tradeID;
	}

	public void setTradeID(int tradeID) {
		this.tradeID = tradeID;
	}

	public int getCardTypeId() {
		return cardTypeId;
	}

	public void setCardTypeId(int cardTypeId) {
		this.cardTypeId = cardTypeId;
	}

	public double getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(double commentLevel) {
		this.commentLevel = commentLevel;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public int getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(int saleCount) {
		this.saleCount = saleCount;
	}

	public String getRemained() {
		return remained;
	}

	public void setRemained(String remained) {
		this.remained = remained;
	}

	public double getPeriodPayMoney() {
		return periodPayMoney;
	}

	public void setPeriodPayMoney(double periodPayMoney) {
		this.periodPayMoney = periodPayMoney;
	}

	public double getFirstPayMoney() {
		return firstPayMoney;
	}

	public void setFirstPayMoney(double firstPayMoney) {
		this.firstPayMoney = firstPayMoney;
	}

	public double getFrozenMoney() {
		return frozenMoney;
	}

	public void setFrozenMoney(double frozenMoney) {
		this.frozenMoney = frozenMoney;
	}

	public boolean isCanInstalment() {
		return canInstalment;
	}

	public void setCanInstalment(boolean canInstalment) {
		this.canInstalment = canInstalment;
	}

	public int getFavoviteType() {
		return favoviteType;
	}

	public void setFavoviteType(int favoviteType) {
		this.favoviteType = favoviteType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getShopCardStatus() {
		return shopCardStatus;
	}

	public void setShopCardStatus(int shopCardStatus) {
		this.shopCardStatus = shopCardStatus;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getCardTime() {
		return cardTime;
	}

	public void setCardTime(int cardTime) {
		this.cardTime = cardTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public int getMemberCardId() {
		return memberCardId;
	}

	public void setMemberCardId(int memberCardId) {
		this.memberCardId = memberCardId;
	}

	public double getCardMoney() {
		return cardMoney;
	}

	public void setCardMoney(double cardMoney) {
		this.cardMoney = cardMoney;
	}

	public int getShopCardId() {
		return shopCardId;
	}

	public void setShopCardId(int shopCardId) {
		this.shopCardId = shopCardId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public long getId() {
		return id;
	}

	/**
	 * Changing the primary key on an object that is already stored makes a later update target a
	 * different row.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getShops() {
		return shops;
	}

	public void setShops(String shops) {
		this.shops = shops;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

}
