/*
 * Stand-in for the handmark PullToRefresh library's own R class, which a library build makes
 * from the library's resources. Here the drawable lives in the app's resources, so its id is the
 * app's.
 */
package com.handmark.pulltorefresh.library;

public final class R {

	public static final class drawable {
		public static final int pull_pet_anim = com.renlenia.cardson.R.drawable.pull_pet_anim;
	}
}
