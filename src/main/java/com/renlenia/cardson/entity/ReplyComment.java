/*
 * Holds one reply to a comment: its text, creation time as text, and the replying member's ID,
 * with plain accessors. Instances are kept in PublishedComment's replyList.
 */
package com.renlenia.cardson.entity;

/**
 * 商户对评论的回复
 */
public class ReplyComment {

	private String content;

	private String createTime;

	private int memberId;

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

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
}
