/*
 * Maps one merchant category row for ORMLite, with each annotated field a table column.
 * childShopTypeList has no annotation, so it is filled only in memory to hang sub-types under
 * their parent. The icon is handed in as raw bytes through setPic and is read back only in decoded
 * form, through getBitmap.
 */
package com.renlenia.cardson.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * 存储在SQLite数据库中的商户类型，parentId为0的是一级类型；图标以PNG字节存在pic列
 */
public class ShopType {

	/**
	 * With id = true, ORMLite uses this as the primary key, and the caller assigns it rather than
	 * the database generating it.
	 */
	@DatabaseField(id = true)
	private int shopTypeId;

	@DatabaseField
	private String shopTypeName;

	@DatabaseField
	private int parentId;

	/**
	 * 排序，值大的在前
	 */
	@DatabaseField
	private int shopOrder;

	@DatabaseField
	private String picUrl;

	/**
	 * BYTE_ARRAY stores the field as a blob column holding the encoded image bytes.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] pic;

	@DatabaseField
	private String updateTime;

	/**
	 * 0:未启用 1:启用
	 */
	@DatabaseField
	private int isUsed;

	/**
	 * 子类型，不存数据库
	 */
	private List<ShopType> childShopTypeList;

	public int getShopTypeId() {
		return shopTypeId;
	}

	public void setShopTypeId(int shopTypeId) {
		this.shopTypeId = shopTypeId;
	}

	public String getShopTypeName() {
		return shopTypeName;
	}

	public void setShopTypeName(String shopTypeName) {
		this.shopTypeName = shopTypeName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getShopOrder() {
		return shopOrder;
	}

	public void setShopOrder(int shopOrder) {
		this.shopOrder = shopOrder;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}

	/**
	 * 把pic中的PNG字节解码成图片，没有图标时返回null
	 */
	public Bitmap getBitmap() {
		if (pic == null || pic.length == 0) {
			return null;
		}
		// decodeByteArray also returns null when the bytes are not a decodable image, so callers
		// have to handle null here as well as for a missing icon.
		return BitmapFactory.decodeByteArray(pic, 0, pic.length);
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public List<ShopType> getChildShopTypeList() {
		return childShopTypeList;
	}

	public void setChildShopTypeList(List<ShopType> childShopTypeList) {
		this.childShopTypeList = childShopTypeList;
	}
}
