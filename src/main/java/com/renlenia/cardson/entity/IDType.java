/*
 * Serializable holder for one identity-document type: ID, display name and sort position, with
 * plain accessors.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

/**
 * 有效证件类型
 */
public class IDType implements Serializable {

	/**
	 * MemberBank keeps the matching idTypeID as a String, so comparing it with this int needs a
	 * conversion.
	 */
	private int id;

	private String idTypeName;

	private int orderNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdTypeName() {
		return idTypeName;
	}

	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
