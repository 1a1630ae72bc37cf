package com.renlenia.cardson.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

import java.nio.charset.Charset;

/**
 * Heartbeat messages for HachiKeepAliveFilterInMina: the line "ping" asks and "pong" answers, in
 * US-ASCII like the rest of the protocol. The filter sits before the text-line codec, so they
 * travel as raw buffers.
 */
public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {

	private static final String REQUEST = "ping";
	private static final String RESPONSE = "pong";
	private static final Charset CHAR_SET = Charset.forName("US-ASCII");

	@Override
	public boolean isRequest(IoSession session, Object message) {
		return isLine(message, REQUEST);
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		return isLine(message, RESPONSE);
	}

	@Override
	public Object getRequest(IoSession session) {
		return toBuffer(REQUEST);
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		return toBuffer(RESPONSE);
	}

	private static boolean isLine(Object message, String line) {
		if (!(message instanceof IoBuffer)) {
			return false;
		}
		// Read a copy, so a buffer that is not a heartbeat reaches the codec untouched.
		IoBuffer buffer = ((IoBuffer) message).duplicate();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new String(bytes, CHAR_SET).trim().equals(line);
	}

	private static IoBuffer toBuffer(String line) {
		return IoBuffer.wrap((line + "\n").getBytes(CHAR_SET));
	}
}
