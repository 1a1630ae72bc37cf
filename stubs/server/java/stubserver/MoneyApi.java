/*
 * Part of the backend stand-in (see StubServer): claims, card back money, payout accounts, withdrawal, cash-back and gift money (issue: money).
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

public class MoneyApi {

	static void register(final StubServer s) {
	}
}
