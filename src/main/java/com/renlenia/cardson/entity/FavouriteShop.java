/*
 * Persists one favourited shop through ORMLite, keyed by the long id the caller supplies, together
 * with the member, shop and display details copied into it. Several fields (memberId, storeType,
 * description, latitude, longitude) have setters only. ORMLite still stores and loads them because
 * it accesses the annotated fields directly, so removing one changes the table mapping even though
 * no getter uses it.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 会员收藏的商户；id是服务器上这条收藏的ID
 */
public class FavouriteShop {

	/**
	 * With id = true this is the primary key and is not generated, so the caller must supply it
	 * and it has to be unique per row.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private int memberId;

	@DatabaseField
	private int shopId;

	@DatabaseField
	private String shopName;

	/**
	 * 收藏类型(FavoviteType)，商户为"1"
	 */
	@DatabaseField
	private String storeType;

	@DatabaseField
	private String pic;

	@DatabaseField
	private String briefDesc;

	@DatabaseField
	private String description;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	/**
	 * Persisted as set, so a loaded row carries the distance from the time it was saved; nothing
	 * here recalculates it.
	 */
	@DatabaseField
	private double distance;

	/**
	 * Stored as a String here, while ShopInfo keeps supervisionMode as an int, so copying between
	 * the two needs a conversion.
	 */
	@DatabaseField
	private String supervisionMode;

	@DatabaseField
	private double commentLevel;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getSupervisionMode() {
		return supervisionMode;
	}

	public void setSupervisionMode(String supervisionMode) {
		this.supervisionMode = supervisionMode;
	}

	public double getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(double commentLevel) {
		this.commentLevel = commentLevel;
	}
}
