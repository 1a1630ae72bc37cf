/*
 * Holds one bank choice as an ID, a display name, a logo and a sort position. It has plain getters
 * and setters with no checks, and can be written with Java serialization.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

/**
 * 银行(开户行)
 */
public class Bank implements Serializable {

	private int id;

	private String bankName;

	private String logo;

	/**
	 * Kept as given; nothing in this class orders banks by it.
	 */
	private int orderNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
