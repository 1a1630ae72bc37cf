/*
 * Simple holder of an id, a province string and an int status, with an empty constructor and a
 * constructor that sets all three.
 */
package com.renlenia.cardson.entity;

public class NewShare {
	private int id;
	private String area_province;
	private int status;
	public NewShare() {
		super();
	}
	
	/**
	 * Assigns every field directly, with no checks on null or range.
	 */
	public NewShare(int id, String area_province, int status) {
		super();
		this.id = id;
		this.area_province = area_province;
		this.status = status;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArea_province() {
		return area_province;
	}
	public void setArea_province(String area_province) {
		this.area_province = area_province;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
