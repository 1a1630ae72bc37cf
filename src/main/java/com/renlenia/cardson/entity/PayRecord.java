/*
 * Persists one consumption record through ORMLite, keyed by the long id the caller supplies. It
 * holds card, shop and order details, pay status and type, the paid amount and count, two gifted
 * amounts and counts, and comment state. The two derived getters at the end combine the paid
 * values with both gifted ones, so a new gift field has to be added there to appear in the totals.
 * payType, forFriend and payTimes have setters only but are still stored, because ORMLite reads
 * fields directly, and payTimes still feeds getTotalPayTimes. The class is also Java-serializable.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;
import com.renlenia.cardson.util.Arith;

import java.io.Serializable;

/**
 * 消费记录
 */
public class PayRecord implements Serializable {

	/**
	 * The caller sets this primary key; it is not generated. orderId and orderNumber are separate
	 * values, one numeric and one text.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private long orderId;

	@DatabaseField
	private long cardId;

	@DatabaseField
	private String cardName;

	@DatabaseField
	private String cardNum;

	@DatabaseField
	private String shopName;

	@DatabaseField
	private int shopId;

	@DatabaseField
	private int shopCardID;

	@DatabaseField
	private String discount;

	@DatabaseField
	private String orderNumber;

	@DatabaseField
	private String dateLimit;

	@DatabaseField
	private String createTime;

	@DatabaseField
	private int payStatus;

	@DatabaseField
	private int payType;

	@DatabaseField
	private boolean forFriend;

	@DatabaseField
	private double payMoney;

	@DatabaseField
	private int payTimes;

	/**
	 * bMoney and kMoney are the two gifted amounts summed by getTotalPayMoney. Their accessors,
	 * such as getbMoney and setbMoney, follow the field names exactly as written.
	 */
	@DatabaseField
	private double bMoney;

	@DatabaseField
	private double kMoney;

	/**
	 * bTime and kTime are the matching gifted counts summed by getTotalPayTimes.
	 */
	@DatabaseField
	private int bTime;

	@DatabaseField
	private int kTime;

	@DatabaseField
	private int memberIsRead;

	@DatabaseField
	private boolean isComment;

	@DatabaseField
	private int commentsID;

	@DatabaseField
	private int commentsStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getCardId() {
		return cardId;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getShopCardID() {
		return shopCardID;
	}

	public void setShopCardID(int shopCardID) {
		this.shopCardID = shopCardID;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getDateLimit() {
		return dateLimit;
	}

	public void setDateLimit(String dateLimit) {
		this.dateLimit = dateLimit;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setForFriend(boolean forFriend) {
		this.forFriend = forFriend;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public void setPayTimes(int payTimes) {
		this.payTimes = payTimes;
	}

	public double getbMoney() {
		return bMoney;
	}

	public void setbMoney(double bMoney) {
		this.bMoney = bMoney;
	}

	public double getkMoney() {
		return kMoney;
	}

	public void setkMoney(double kMoney) {
		this.kMoney = kMoney;
	}

	public int getbTime() {
		return bTime;
	}

	public void setbTime(int bTime) {
		this.bTime = bTime;
	}

	public int getkTime() {
		return kTime;
	}

	public void setkTime(int kTime) {
		this.kTime = kTime;
	}

	public int getMemberIsRead() {
		return memberIsRead;
	}

	public void setMemberIsRead(int memberIsRead) {
		this.memberIsRead = memberIsRead;
	}

	public boolean isIsComment() {
		return isComment;
	}

	public void setIsComment(boolean isComment) {
		this.isComment = isComment;
	}

	public int getCommentsID() {
		return commentsID;
	}

	public void setCommentsID(int commentsID) {
		this.commentsID = commentsID;
	}

	public int getCommentsStatus() {
		return commentsStatus;
	}

	public void setCommentsStatus(int commentsStatus) {
		this.commentsStatus = commentsStatus;
	}

	/**
	 * 本次消费的总次数：消费次数加上两种赠送次数
	 */
	public int getTotalPayTimes() {
		// Plain int addition: payTimes 1, bTime 2 and kTime 0 give 3. Each part is 0 when unset,
		// and a sum above Integer.MAX_VALUE would wrap to a negative number.
		return payTimes + bTime + kTime;
	}

	/**
	 * 本次消费的总金额：消费金额加上两种赠送金额
	 */
	public double getTotalPayMoney() {
		// Adds kMoney to payMoney first, then bMoney, through Arith.add rather than the +
		// operator. For example, payMoney 100, kMoney 20 and bMoney 10 give 130.
		return Arith.add(Arith.add(payMoney, kMoney), bMoney);
	}
}
