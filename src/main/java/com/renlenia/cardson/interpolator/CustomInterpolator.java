/*
 * Animation easing that squares progress, so 0.5 maps to 0.25 and motion speeds up.
 */
package com.renlenia.cardson.interpolator;

import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		input *= input;
		return input;
	}

}
