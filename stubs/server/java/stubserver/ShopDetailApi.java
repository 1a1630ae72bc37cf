/*
 * Part of the backend stand-in (see StubServer): shop and card detail, favourites, actions and comments (issue: detail).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class ShopDetailApi {

	static void register(final StubServer s) {
	}
}
