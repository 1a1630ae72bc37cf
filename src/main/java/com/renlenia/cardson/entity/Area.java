/*
 * One OrmLite table row per area. The fields kept in the database carry @DatabaseField, and
 * sortLetters does not.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的地区(省、市、区)，parentId为0的是顶级地区
 */
public class Area {

	/**
	 * id = true makes areaId the primary key. Its value comes from the data and is not generated.
	 */
	@DatabaseField(id = true)
	private int areaId;

	@DatabaseField
	private String areaName;

	/**
	 * Top-level areas have 0 here, and children hold their parent's areaId.
	 */
	@DatabaseField
	private int parentId;

	/**
	 * 0:未启用 1:启用
	 */
	@DatabaseField
	private int isUsed;

	/**
	 * 0:非热门 1:热门
	 */
	@DatabaseField
	private int isHot;

	@DatabaseField
	private int areaOrder;

	/**
	 * Stored, but no getter reads it back.
	 */
	@DatabaseField
	private String updateTime;

	/**
	 * 城市列表按拼音首字母分组用，不存数据库
	 */
	private String sortLetters;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public int getAreaOrder() {
		return areaOrder;
	}

	public void setAreaOrder(int areaOrder) {
		this.areaOrder = areaOrder;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Null until set. ShopCityAdapter uppercases the first character, so every area shown there
	 * needs a non-empty value.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
