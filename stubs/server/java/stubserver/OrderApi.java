/*
 * Part of the backend stand-in (see StubServer): card orders, pay channels and payment results (issue: buy a card).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class OrderApi {

	static void register(final StubServer s) {
	}
}
