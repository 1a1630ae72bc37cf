/*
 * Draws a column of text items from a WheelAdapter around the view's vertical centre, and turns
 * drags into changes of the current item. currentItem and scrollingOffset together decide the
 * drawing: item i is placed at centre + (i - currentItem) × item height + offset. Each touch move
 * adds its delta to the offset and moves the current item once a whole item height is passed. On
 * release the wheel snaps to the nearest item and resets the offset. setCurrentItem is the single
 * point where change listeners are told; drag start and end go to the scroll listeners.
 */
package com.renlenia.cardson.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: shows the adapter's items in a vertical column with the current item in the
 * middle. Dragging turns the wheel; on release it settles on the nearest item. Changes of the
 * current item go to the OnWheelChangedListeners, drags to the OnWheelScrollListeners.
 */
public class WheelView extends View {

	/**
	 * Sets how many rows fit the wanted height, and how many neighbours onDraw paints.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	/**
	 * When a non-empty adapter is set, this stays within its range, since setCurrentItem refuses
	 * other values.
	 */
	private int currentItem = 0;
	/** Drag offset in pixels from the current item, positive when the wheel is pulled down. */
	private float scrollingOffset = 0;
	private float lastY;
	/**
	 * True from the first move of a drag until release, so start and end are each reported once
	 * per drag.
	 */
	private boolean isScrollingPerformed;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#3399FF"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// A current index past the new adapter's end is pulled back to its last item. For an empty
		// adapter Math.max gives 0, which setCurrentItem refuses, so the old index stays.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			setCurrentItem(Math.max(0, adapter.getItemsCount() - 1));
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; an index outside the adapter's range is ignored.
	 */
	public void setCurrentItem(int index) {
		// Repeating the current index is dropped, so listeners hear only real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float getItemHeight() {
		// Item height is twice the text size: at density 2 the text is 36 px, rows are 72 px, and
		// the wanted height is 5 × 72 = 360 px.
		return itemPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			// The wanted width is the width of "0" times (longest item length + 2); for a length
			// of 6 that is eight digit widths.
			int length = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
			int wanted = (int) (itemPaint.measureText("0") * (length + 2));
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = (int) (getItemHeight() * VISIBLE_ITEMS);
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so (descent + ascent) / 2 is the shift that centres the text
		// vertically on y.
		float textOffset = (itemPaint.descent() + itemPaint.ascent()) / 2;
		// half is 3, one more than the two rows above and below the centre, so a row partly
		// scrolled into view is drawn too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
			itemPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, y - textOffset, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// Whole items dragged past the middle turn the wheel, stopping at either end.
			int itemHeight = (int) getItemHeight();
			// With 72 px rows, an offset of 150 gives steps = 2, so a wheel at item 5 moves to
			// item 3 and the offset drops by 144 to 6. At either end the target is clamped, and
			// the offset keeps the rest.
			int steps = (int) (scrollingOffset / itemHeight);
			int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
			if (target != currentItem) {
				scrollingOffset -= (currentItem - target) * itemHeight;
				setCurrentItem(target);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles on the nearest item.
			if (scrollingOffset > getItemHeight() / 2) {
				setCurrentItem(currentItem - 1);
			} else if (scrollingOffset < -getItemHeight() / 2) {
				setCurrentItem(currentItem + 1);
			}
			scrollingOffset = 0;
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		default:
			break;
		}
		// Every event is consumed, even with no adapter, so this view keeps the whole gesture.
		return true;
	}
}
