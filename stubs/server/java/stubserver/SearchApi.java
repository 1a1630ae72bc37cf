/*
 * Part of the backend stand-in (see StubServer): shop and card search, hot keywords, shop types and the zones (issue: shops).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class SearchApi {

	static void register(final StubServer s) {
	}
}
