package com.renlenia.cardson.mina;

import com.renlenia.cardson.mina.interfaces.IMsgCallback;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Handler of MinaProxy's client session: each line that the codec decodes goes to the callback.
 */
public class ClientMinaHandler extends IoHandlerAdapter {

	private IMsgCallback callback;

	public ClientMinaHandler(IMsgCallback callback) {
		this.callback = callback;
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		callback.clientReceiveMsg(message.toString());
	}
}
