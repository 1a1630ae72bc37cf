/*
 * Builds a horizontal row from a content frame and a fixed-width delete holder, and opens it by
 * scrolling the whole row left by up to the holder width. A list passes raw touch events in
 * through onRequireTouchEvent. Each gesture is classed as horizontal or vertical once it passes
 * the touch slop. Horizontal moves drag scrollX between 0 and the holder width, and release snaps
 * the row open or closed with a Scroller animation that computeScroll applies step by step. Status
 * changes go to the listener, and drag flags go to an optional ScrollStatus.
 */
package com.renlenia.cardson.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renlenia.cardson.R;

/**
 * 可左滑的列表项：内容在左，删除按钮（R.id.holder）藏在右侧，手指左滑时露出。
 * ListViewCompat把触摸事件经onRequireTouchEvent交给它，打开、关闭时通过OnSlideListener报告状态
 * 0 关闭、1 滑动中、2 打开。
 */
public class SlideView extends LinearLayout {

	/**
	 * Holder width in dp; init converts it to pixels rounded to the nearest whole pixel, e.g.
	 * density 3 gives 240 px.
	 */
	private static final int HOLDER_WIDTH_DP = 80;
	/**
	 * Milliseconds for each snap animation started by smoothScrollTo.
	 */
	private static final int DURATION = 200;

	private FrameLayout mViewContent;
	private TextView mHolder;
	/**
	 * Pixel width of the holder, and also the largest scrollX, reached when the row is fully open.
	 */
	private int mHolderWidth;
	private Scroller mScroller;
	private int mTouchSlop;
	private OnSlideListener mOnSlideListener;
	private ScrollStatus scrollStatus;
	private Object slideTag;
	private boolean canScroll = true;

	/**
	 * Gesture anchors: the down position decides the direction, and the last x gives the distance
	 * for each move.
	 */
	private float mDownX, mDownY, mLastX;
	/** 本次手势开始时是否已打开 */
	private boolean mWasOpen;
	/** 本次手势：0 未定，1 横向滑动，2 纵向（不处理） */
	private int mDirection;

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHolderWidth = (int) (HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5f);

		mViewContent = new FrameLayout(context);
		// The content is added first with MATCH_PARENT so it fills the row, and the holder added
		// after it sits to its right, showing only as scrollX grows.
		addView(mViewContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mHolder = new TextView(context);
		mHolder.setId(R.id.holder);
		mHolder.setText("删除");
		mHolder.setTextColor(Color.WHITE);
		mHolder.setGravity(Gravity.CENTER);
		mHolder.setBackgroundColor(Color.parseColor("#E53935"));
		addView(mHolder, new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void setScrollStatus(ScrollStatus scrollStatus) {
		this.scrollStatus = scrollStatus;
	}

	public void setSlideTag(Object slideTag) {
		this.slideTag = slideTag;
	}

	public Object getSlideTag() {
		return slideTag;
	}

	/**
	 * false时本行不能滑开
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * 收起本行，并报告关闭状态
	 */
	public void closeSlide() {
		// Only a scrolled row animates back and reports 0; a row that is already closed reports
		// nothing.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
			notifySlide(0);
		}
	}

	/**
	 * 由列表收起上一个打开的行，不再报告状态
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running snap, so the drag starts from where the row is now.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mDownY = y;
			mLastX = x;
			// Open state at touch-down picks the release threshold and decides which statuses are
			// reported.
			mWasOpen = getScrollX() != 0;
			mDirection = 0;
			if (scrollStatus != null) {
				scrollStatus.setHasScrolled(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!canScroll) {
				break;
			}
			float totalDx = Math.abs(x - mDownX);
			float totalDy = Math.abs(y - mDownY);
			if (mDirection == 0) {
				// 横向位移超过纵向的TAN倍才算滑动本行
				if (totalDx > mTouchSlop && totalDx > totalDy * ScrollStatus.TAN) {
					// Once chosen, the direction holds until up or cancel resets it.
					mDirection = 1;
					if (scrollStatus != null) {
						scrollStatus.setListItemScrolling(true);
						scrollStatus.setHasScrolled(true);
					}
					// Only a closed row reports 1 when a drag starts; dragging an open row reports
					// nothing at this point.
					if (!mWasOpen) {
						notifySlide(1);
					}
				} else if (totalDy > mTouchSlop) {
					// Vertical gestures are left to the list, and this row ignores the rest of
					// them.
					mDirection = 2;
				}
			}
			if (mDirection == 1) {
				// Moving the finger left raises scrollX, clamped to the range 0 to the holder
				// width, e.g. scrollX 50, last x 300 and x 260 give 90.
				int newScrollX = getScrollX() + (int) (mLastX - x);
				scrollTo(Math.max(0, Math.min(mHolderWidth, newScrollX)), 0);
			}
			// Updated on every move, even while undecided, so the first horizontal step scrolls
			// only by the distance since the previous event.
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDirection == 1) {
				// 从关闭拉开超过SCROLL_SPEAD_ON即打开；从打开推回低于SCROLL_SPEAD_OFF即关闭
				float ratio = mWasOpen ? ScrollStatus.SCROLL_SPEAD_OFF : ScrollStatus.SCROLL_SPEAD_ON;
				// The threshold is a fraction of the holder, e.g. a 240 px holder opens when
				// scrollX is above 240 times the chosen ratio.
				boolean open = getScrollX() > mHolderWidth * ratio;
				smoothScrollTo(open ? mHolderWidth : 0);
				// An open row that stays open reports nothing, while any release that ends closed
				// reports 0, even for a row that was closed before.
				if (open && !mWasOpen) {
					notifySlide(2);
				} else if (!open) {
					notifySlide(0);
				}
			}
			// Cleared for the next gesture; vertical or undecided gestures end without snapping or
			// reporting.
			mDirection = 0;
			break;
		default:
			break;
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Starts from the current scroll and only records the animation; invalidate leads to
		// computeScroll, which applies each step.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Scrolls and redraws again until the Scroller reports that the animation is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
