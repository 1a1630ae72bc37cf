/*
 * Holds string constants naming two message actions, cancel and finish.
 */
package com.renlenia.cardson.entity;

public class MessageAction {
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_FINISH = "finish";
}
