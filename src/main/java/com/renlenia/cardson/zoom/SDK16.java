/*
 * Offers a postOnAnimation helper for views, marked as targeting the Jelly Bean API level.
 */
package com.renlenia.cardson.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
	}
}
