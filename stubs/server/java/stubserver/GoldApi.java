/*
 * Part of the backend stand-in (see StubServer): the PingAn gold card (issue: gold card).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class GoldApi {

	static void register(final StubServer s) {
	}
}
