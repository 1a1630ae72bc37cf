/*
 * Part of the backend stand-in (see StubServer): messages and bills (issue: messages).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class MessageApi {

	static void register(final StubServer s) {
	}
}
