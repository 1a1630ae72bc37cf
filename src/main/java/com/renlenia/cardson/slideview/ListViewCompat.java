/*
 * A ListView whose rows can be swiped open. On touch down it finds the SlideView child whose slide
 * tag equals the adapter item under the finger. It then hands each later touch event to that row
 * before the list's own scrolling runs. As the rows' OnSlideListener it shrinks the last open row
 * on each slide report and mirrors the reported code (0 closed, 1 in progress, 2 open) in
 * slideStatus. A ScrollStatus supplied from outside has its list-item-scrolling flag cleared on
 * touch up or cancel.
 */
package com.renlenia.cardson.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView implements SlideView.OnSlideListener {

	private static final String TAG = "ListViewCompat";

	/**
	 * 当前划开的item
	 */
	private SlideView mFocusedItemView;
	
	/**
	 * Gates both the ACTION_DOWN row lookup and the forwarding of touch events to the focused row;
	 * while false the list behaves as a plain ListView.
	 */
	private boolean itemCanScroll;
	
	/**
	 * Must be set before a touch up or cancel arrives, because onTouchEvent clears its flag with
	 * no null check.
	 */
	private ScrollStatus scrollStatus;
	
	public int getSlideStatus() {
		return slideStatus;
	}

	public void setSlideStatus(int slideStatus) {
		this.slideStatus = slideStatus;
	}

	private int slideStatus = 0;// 0 : 关闭 1 : 处理中 2 : 开启
	/**
	 * 前一个处于开启状态的item view
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	
	public ScrollStatus getScrollStatus() {
		return scrollStatus;
	}

	public void setScrollStatus(ScrollStatus scrollStatus) {
		this.scrollStatus = scrollStatus;
	}
	
	

	public void setItemCanScroll(boolean itemCanScroll) {
		this.itemCanScroll = itemCanScroll;
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (itemCanScroll) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int position = pointToPosition(x, y);

				// 找到与按下位置的数据项对应的item view
				for (int i = 0; i < getChildCount(); i++) {
					
					View viewObject = getChildAt(i);
					if(viewObject instanceof SlideView){
						SlideView tempView = (SlideView) getChildAt(i);

						Object obj = tempView.getSlideTag();
						// Rows are matched by adapter data rather than by child index, since
						// ListView reuses children for different positions; if no child matches,
						// mFocusedItemView keeps the row it held before.
						if (obj != null && obj.equals(getItemAtPosition(position))) {
							mFocusedItemView = (SlideView) getChildAt(i);
							break;
						}
					}
					
				}

			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			Log.d(TAG, "------------------------------------------执行到这里了");
			scrollStatus.setListItemScrolling(false);
		}
			
		break;

		default:
			break;
		}

		// Every action, not only DOWN, reaches the row ahead of the list's own handling, so the
		// row sees the whole gesture.
		if (mFocusedItemView != null && itemCanScroll)
			mFocusedItemView.onRequireTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	// 将当前划开的item收缩掉
	public void close() {
		try {
			if (mFocusedItemView != null) {
				mFocusedItemView.closeSlide();
			}
		} catch (Exception e) {
			Log.e(TAG, "itemview has been destoryed");
		}
	}

	/**
	 * 先收缩上一个打开的itemview，然后记录新的滑动状态。
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// With code 2 the view is recorded as the open row, 0 forgets it and 1 only marks a slide
		// in progress; any other code changes nothing beyond the shrink above.
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
			setSlideStatus(2);
		} else if (status == 1) {
			setSlideStatus(1);
		} else if (status == 0) {
			mLastSlideViewWithStatusOn = null;
			setSlideStatus(0);
		}
	}
}
