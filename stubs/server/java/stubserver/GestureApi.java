/*
 * Part of the backend stand-in (see StubServer): the gesture lock's password check (issue: gesture lock).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class GestureApi {

	static void register(final StubServer s) {
	}
}
