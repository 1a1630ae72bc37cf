/*
 * Vertical ScrollView that claims a touch gesture only when the gesture moves at least as much
 * vertically as horizontally. Once a horizontal move is seen, it stops claiming until ACTION_UP
 * resets the flag.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView {

	private boolean canScroll;
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	
	public MainScrollView(Context context) {
		super(context);
		
		init();
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Resets the lock at the end of each gesture.
			canScroll = true;
		}
		// The && skips the detector whenever the ScrollView declines, so onScroll sees only those
		// events.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	//屏幕滑动监听
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (canScroll) {
				// Example: distanceY 5 and distanceX 12 gives false, and the flag stays false
				// until ACTION_UP.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
