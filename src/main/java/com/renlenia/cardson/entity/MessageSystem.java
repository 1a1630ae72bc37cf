/*
 * Persists one system message through ORMLite with the same fields as MessageRecommend, keyed by
 * the id the caller supplies. memberId and the related IDs are setter-only but still stored
 * through direct field access.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的系统消息；id是服务器上消息的ID
 */
public class MessageSystem {

	/**
	 * The caller gives this primary key rather than having it generated, so the server's message
	 * id decides which row an update hits.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int memberId;

	@DatabaseField
	private String title;

	@DatabaseField
	private String content;

	@DatabaseField
	private String createTime;

	@DatabaseField
	private String icon;

	@DatabaseField
	private String url;

	@DatabaseField
	private int memberCardTradeLogId;

	@DatabaseField
	private int memberShopCardId;

	@DatabaseField
	private int payOrderId;

	@DatabaseField
	private int shopActionId;

	@DatabaseField
	private int shopId;

	/**
	 * 0:未读 1:已读
	 */
	@DatabaseField
	private int receiverIsRead;

	/**
	 * "0":服务器上的已读状态为-1的消息 "1":其他消息
	 */
	@DatabaseField
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMemberCardTradeLogId(int memberCardTradeLogId) {
		this.memberCardTradeLogId = memberCardTradeLogId;
	}

	public void setMemberShopCardId(int memberShopCardId) {
		this.memberShopCardId = memberShopCardId;
	}

	public void setPayOrderId(int payOrderId) {
		this.payOrderId = payOrderId;
	}

	public void setShopActionId(int shopActionId) {
		this.shopActionId = shopActionId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	/**
	 * Keeps the is-prefix yet returns the raw int. An unset field reads as 0, which by the field's
	 * meaning is unread.
	 */
	public int isReceiverIsRead() {
		return receiverIsRead;
	}

	public void setReceiverIsRead(int receiverIsRead) {
		this.receiverIsRead = receiverIsRead;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
