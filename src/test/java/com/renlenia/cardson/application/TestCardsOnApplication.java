package com.renlenia.cardson.application;

import stubserver.StubServer;

/**
 * The app's application for tests: starts the backend stand-in first, so that the app's addresses
 * (util.Constant, read once) point at it.
 */
public class TestCardsOnApplication extends CardsOnApplication {

	@Override
	public void onCreate() {
		StubServer.ensureStarted();
		super.onCreate();
	}
}
