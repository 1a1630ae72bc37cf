/*
 * Animates a view's LinearLayout height from oldHeight to totalHeight by rewriting
 * layoutParams.height on every frame and requesting a layout. Because it interpolates from the old
 * height to the end height, it can grow or shrink the view.
 */
package com.renlenia.cardson.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
	private View mAnimatedView;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mEndHeight;
	private int mType;
	public final static int COLLAPSE = 1;
	public final static int EXPAND = 0;
	private double oldHeight;

    public ExpandCollapseAnimation(View view, int type, double totalHeight, double oldHeight) {  
        this.oldHeight = oldHeight;
		mAnimatedView = view;
		mEndHeight = (int) totalHeight;
		// The view's parent must be a LinearLayout, otherwise this cast throws ClassCastException.
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mType = type;
		// For EXPAND the end height is applied at once; the first animation frame then sets it
		// back near oldHeight.
		if (mType == EXPAND) {
			mLayoutParams.height = mEndHeight;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
				// Linear interpolation with both parts truncated to int: old 100, end 300, t 0.5
				// gives 100 + 100 = 200.
				mLayoutParams.height = (int) oldHeight + (int) ((mEndHeight - oldHeight) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else {
				// The final frame snaps to the exact end height, so rounding never leaves the view
				// short.
				mLayoutParams.height = mEndHeight;
				mAnimatedView.requestLayout();
		}
    }
}
