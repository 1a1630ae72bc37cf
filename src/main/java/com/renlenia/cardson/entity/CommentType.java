package com.renlenia.cardson.entity;

/**
 * 评论类型
 *
 */
public class CommentType {

	/**
	 * 全部评论
	 */
	public static int COMMENT_TYPE_TOTAL = 1;

	/**
	 * 好评（评论后为5颗星）
	 */
	public static int COMMENT_TYPE_TOP = 2;

	/**
	 * 中评（评论后为3、4颗星）
	 */
	public static int COMMENT_TYPE_MIDDLE = 3;

	/**
	 * 差评（评论后为2颗星以下）
	 */
	public static int COMMENT_TYPE_BOTTOM = 4;
	
	/**
	 * 有图评论
	 */
	public static int COMMENT_TYPE_IMAGE = 5;
}
