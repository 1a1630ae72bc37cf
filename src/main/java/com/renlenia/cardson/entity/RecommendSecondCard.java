/*
 * Maps one locally stored card record to an ORMLite table, each annotated field becoming a column
 * named after it. With no accessors, values arrive only through the full constructor or through
 * ORMLite, which builds rows with the no-arg constructor and sets the private fields by
 * reflection.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import java.sql.Timestamp;

public class RecommendSecondCard
{
	/**
	 * generatedId makes the database assign this key when a row is created, and ORMLite then
	 * writes it back into the field.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String infoTitle;

	@DatabaseField
	private String infoIntroduct;

	@DatabaseField
	private double sellerPrice;

	@DatabaseField
	private double remainingMoney;

	@DatabaseField
	private String cardUsedShop;

	@DatabaseField
	private String logoPrefix;

	/**
	 * Kept as java.sql.Timestamp, so it holds the time of day as well as the date.
	 */
	@DatabaseField
	private Timestamp cardDateLimit;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	@DatabaseField
	private double distance;

	@DatabaseField
	private int logoFlag;

	@DatabaseField
	private int sellerId;

	@DatabaseField
	private String sellerTelphone;

	@DatabaseField
	private String sellerName;

	@DatabaseField
	private int shopId;

	@DatabaseField
	private String shopName;

	@DatabaseField
	private int cardStatus;

	@DatabaseField
	private String cardName;

	@DatabaseField
	private int shopTypeId;

	@DatabaseField
	private int urbanId;

	@DatabaseField
	private int cardRemainingTimes;

	/**
	 * A long, unlike the other identifiers here, so values above Integer.MAX_VALUE fit.
	 */
	@DatabaseField
	private long cardId;

	@DatabaseField
	private String cardNumber;

	RecommendSecondCard()
	{
		// all persisted classes must define a no-arg constructor with at least
		// package visibility
	}

	/**
	 * Arguments follow field declaration order; swapping two neighbours of the same type, such as
	 * latitude and longitude, still compiles and stores the wrong values.
	 */
	public RecommendSecondCard(int id, String infoTitle, String infoIntroduct,
			double sellerPrice, double remainingMoney, String cardUsedShop,
			String logoPrefix, Timestamp cardDateLimit, double latitude,
			double longitude, double distance, int logoFlag, int sellerId,
			String sellerTelphone, String sellerName, int shopId,
			String shopName, int cardStatus, String cardName, int shopTypeId,
			int urbanId, int cardRemainingTimes, long cardId, String cardNumber)
	{
		super();
		this.id = id;
		this.infoTitle = infoTitle;
		this.infoIntroduct = infoIntroduct;
		this.sellerPrice = sellerPrice;
		this.remainingMoney = remainingMoney;
		this.cardUsedShop = cardUsedShop;
		this.logoPrefix = logoPrefix;
		this.cardDateLimit = cardDateLimit;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.logoFlag = logoFlag;
		this.sellerId = sellerId;
		this.sellerTelphone = sellerTelphone;
		this.sellerName = sellerName;
		this.shopId = shopId;
		this.shopName = shopName;
		this.cardStatus = cardStatus;
		this.cardName = cardName;
		this.shopTypeId = shopTypeId;
		this.urbanId = urbanId;
		this.cardRemainingTimes = cardRemainingTimes;
		this.cardId = cardId;
		this.cardNumber = cardNumber;
	}

}
