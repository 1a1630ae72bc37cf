/*
 * Runs the runnable on the view after a fixed ten-millisecond delay.
 */
package com.renlenia.cardson.zoom;

import android.view.View;

public class Compat {
	private static final int SIXTY_FPS_INTERVAL = 10;

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}
}
