/*
 * Holds one push notification both in memory and in an ORMLite table. The three-argument
 * constructor fills it from a notification's title, content and custom JSON. className is set
 * afterwards and isRead through its setter, while the other fields cannot be changed once built.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 存储在SQLite数据库中的推送消息；messageType和detailType的取值见PushMessageType，
 * className是点击通知后打开的Activity的完整类名
 */
public class PushMessage implements Serializable {

	/**
	 * generatedId makes the database assign the id on insert, so a new object holds 0 until it is
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String messageType;

	@DatabaseField
	private String detailType;

	@DatabaseField
	private String title;

	@DatabaseField
	private String content;

	@DatabaseField
	private String className;

	@DatabaseField
	private String url;

	@DatabaseField
	private String subjectActionId;

	@DatabaseField
	private String isappinstalled;

	@DatabaseField
	private String shopCardId;

	@DatabaseField
	private String webUrl;

	/**
	 * 0:未读 1:已读
	 */
	@DatabaseField
	private int isRead;

	/**
	 * Needed because declaring the other constructor removes Java's default one, and ORMLite needs
	 * a no-argument constructor to build the rows it reads back.
	 */
	public PushMessage() {
	}

	/**
	 * 信鸽推送来的消息：标题、内容，以及自定义内容里的类型和打开界面所需的参数
	 */
	public PushMessage(String title, String content, JSONObject custom) {
		this.title = title;
		this.content = content;
		// Called without a fallback, optString returns an empty string for a missing key.
		// detailType falls back to a PushMessageType constant and the remaining keys fall back to
		// null. custom must not be null, or this first call throws NullPointerException.
		messageType = custom.optString("messageType");
		detailType = custom.optString("detailType", PushMessageType.MESSAGE_TYPE_DETAIL_NULL);
		url = custom.optString("url", null);
		subjectActionId = custom.optString("subjectActionId", null);
		isappinstalled = custom.optString("isappinstalled", null);
		shopCardId = custom.optString("shopCardId", null);
		webUrl = custom.optString("webUrl", null);
	}

	public String getMessageType() {
		return messageType;
	}

	public String getDetailType() {
		return detailType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUrl() {
		return url;
	}

	public String getSubjectActionId() {
		return subjectActionId;
	}

	public String getIsappinstalled() {
		return isappinstalled;
	}

	public String getShopCardId() {
		return shopCardId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
