/*
 * Serializable holder for one bank card or payment account linked to a member. It carries the
 * owning member, bank and branch names, card number, holder name, logo, identity number and type,
 * and creation time. It only carries values: every field has a plain getter and setter, and
 * nothing is checked or formatted.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

/**
 * 会员绑定的银行卡或支付宝账户
 */
public class MemberBank implements Serializable {

	private int id;

	private int memberId;

	private String bankName;

	private String branchBankName;

	/**
	 * Stored exactly as set; no masking or length check happens in this class.
	 */
	private String cardNo;

	private String ownerName;

	private String logo;

	private String identityNum;

	/**
	 * A String, while IDType.getId returns an int, so matching an account to its document type
	 * needs a conversion, and a null here matches nothing.
	 */
	private String idTypeID;

	/**
	 * Kept as text rather than a date type, so sorting by it depends on the format the source
	 * supplied.
	 */
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBranchBankName() {
		return branchBankName;
	}

	public void setBranchBankName(String branchBankName) {
		this.branchBankName = branchBankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIdentityNum() {
		return identityNum;
	}

	public void setIdentityNum(String identityNum) {
		this.identityNum = identityNum;
	}

	public String getIdTypeID() {
		return idTypeID;
	}

	public void setIdTypeID(String idTypeID) {
		this.idTypeID = idTypeID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
