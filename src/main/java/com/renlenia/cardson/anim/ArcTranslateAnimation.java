/*
 * Computes the bezier point for each frame from the interpolated time. It only translates and
 * changes nothing else in the transformation.
 */
package com.renlenia.cardson.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 沿弧线平移的动画:从(fromXDelta, fromYDelta)移到(toXDelta, toYDelta),
 * 路径是以(toXDelta, fromYDelta)为控制点的二次贝塞尔曲线;起点和终点横坐标相同时就是直线。
 */
public class ArcTranslateAnimation extends Animation {

	private float fromXDelta;

	private float toXDelta;

	private float fromYDelta;

	private float toYDelta;

	public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		this.fromXDelta = fromXDelta;
		this.toXDelta = toXDelta;
		this.fromYDelta = fromYDelta;
		this.toYDelta = toYDelta;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// u is the remaining share of time, so the start point is weighted u squared and the end
		// point t squared.
		float u = 1 - interpolatedTime;
		float controlX = toXDelta;
		float controlY = fromYDelta;
		// Example: from (0,0) to (100,100) puts the control point at (100,0). At time 0.5 this
		// gives dx 75 and dy 25, so the view moves sideways faster than down at first.
		float dx = u * u * fromXDelta + 2 * u * interpolatedTime * controlX + interpolatedTime * interpolatedTime * toXDelta;
		float dy = u * u * fromYDelta + 2 * u * interpolatedTime * controlY + interpolatedTime * interpolatedTime * toYDelta;
		// setTranslate replaces the whole matrix; at time 0 the point is (fromXDelta, fromYDelta)
		// and at time 1 it is (toXDelta, toYDelta).
		t.getMatrix().setTranslate(dx, dy);
	}
}
