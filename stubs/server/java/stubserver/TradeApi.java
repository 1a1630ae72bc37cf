/*
 * Part of the backend stand-in (see StubServer): the second-hand market (issue: market).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class TradeApi {

	static void register(final StubServer s) {
	}
}
