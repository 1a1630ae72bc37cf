/*
 * Favourite card record persisted with ORMLite. Fields annotated with DatabaseField map to table
 * columns, and id is the primary key, supplied by the caller rather than generated. The fields
 * without the annotation are not stored in the table: labelList, commentLevel, the counts and the
 * instalment amounts. After a load they hold their Java defaults until setters fill them. The
 * class declares no constructor, so ORMLite builds instances through the implicit no-argument one
 * and then sets the columns.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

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
public class FavouriteCard {

	@DatabaseField
	private int shopId;

	@DatabaseField
	private String pic;

	/**
	 * id = true without generatedId means each object needs a distinct id assigned before it is
	 * saved. Two objects with the same id refer to the same row.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String cardName;

	/**
	 * Stored as text, while price and originalPrice are doubles, so any arithmetic needs parsing
	 * first.
	 */
	@DatabaseField
	private String discount;

	@DatabaseField
	private String shops;

	@DatabaseField
	private int shopCardId;

	@DatabaseField
	private String cardMoney;

	@DatabaseField
	private double price;

	@DatabaseField
	private String memberCardId;

	@DatabaseField
	private String briefDesc;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	@DatabaseField
	private String cardTime;

	@DatabaseField
	private String shopName;

	@DatabaseField
	private double distance;

	/**
	 * With no columnName given, ORMLite names the column after the field. Renaming ShopCardStatus,
	 * CommentNum or favoviteType therefore changes the column name, and rows already stored under
	 * the old name would no longer be read.
	 */
	@DatabaseField
	private int ShopCardStatus;

	@DatabaseField
	private String description;

	@DatabaseField
	private int favoviteType;

	@DatabaseField
	private int memberId;
	
	/**
	 * 评论数
	 */
	@DatabaseField
	private int CommentNum;
	
	/**
	 * 卡券原价
	 */
	@DatabaseField
	private double originalPrice;

	/**
	 * 商台卡券(内部名片)标签的集合
	 */
	private List<DicLabel> labelList;
	/**
	 * 评论等级
	 */
	private double commentLevel;
	/**
	 * 限售数量
	 */
	private int limitCount;
	/**
	 * 售卖(购买)数量
	 */
	private int saleCount;
	/**
	 * 剩余数量
	 */
	private String remained;
	
	/**
	 * 分期时的每次支付费用
	 */
	private double periodPayMoney;
	/**
	 * 分期时首次付款额
	 */
	private double firstPayMoney;
	/**
	 * 预存款数额
	 */
	private double frozenMoney;
	
	/**
	 * 是否可分期
	 */
	private boolean canInstalment;
	
	public double getOriginalPrice() {
		return originalPrice;
	}
	
	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}
	
	/**
	 * Reads the capitalized field CommentNum, which is stored as a column.
	 */
	public int getCommentNum() {
		return CommentNum;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field
	 * without needing this.
	 */
	public void setCommentNum(int commentNum) {
		CommentNum = commentNum;
	}

	/**
	 * Returns null until setLabelList is called, including right after a database load, because
	 * labelList has no DatabaseField.
	 */
	public List<DicLabel> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<DicLabel> labelList) {
		this.labelList = labelList;
	}

	/**
	 * commentLevel is not a column, so it is 0.0 after a load.
	 */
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

	/**
	 * remained is a String while limitCount and saleCount are ints, so they cannot be compared
	 * without conversion.
	 */
	public String getRemained() {
		return remained;
	}

	public void setRemained(String remained) {
		this.remained = remained;
	}

	/**
	 * The instalment amounts here and below are not stored in the table and read 0.0 until set.
	 */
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
	 * canInstalment is not a column and starts false, so a loaded card reports no instalment until
	 * setCanInstalment(true) runs.
	 */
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
		return ShopCardStatus;
	}

	/**
	 * Same case-only difference as setCommentNum: it writes the capitalized ShopCardStatus column
	 * field.
	 */
	public void setShopCardStatus(int shopCardStatus) {
		ShopCardStatus = shopCardStatus;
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

	public String getCardTime() {
		return cardTime;
	}

	public void setCardTime(String cardTime) {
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

	public String getMemberCardId() {
		return memberCardId;
	}

	public void setMemberCardId(String memberCardId) {
		this.memberCardId = memberCardId;
	}

	public String getCardMoney() {
		return cardMoney;
	}

	public void setCardMoney(String cardMoney) {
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
	 * Changing id on an object already saved makes the next save address a different row rather
	 * than the original one.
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
