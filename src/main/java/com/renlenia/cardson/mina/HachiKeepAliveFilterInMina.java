/*
 * MINA keep-alive filter that acts when the session is idle in both directions for 30 seconds and
 * waits 10 seconds for a reply, passing timeouts to ExceptionHandler.
 */
package com.renlenia.cardson.mina;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class HachiKeepAliveFilterInMina extends KeepAliveFilter {
	
	private static final int INTERVAL = 30;
	private static final int TIMEOUT = 10;

	/**
	 * Unlike the no-argument constructor, this one keeps the library's default for forwarding idle
	 * events.
	 */
	public HachiKeepAliveFilterInMina(KeepAliveMessageFactory messageFactory) {
		super(messageFactory,IdleStatus.BOTH_IDLE, new ExceptionHandler(), INTERVAL, TIMEOUT);
	}
	
	public HachiKeepAliveFilterInMina() {
		super(new KeepAliveMessageFactoryImpl(),IdleStatus.BOTH_IDLE, new ExceptionHandler(), INTERVAL, TIMEOUT);
		
		//空闲事件不再向后续过滤器传递
		setForwardEvent(false);
	}
	
	
}
