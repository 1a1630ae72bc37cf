/*
 * Holds one recharge record: log ID, amount, int status, description and creation time, with
 * ordinary bean accessors.
 */
package com.renlenia.cardson.entity;

/**
 * 平安金卡充值记录，由fastjson按RechargeList的字段名填充
 */
public class PingAnRechargeRecord {

	/**
	 * Fields start with capitals and each setter's parameter is lower-case, so the plain
	 * assignment reaches the field without this.
	 */
	private int GoldRechargeLogID;

	private double Money;

	private int Status;

	private String Description;

	private String CreateTime;

	public int getGoldRechargeLogID() {
		return GoldRechargeLogID;
	}

	public void setGoldRechargeLogID(int goldRechargeLogID) {
		GoldRechargeLogID = goldRechargeLogID;
	}

	public double getMoney() {
		return Money;
	}

	public void setMoney(double money) {
		Money = money;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
