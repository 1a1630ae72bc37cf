/*
 * Part of the backend stand-in (see StubServer): feedback and the app version (issue: settings).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class SettingApi {

	static void register(final StubServer s) {
	}
}
