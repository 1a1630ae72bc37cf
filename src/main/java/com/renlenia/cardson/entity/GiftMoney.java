/*
 * Describes one gift money record: the owning member and card, the shop or shop card it is tied
 * to, shop limits, status, and its creation, use and expiry times, persisted with ORMLite. The
 * object plays two roles. The sixteen fields declared at the top carry display and payment state,
 * such as checked and expandable flags and details of the paying order, and are never stored. The
 * @DatabaseField fields further down form the table row. Getters and setters only copy values,
 * with no checks, so keeping the fields consistent with each other is up to callers.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

public class GiftMoney {
	private boolean checked;
	private boolean expandable;
	private String nameDesc;
	private boolean isAdd;
	private double minUseMoney;
	private String minUseMoneyText;
	/**
	 * This flag is an int rather than a boolean, so callers test it against a number, and the
	 * setter accepts any value.
	 */
	private int isCanUse;
	private boolean currentOrder;
	private String payCreateTime;
	private double payMoney;
	private double payPayMoney;
	private String payShopName;
	private String payCardName;
	private boolean defaultSelection;
	private boolean isSpecific;
	/**
	 * This is separate from the persisted payOrderId further down. The two are set independently,
	 * and nothing here keeps them equal.
	 */
	private int usedPayOrderID;
	public boolean isSpecific() {
		return isSpecific;
	}
	public void setSpecific(boolean isSpecific) {
		this.isSpecific = isSpecific;
	}
	public boolean isDefaultSelection() {
		return defaultSelection;
	}
	public void setDefaultSelection(boolean defaultSelection) {
		this.defaultSelection = defaultSelection;
	}
	public String getPayCreateTime() {
		return payCreateTime;
	}
	public void setPayCreateTime(String payCreateTime) {
		this.payCreateTime = payCreateTime;
	}
	public double getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}
	public double getPayPayMoney() {
		return payPayMoney;
	}
	public void setPayPayMoney(double payPayMoney) {
		this.payPayMoney = payPayMoney;
	}
	public String getPayShopName() {
		return payShopName;
	}
	public void setPayShopName(String payShopName) {
		this.payShopName = payShopName;
	}
	public String getPayCardName() {
		return payCardName;
	}
	public void setPayCardName(String payCardName) {
		this.payCardName = payCardName;
	}
	public int getUsedPayOrderID() {
		return usedPayOrderID;
	}
	public void setUsedPayOrderID(int usedPayOrderID) {
		this.usedPayOrderID = usedPayOrderID;
	}
	public boolean isCurrentOrder() {
		return currentOrder;
	}
	public void setCurrentOrder(boolean currentOrder) {
		this.currentOrder = currentOrder;
	}
	public int getIsCanUse() {
		return isCanUse;
	}
	public void setIsCanUse(int isCanUse) {
		this.isCanUse = isCanUse;
	}
	public double getMinUseMoney() {
		return minUseMoney;
	}
	public void setMinUseMoney(double minUseMoney) {
		this.minUseMoney = minUseMoney;
	}
	public String getMinUseMoneyText() {
		return minUseMoneyText;
	}
	public void setMinUseMoneyText(String minUseMoneyText) {
		this.minUseMoneyText = minUseMoneyText;
	}
	
	public boolean isAdd() {
		return isAdd;
	}
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	public String getNameDesc() {
		return nameDesc;
	}
	public void setNameDesc(String nameDesc) {
		this.nameDesc = nameDesc;
	}
	public boolean isExpandable() {
		return expandable;
	}
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	/**
	 * This primary key is given by the caller, not generated, and an unset id is 0. Each record
	 * therefore needs its own id before it is stored.
	 */
	@DatabaseField(id = true)
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	@DatabaseField
	private int payOrderId;

	public int getPayOrderId() {
		return payOrderId;
	}
	public void setPayOrderId(int payOrderId) {
		this.payOrderId = payOrderId;
	}
	/**
	 * Shop limits are kept as single strings rather than lists, so any splitting into individual
	 * ids happens outside this class.
	 */
	@DatabaseField
	private String limitForShopTypeIds;

	public String getLimitForShopTypeIds() {
		return limitForShopTypeIds;
	}
	public void setLimitForShopTypeIds(String limitForShopTypeIds) {
		this.limitForShopTypeIds = limitForShopTypeIds;
	}
	@DatabaseField
	private String limitForShopIds;

	public String getLimitForShopIds() {
		return limitForShopIds;
	}
	public void setLimitForShopIds(String limitForShopIds) {
		this.limitForShopIds = limitForShopIds;
	}
	@DatabaseField
	private boolean isSplit;
	
	public boolean isSplit() {
		return isSplit;
	}
	public void setSplit(boolean isSplit) {
		this.isSplit = isSplit;
	}
	@DatabaseField
	private int parentGiftMoneyId;
	
	public int getParentGiftMoneyId() {
		return parentGiftMoneyId;
	}
	public void setParentGiftMoneyId(int parentGiftMoneyId) {
		this.parentGiftMoneyId = parentGiftMoneyId;
	}
	@DatabaseField
	private int memberId;
	
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	@DatabaseField
	private int memberCardId;
	
	public int getMemberCardId() {
		return memberCardId;
	}
	public void setMemberCardId(int memberCardId) {
		this.memberCardId = memberCardId;
	}
	@DatabaseField
	private double kMoney;
	
	public double getkMoney() {
		return kMoney;
	}
	public void setkMoney(double kMoney) {
		this.kMoney = kMoney;
	}
	@DatabaseField
	private int status;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@DatabaseField
	private int shopCardId;
	
	public int getShopCardId() {
		return shopCardId;
	}
	public void setShopCardId(int shopCardId) {
		this.shopCardId = shopCardId;
	}
	/**
	 * This time value, like useTime and expireTime below, is stored as a string. Comparing or
	 * sorting these values depends on their text format rather than on a date type.
	 */
	@DatabaseField
	private String createtime;
	
	public int getGiftMoneyTypeId() {
		return giftMoneyTypeId;
	}
	public void setGiftMoneyTypeId(int giftMoneyTypeId) {
		this.giftMoneyTypeId = giftMoneyTypeId;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	/**
	 * Several persisted fields are declared after their own accessors. Java allows this, and
	 * ORMLite finds annotated fields by reflection wherever they sit in the class.
	 */
	@DatabaseField
	private int giftMoneyTypeId;
	
	public String getUseTime () {
		return useTime;
	}
	public void setUseTime (String useTime) {
		this.useTime = useTime;
	}
	
	@DatabaseField
	private String useTime;
	
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	@DatabaseField
	private int shopId;
	
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	
	
	@DatabaseField
	private String expireTime;
	
	public int getValidity() {
		return validity;
	}
	public void setValidity(int validity) {
		this.validity = validity;
	}
	
	/**
	 * This is the last persisted column. validity is a plain int, and no unit or range is enforced
	 * here.
	 */
	@DatabaseField
	private int validity;
	
}
