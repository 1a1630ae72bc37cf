/*
 * ORMLite table holding only a primary key that the caller assigns, with no accessors.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的限时活动
 */
public class LimitedAction {

	@DatabaseField(id = true)
	private int id;
}
