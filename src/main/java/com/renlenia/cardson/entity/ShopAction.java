/*
 * Holds one shop activity as a title and its content text, with plain getters and setters.
 */
package com.renlenia.cardson.entity;

/**
 * 商户活动
 */
public class ShopAction {

	private String title;

	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
