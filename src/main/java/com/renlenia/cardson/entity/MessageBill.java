/*
 * Persists one transaction message through ORMLite, keyed by the id the caller supplies. It holds
 * the message text, images and link, the IDs of the related trade log, card, order, shop activity
 * and shop, the amounts, and several status values. Many fields are setter-only (memberId,
 * content, icon, memberShopCardId, shopActionID, shopId, num), and ORMLite still maps them because
 * it reads the annotated fields directly. Flags are mixed: receiverIsRead and instalment are
 * booleans, while instalmentIsComplete, isPayFail and isCode are ints, so callers must use the
 * type each field declares.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的交易消息(账单)；id是服务器上消息的ID
 */
public class MessageBill {

	/**
	 * The caller supplies this primary key rather than having it generated, so two messages with
	 * the same id map to the same row.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int memberId;

	@DatabaseField
	private String title;

	@DatabaseField
	private String content;

	@DatabaseField
	private String createTime;

	@DatabaseField
	private String icon;

	@DatabaseField
	private String pic;

	@DatabaseField
	private String url;

	@DatabaseField
	private int memberCardTradeLogId;

	@DatabaseField
	private int memberShopCardId;

	@DatabaseField
	private int payOrderId;

	/**
	 * Spelled shopActionID, unlike shopActionId in MessageRecommend and MessageSystem. ORMLite
	 * names each column after its field by default, so the column names differ, and so do the
	 * setter names.
	 */
	@DatabaseField
	private int shopActionID;

	@DatabaseField
	private int shopId;

	/**
	 * money and giftMoney are kept apart. Unlike PayRecord, this class offers no combined total,
	 * so any sum is left to the caller.
	 */
	@DatabaseField
	private double money;

	/**
	 * 支付状态
	 */
	@DatabaseField
	private int status;

	@DatabaseField
	private boolean receiverIsRead;

	/**
	 * 是否分期
	 */
	@DatabaseField
	private boolean instalment;

	/**
	 * An int, not a boolean like instalment, so checking for completion means comparing numbers
	 * whose values are set outside this class.
	 */
	@DatabaseField
	private int instalmentIsComplete;

	@DatabaseField
	private int isPayFail;

	@DatabaseField
	private int num;

	@DatabaseField
	private int isCode;

	/**
	 * 赠送金额
	 */
	@DatabaseField
	private double giftMoney;

	/**
	 * 购买的会员卡的状态
	 */
	@DatabaseField
	private int cardStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMemberCardTradeLogId() {
		return memberCardTradeLogId;
	}

	public void setMemberCardTradeLogId(int memberCardTradeLogId) {
		this.memberCardTradeLogId = memberCardTradeLogId;
	}

	public void setMemberShopCardId(int memberShopCardId) {
		this.memberShopCardId = memberShopCardId;
	}

	public int getPayOrderId() {
		return payOrderId;
	}

	public void setPayOrderId(int payOrderId) {
		this.payOrderId = payOrderId;
	}

	public void setShopActionID(int shopActionID) {
		this.shopActionID = shopActionID;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isReceiverIsRead() {
		return receiverIsRead;
	}

	public void setReceiverIsRead(boolean receiverIsRead) {
		this.receiverIsRead = receiverIsRead;
	}

	public boolean isInstalment() {
		return instalment;
	}

	public void setInstalment(boolean instalment) {
		this.instalment = instalment;
	}

	public int getInstalmentIsComplete() {
		return instalmentIsComplete;
	}

	public void setInstalmentIsComplete(int instalmentIsComplete) {
		this.instalmentIsComplete = instalmentIsComplete;
	}

	public int getIsPayFail() {
		return isPayFail;
	}

	public void setIsPayFail(int isPayFail) {
		this.isPayFail = isPayFail;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIsCode() {
		return isCode;
	}

	public void setIsCode(int isCode) {
		this.isCode = isCode;
	}

	public double getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(double giftMoney) {
		this.giftMoney = giftMoney;
	}

	public int getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}
}
