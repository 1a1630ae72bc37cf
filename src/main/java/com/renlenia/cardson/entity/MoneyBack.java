/*
 * Holds one cash-back record for a recommendation: card name, date, phone, amount, whether the
 * award was sent, and a status code. Values are only stored and returned.
 */
package com.renlenia.cardson.entity;

/**
 * 推荐返现记录
 */
public class MoneyBack {

	private String cardName;

	private String date;

	private String phone;

	private double money;

	/**
	 * A boolean kept alongside the int backStatus. The class does not keep the two consistent, so
	 * each is read on its own.
	 */
	private boolean recommendAwardIsSend;

	private int backStatus;

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public boolean isRecommendAwardIsSend() {
		return recommendAwardIsSend;
	}

	public void setRecommendAwardIsSend(boolean recommendAwardIsSend) {
		this.recommendAwardIsSend = recommendAwardIsSend;
	}

	public int getBackStatus() {
		return backStatus;
	}

	public void setBackStatus(int backStatus) {
		this.backStatus = backStatus;
	}
}
