/*
 * Part of the backend stand-in (see StubServer): the member's card detail, payments, records and secure codes (issue: my cards).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class MyCardApi {

	static void register(final StubServer s) {
	}
}
