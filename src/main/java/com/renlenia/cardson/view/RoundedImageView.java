/*
 * Clips the image to a rounded rectangle the size of the view. setCornerRadius stores the radius
 * and asks for a redraw. onDraw rebuilds the clip path from the current width and height on each
 * draw, then lets ImageView draw inside it.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private Path clipPath = new Path();
	private RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param radius corner radius in pixels
	 */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			// The path is rebuilt on every draw so it follows size changes. The clip is set before
			// super.onDraw so the picture lands inside it; a radius of zero or below skips
			// clipping.
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
