/*
 * Holds one comment a member posted on a payment record. It carries a parent ID, author details
 * and an anonymity flag, the text, a rating level and time, the order, shop and card it belongs
 * to, a shop read flag and a status. It also holds three lists: sensitive words, picture URLs and
 * shop replies as ReplyComment objects. It only stores values; nothing here links replies to
 * parentId or checks the level.
 */
package com.renlenia.cardson.entity;

import java.util.List;

/**
 * 会员对消费记录发表的评论
 */
public class PublishedComment {

	private int id;

	/**
	 * Another comment's ID, used for nesting. The class does not resolve it, so a missing parent
	 * is not detected here.
	 */
	private int parentId;

	private int memberId;

	private String memberName;

	private String mobile;

	private String headPic;

	/**
	 * Stored next to memberName, mobile and headPic. Hiding those when this is true is left to the
	 * code that shows the comment.
	 */
	private boolean anonymous;

	private String content;

	private int level;

	private String createTime;

	private int payOrderID;

	private int shopId;

	private int shopCardId;

	private String shopCardName;

	private boolean shopIsRead;

	private int status;

	/**
	 * Setter-only: it can be filled but not read back through this class.
	 */
	private List<String> sensitiveWordsList;

	/**
	 * The lists may be null until set. Getters return the same list object that was stored, so
	 * changes made through a returned list show up in this comment.
	 */
	private List<String> picList;

	/**
	 * Each reply is a ReplyComment with its own text, time and memberId.
	 */
	private List<ReplyComment> replyList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPayOrderID() {
		return payOrderID;
	}

	public void setPayOrderID(int payOrderID) {
		this.payOrderID = payOrderID;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getShopCardId() {
		return shopCardId;
	}

	public void setShopCardId(int shopCardId) {
		this.shopCardId = shopCardId;
	}

	public String getShopCardName() {
		return shopCardName;
	}

	public void setShopCardName(String shopCardName) {
		this.shopCardName = shopCardName;
	}

	public void setShopIsRead(boolean shopIsRead) {
		this.shopIsRead = shopIsRead;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSensitiveWordsList(List<String> sensitiveWordsList) {
		this.sensitiveWordsList = sensitiveWordsList;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public List<ReplyComment> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<ReplyComment> replyList) {
		this.replyList = replyList;
	}
}
