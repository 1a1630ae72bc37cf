package com.renlenia.cardson.mina;

import android.util.Log;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

/**
 * Called by HachiKeepAliveFilterInMina when no heartbeat reply arrives in time: the server is
 * gone, so the session is closed.
 */
public class ExceptionHandler implements KeepAliveRequestTimeoutHandler {

	@Override
	public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
		Log.d("ExceptionHandler", "keep-alive timeout, closing session " + session.getId());
		session.closeNow();
	}
}
