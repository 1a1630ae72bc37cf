/*
 * Pairs a candidate search word with its sort letters. Both are plain strings, set and read with
 * no conversion in this class.
 */
package com.renlenia.cardson.entity;

/**
 * 搜索页的候选词(商户类型名或输入内容)及其拼音首字母
 */
public class SearchModel {

	private String name;

	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
