/*
 * Stores one search as content, time and owning member through ORMLite. The id is
 * database-generated, so it has a getter but no setter.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 本地保存的搜索历史记录
 */
public class SearchHistory
{
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private String searchContent;
	
	/**
	 * Kept as text, so any ordering by time depends on the string format that callers choose.
	 */
	@DatabaseField
	private String searchTime;
	
	@DatabaseField
	private int memberId;

	public int getId()
	{
		return id;
	}

	public String getSearchTime()
	{
		return searchTime;
	}

	public void setSearchTime(String searchTime)
	{
		this.searchTime = searchTime;
	}

	public String getSearchContent()
	{
		return searchContent;
	}

	public void setSearchContent(String searchContent)
	{
		this.searchContent = searchContent;
	}

	public int getMemberId()
	{
		return memberId;
	}

	public void setMemberId(int memberId)
	{
		this.memberId = memberId;
	}
}
