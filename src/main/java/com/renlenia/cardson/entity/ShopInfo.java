/*
 * Holds one shop's details for display: ID, name, address, phone, opening time, long and short
 * descriptions, main picture and a picture JSON string. It also carries distance and coordinates,
 * supervision mode, rating and comment count, a more flag and two lists of ShopCard. It only
 * carries values; nothing here computes distance, parses picJson or fills the lists.
 */
package com.renlenia.cardson.entity;

import java.util.List;

/**
 * 商户信息
 */
public class ShopInfo {

	private int shopId;

	private String shopName;

	private String address;

	private String phone;

	/**
	 * Setter-only, so the value cannot be read back through this class.
	 */
	private String openTime;

	private String description;

	private String briefDesc;

	private String pic;

	/**
	 * Raw JSON text kept as a String; turning it into pictures is left to the caller.
	 */
	private String picJson;

	private double distance;

	private double latitude;

	private double longitude;

	/**
	 * An int here, while FavouriteShop stores supervisionMode as a String, so copying between them
	 * needs a conversion.
	 */
	private int supervisionMode;

	private double commentLevel;

	private int commentsNum;

	/**
	 * A plain flag set from outside; the class does not derive it from the sizes of
	 * lessCardInfoList and cardInfoList.
	 */
	private boolean more;

	/**
	 * Both lists are stored by reference and may be null until set, so changes made through a
	 * returned list affect this object.
	 */
	private List<ShopCard> lessCardInfoList;

	private List<ShopCard> cardInfoList;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPicJson() {
		return picJson;
	}

	public void setPicJson(String picJson) {
		this.picJson = picJson;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getSupervisionMode() {
		return supervisionMode;
	}

	public void setSupervisionMode(int supervisionMode) {
		this.supervisionMode = supervisionMode;
	}

	public double getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(double commentLevel) {
		this.commentLevel = commentLevel;
	}

	public int getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(int commentsNum) {
		this.commentsNum = commentsNum;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public List<ShopCard> getLessCardInfoList() {
		return lessCardInfoList;
	}

	public void setLessCardInfoList(List<ShopCard> lessCardInfoList) {
		this.lessCardInfoList = lessCardInfoList;
	}

	public List<ShopCard> getCardInfoList() {
		return cardInfoList;
	}

	public void setCardInfoList(List<ShopCard> cardInfoList) {
		this.cardInfoList = cardInfoList;
	}
}
