/*
 * Shows a frame-animated drawable as the pull-to-refresh loading indicator, in place of an image
 * that turns with the pull. The base class calls the state callbacks: releaseToRefreshImpl starts
 * the drawable's frames, and refreshingImpl and resetImpl clear view animations. onPullImpl is
 * empty, so the pull distance does not change the image.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

@SuppressLint("ViewConstructor")
public class GifLoadingLayout extends LoadingLayout {

    public GifLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
            final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected int getDefaultDrawableResId() {
        // The animation resource that this layout supplies as its default loading drawable.
        return R.drawable.pull_pet_anim;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    /**
     * Left empty, so the pull distance never scales or rotates the image.
     */
    protected void onPullImpl(float scaleOfLayout) {
    }

    protected void pullToRefreshImpl() {
        mHeaderImage.setVisibility(View.VISIBLE);
    }

    protected void refreshingImpl() {
        // clearAnimation only stops view animations and does not stop frames already started by an
        // AnimationDrawable.
        mHeaderImage.clearAnimation();
    }

    protected void releaseToRefreshImpl() {
        // The instanceof test is false for null, so a missing drawable and a static drawable are
        // both left alone. Only an AnimationDrawable can have its frames started.
        if (mHeaderImage.getDrawable() != null && mHeaderImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mHeaderImage.getDrawable()).start();
        }
    }

    protected void resetImpl() {
        // Clear any running animation on the header image and show it again.
        mHeaderImage.clearAnimation();
        mHeaderImage.setVisibility(View.VISIBLE);
    }

    private float getDrawableRotationAngle() {
        float angle = 0f;
        // PULL_FROM_START gives 270 when horizontal and 0 when vertical. PULL_FROM_END gives 90
        // when horizontal and 180 when vertical. Any other mode keeps 0.
        switch (mMode) {
            case PULL_FROM_START:
                if (mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
                    angle = 270;
                }
                break;

            case PULL_FROM_END:
                if (mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
                    angle = 90;
                } else {
                    angle = 180;
                }
                break;
        }

        return angle;
    }

}
