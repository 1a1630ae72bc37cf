/*
 * Contract for list entries whose clickable state can be set and read.
 */
package com.renlenia.cardson.entity;

public interface IListItem {
	void setClickable(boolean isClikable);
	boolean isClickable();
}
