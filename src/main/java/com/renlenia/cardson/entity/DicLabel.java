/*
 * Serializable holder for one label entry: ID, name, description, picture URL and a use flag, all
 * filled through setters with no validation.
 */
package com.renlenia.cardson.entity;

import java.io.Serializable;

/**
 * 卡券标签(字典)，卡券的Label字段里是这些标签的ID
 */
public class DicLabel implements Serializable {

	private int id;

	private String name;

	private String desc;

	private String picUrl;

	/**
	 * Has a setter but no getter, so nothing outside the class can read it back through this type.
	 */
	private int isUse;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}
}
