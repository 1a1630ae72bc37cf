/*
 * Holds one member card as a Serializable data object: balances, usage counts, shop details,
 * visibility flags and payment figures, each read and written through plain getters and setters.
 * Only fields marked @DatabaseField go into the ORMLite table keyed by cardId. The unmarked fields
 * exist in memory and in Java serialization only, and a row loaded from the database leaves them
 * at zero, false or null. The four derived getters combine the persisted remainedMoney or cardTime
 * with the unpersisted kMoney, bMoney, kTime and bTime. Their result therefore depends on which of
 * those setters ran after loading.
 */
package com.renlenia.cardson.entity;

import com.renlenia.cardson.util.Arith;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit public no-argument one is what ORMLite and callers
 * use to create instances.
 */
public class MemberCard implements Serializable {

	public int getIsBind() {
		return isBind;
	}

	public void setIsBind(int isBind) {
		this.isBind = isBind;
	}

	private int isBind;

	public double getMustPayMoney() {
		return mustPayMoney;
	}

	public void setMustPayMoney(double mustPayMoney) {
		this.mustPayMoney = mustPayMoney;
	}

	private double mustPayMoney;

	public int getIsCode() {
		return isCode;
	}

	public void setIsCode(int isCode) {
		this.isCode = isCode;
	}

	private int isCode;

	public double getBackMoney() {
		return backMoney;
	}

	public void setBackMoney(double backMoney) {
		this.backMoney = backMoney;
	}

	private double backMoney;

	public double getTradePrice() {
		return tradePrice;
	}

	public void setTradePrice(double tradePrice) {
		this.tradePrice = tradePrice;
	}

	private double tradePrice;

	public boolean isCanTrade() {
		return canTrade;
	}

	public void setCanTrade(boolean canTrade) {
		this.canTrade = canTrade;
	}

	private boolean canTrade;

	public int getIsComment() {
		return IsComment;
	}

	public void setIsComment(int isComment) {
		IsComment = isComment;
	}

	private int IsComment;

	public int getMemberIsRead() {
		return MemberIsRead;
	}

	public void setMemberIsRead(int memberIsRead) {
		MemberIsRead = memberIsRead;
	}

	private int MemberIsRead;

	public int getUpToDate() {
		return upToDate;
	}

	public void setUpToDate(int upToDate) {
		this.upToDate = upToDate;
	}

	/**
	 * upToDate and soonDateLimit are ints stored in the table, unlike the plain int flags declared
	 * above them.
	 */
	@DatabaseField
	private int upToDate;

	public int getSoonDateLimit() {
		return soonDateLimit;
	}

	public void setSoonDateLimit(int soonDateLimit) {
		this.soonDateLimit = soonDateLimit;
	}

	@DatabaseField
	private int soonDateLimit;

	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

	/**
	 * systemTime is kept as a String, so no date parsing happens in this class.
	 */
	@DatabaseField
	private String systemTime;

	public double getCompensationMoney() {
		return compensationMoney;
	}

	public void setCompensationMoney(double compensationMoney) {
		this.compensationMoney = compensationMoney;
	}

	public String getGetCardTime() {
		return getCardTime;
	}

	public void setGetCardTime(String getCardTime) {
		this.getCardTime = getCardTime;
	}

	/**
	 * compensationMoney and getCardTime are not persisted. getGetCardTime has its doubled prefix
	 * because the field itself is named getCardTime.
	 */
	private double compensationMoney;
	private String getCardTime;

	public int getPayOrderId() {
		return payOrderId;
	}

	public void setPayOrderId(int payOrderId) {
		this.payOrderId = payOrderId;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getOweMoney() {
		return oweMoney;
	}

	public void setOweMoney(double oweMoney) {
		this.oweMoney = oweMoney;
	}

	public boolean isCanInstalment() {
		return canInstalment;
	}

	public void setCanInstalment(boolean canInstalment) {
		this.canInstalment = canInstalment;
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

	/**
	 * This payment group is not persisted, so none of these values survive a round trip through
	 * the ORMLite table.
	 */
	private int payOrderId;
	private double balance;
	private boolean canInstalment;
	private String url;
	private double oweMoney;
	private double periodPayMoney;
	private double firstPayMoney;
	private double frozenMoney;

	public int getShopCardID() {
		return ShopCardID;
	}

	public void setShopCardID(int shopCardID) {
		ShopCardID = shopCardID;
	}

	/**
	 * The field starts with a capital letter while its accessors use getShopCardID and
	 * setShopCardID. Reflection by field name must use ShopCardID.
	 */
	private int ShopCardID;

	public String getFaceImageUrl() {
		return faceImageUrl;
	}

	public void setFaceImageUrl(String faceImageUrl) {
		this.faceImageUrl = faceImageUrl;
	}

	private String faceImageUrl;

	public int getPayShopId() {
		return payShopId;
	}

	public void setPayShopId(int payShopId) {
		this.payShopId = payShopId;
	}

	private int payShopId;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	private int shopId;

	/**
	 * Adds the card's own count to both bonus counts as plain int addition. For example, cardTime
	 * 10, kTime 2 and bTime 3 give 15. On a freshly loaded row kTime and bTime are 0, so the
	 * result equals cardTime.
	 */
	public int getTotalTimes() {

		return cardTime + kTime + bTime;
	}

	/**
	 * Nests two Arith.add calls, first remainedMoney plus kMoney, then that sum plus bMoney. For
	 * example, 100.0, 20.5 and 5.0 give 125.5. getTotalMoney minus getGiveMoney yields
	 * remainedMoney.
	 */
	public double getTotalMoney() {

		return Arith.add(Arith.add(remainedMoney, kMoney), bMoney);
	}

	/**
	 * Leaves out cardTime, so getTotalTimes minus getGiveTimes always equals cardTime.
	 */
	public int getGiveTimes() {

		return kTime + bTime;
	}

	/**
	 * Uses the same Arith.add as getTotalMoney, but without remainedMoney.
	 */
	public double getGiveMoney() {

		return Arith.add(kMoney, bMoney);

	}

	public double getkMoney() {
		return kMoney;
	}

	public void setkMoney(double kMoney) {
		this.kMoney = kMoney;
	}

	public double getbMoney() {
		return bMoney;
	}

	public void setbMoney(double bMoney) {
		this.bMoney = bMoney;
	}

	public int getkTime() {
		return kTime;
	}

	public void setkTime(int kTime) {
		this.kTime = kTime;
	}

	public int getbTime() {
		return bTime;
	}

	public void setbTime(int bTime) {
		this.bTime = bTime;
	}

	/**
	 * The bonus amounts feeding the derived totals are not persisted, while remainedMoney and
	 * cardTime are.
	 */
	private double kMoney;
	private double bMoney;
	private int kTime;
	private int bTime;
	/**
	 * messageCount is stored in the table even though it sits among unpersisted fields.
	 */
	@DatabaseField
	private int messageCount;

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public boolean isNewCard() {
		return newCard;
	}

	public void setNewCard(boolean newCard) {
		this.newCard = newCard;
	}

	public int getCardTime() {
		return cardTime;
	}

	public void setCardTime(int cardTime) {
		this.cardTime = cardTime;
	}

	/**
	 * id = true makes cardId the table's primary key, so cards sharing a cardId map to the same
	 * row.
	 */
	@DatabaseField(id = true)
	private long cardId;

	/**
	 * shops, canSeeMembers and discount are single Strings. Any list inside them is parsed outside
	 * this class.
	 */
	@DatabaseField
	private String shops;

	@DatabaseField
	private boolean allFriendCanSee;

	@DatabaseField
	private boolean newCard;

	@DatabaseField
	private String shopAddress;

	@DatabaseField
	private String shopMobile;

	@DatabaseField
	private int cardTypeID;

	@DatabaseField
	private String cardName;

	@DatabaseField
	private String dateLimit;
	/**
	 * memberId is public, so code can change it without going through setMemberId.
	 */
	@DatabaseField
	public int memberId;
	@DatabaseField
	private double longitude;
	@DatabaseField
	private double latitude;

	@DatabaseField
	private String pic;

	@DatabaseField
	private String cardNumber;

	/**
	 * Persisted base balance, and the first operand of getTotalMoney.
	 */
	@DatabaseField
	private double remainedMoney;

	/**
	 * Persisted count used by getTotalTimes but not by getGiveTimes.
	 */
	@DatabaseField
	private int cardTime;

	@DatabaseField
	private int cardStatus;
	/**
	 * discount is public and a String, not a number, so no arithmetic is done on it here.
	 */
	@DatabaseField
	public String discount;

	/**
	 * supervision is not persisted, so it reads 0 after loading from the table.
	 */
	private int supervision;

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	@DatabaseField
	private String briefDesc;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	@DatabaseField
	private String shopName;
	@DatabaseField
	private boolean allPeopleCanSee;
	@DatabaseField
	private String cardTypeName;

	@DatabaseField
	private String canSeeMembers;

	public String getShopName() {

		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public boolean isAllPeopleCanSee() {
		return allPeopleCanSee;
	}

	public void setAllPeopleCanSee(boolean allPeopleCanSee) {
		this.allPeopleCanSee = allPeopleCanSee;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getCanSeeMembers() {
		return canSeeMembers;
	}

	public void setCanSeeMembers(String canSeeMembers) {
		this.canSeeMembers = canSeeMembers;
	}

	public String getShops() {
		return shops;
	}

	public void setShops(String shops) {
		this.shops = shops;
	}

	public int getCardTypeID() {
		return cardTypeID;
	}

	public void setCardTypeID(int cardTypeID) {
		this.cardTypeID = cardTypeID;
	}

	public String getShopMobile() {
		return shopMobile;
	}

	public void setShopMobile(String shopMobile) {
		this.shopMobile = shopMobile;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public boolean isAllFriendCanSee() {
		return allFriendCanSee;
	}

	public void setAllFriendCanSee(boolean allFriendCanSee) {
		this.allFriendCanSee = allFriendCanSee;
	}

	public long getCardId() {
		return cardId;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public double getRemainedMoney() {
		return remainedMoney;
	}

	public void setRemainedMoney(double remainedMoney) {
		this.remainedMoney = remainedMoney;
	}

	public String getDateLimit() {
		return dateLimit;
	}

	public void setDateLimit(String dateLimit) {
		this.dateLimit = dateLimit;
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

	public int getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public int getSupervision() {
		return supervision;
	}

	public void setSupervision(int supervision) {
		this.supervision = supervision;
	}

}
