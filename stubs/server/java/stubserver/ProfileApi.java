/*
 * Part of the backend stand-in (see StubServer): the member's profile, passwords, phone binding and head photo (issue: profile).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class ProfileApi {

	static void register(final StubServer s) {
	}
}
