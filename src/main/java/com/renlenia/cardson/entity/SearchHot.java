/*
 * An ORMLite row for a hot-search entry, with a plain getter and setter for each column. Because
 * the fields start with capital letters, ORMLite's default column names are capitalised too, for
 * example TotalCount.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

public class SearchHot
{
	/**
	 * id = true makes this the primary key but, unlike a generated id, the caller must supply its
	 * value through setId before the row is created or updated; an unset field is 0.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int TotalCount;

	@DatabaseField
	private String ShopTag;

	/**
	 * Stored as a String rather than a date type, so sorting by it follows text order.
	 */
	@DatabaseField
	private String CreateTime;

	@DatabaseField
	private String KeyWord;

	@DatabaseField
	private int ItemCount;

	@DatabaseField
	private int PageIndex;

	@DatabaseField
	private int SearchCount;

	@DatabaseField
	private int ShopType;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getTotalCount()
	{
		return TotalCount;
	}

	public void setTotalCount(int totalCount)
	{
		TotalCount = totalCount;
	}

	public String getShopTag()
	{
		return ShopTag;
	}

	public void setShopTag(String shopTag)
	{
		ShopTag = shopTag;
	}

	public String getCreateTime()
	{
		return CreateTime;
	}

	public void setCreateTime(String createTime)
	{
		CreateTime = createTime;
	}

	public String getKeyWord()
	{
		return KeyWord;
	}

	public void setKeyWord(String keyWord)
	{
		KeyWord = keyWord;
	}

	public int getItemCount()
	{
		return ItemCount;
	}

	public void setItemCount(int itemCount)
	{
		ItemCount = itemCount;
	}

	public int getPageIndex()
	{
		return PageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		PageIndex = pageIndex;
	}

	public int getSearchCount()
	{
		return SearchCount;
	}

	public void setSearchCount(int searchCount)
	{
		SearchCount = searchCount;
	}

	public int getShopType()
	{
		return ShopType;
	}

	public void setShopType(int shopType)
	{
		ShopType = shopType;
	}
}
