/*
 * Holds one payment option: ID, name, short and pop-up descriptions, logo and API URLs, a WAP
 * flag, a maximum amount, a continue flag and a required payment amount.
 */
package com.renlenia.cardson.entity;

/**
 * 支付方式
 */
public class PayMode {

	private int id;

	private String name;

	private String desc;

	private String popDesc;

	private String logoUrl;

	private String apiUrl;

	/**
	 * isWap and maxAmount have setters but no getters, so callers cannot read them back through
	 * this class.
	 */
	private boolean isWap;

	private double maxAmount;

	private boolean goOn;

	/**
	 * Stored as given; nothing here compares it with maxAmount or enforces either limit.
	 */
	private double mustPayMoney;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPopDesc() {
		return popDesc;
	}

	public void setPopDesc(String popDesc) {
		this.popDesc = popDesc;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setIsWap(boolean isWap) {
		this.isWap = isWap;
	}

	public void setMaxAmount(double maxAmount) {
		this.maxAmount = maxAmount;
	}

	public boolean isGoOn() {
		return goOn;
	}

	public void setGoOn(boolean goOn) {
		this.goOn = goOn;
	}

	public double getMustPayMoney() {
		return mustPayMoney;
	}

	public void setMustPayMoney(double mustPayMoney) {
		this.mustPayMoney = mustPayMoney;
	}
}
