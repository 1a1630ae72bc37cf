/*
 * A plain bean with three strings and no logic.
 */
package com.renlenia.cardson.entity;

/**
 * 首页轮播广告：图片地址、标题和点击后打开的网页地址
 */
public class Advertisement {

	private String picString;

	/**
	 * The title shown with the image.
	 */
	private String titleString;

	private String url;

	public String getPicString() {
		return picString;
	}

	public void setPicString(String picString) {
		this.picString = picString;
	}

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
