/*
 * Holds one cash-withdrawal record: card number, date, bank name, amount and an int status code,
 * all as plain values with no checks.
 */
package com.renlenia.cardson.entity;

/**
 * 返现提取记录
 */
public class MoneyGet {

	private String cardNum;

	private String date;

	private String bankNameString;

	/**
	 * A double amount stored as given; any rounding for display is left to the caller.
	 */
	private double money;

	private int status;

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBankNameString() {
		return bankNameString;
	}

	public void setBankNameString(String bankNameString) {
		this.bankNameString = bankNameString;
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
}
