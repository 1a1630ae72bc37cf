/*
 * Builds fresh 300 ms entrance animations, returning a new object on each call so callers can
 * start them independently.
 */
package com.renlenia.cardson.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 弹出窗口的进入动画
 */
public class AnimationUtil {

	private static final long DURATION = 300;

	/**
	 * 淡入
	 */
	public static Animation createAlphaInAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * 从底部滑入
	 */
	public static Animation createTranslationInAnimation() {
		// A y start of 1.0 relative to itself means the view begins one full height below its
		// place and slides up into it.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
