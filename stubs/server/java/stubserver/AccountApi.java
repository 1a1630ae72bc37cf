/*
 * Part of the backend stand-in (see StubServer): login, registration, password recovery and log-out (issue: account).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class AccountApi {

	static void register(final StubServer s) {
	}
}
