/*
 * Callback receiving each incoming text message as one string.
 */
package com.renlenia.cardson.mina.interfaces;

public interface IMsgCallback {
	void clientReceiveMsg(String msg);
}
