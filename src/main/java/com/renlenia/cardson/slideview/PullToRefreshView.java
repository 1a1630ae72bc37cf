/*
 * Moves everything by changing one value, the header's top margin. The header, the wrapped list
 * and the footer are stacked in this vertical layout, so a margin of minus the header height shows
 * only the list, larger values reveal the header and smaller ones pull the footer up.
 * onInterceptTouchEvent takes the gesture from the list once startPull sees a pull begin;
 * onTouchEvent then drags the margin and, on release past the threshold, parks the bar, sets the
 * refreshing state and calls the listener. No new pull starts while either side refreshes, so the
 * matching complete method must be called.
 */
package com.renlenia.cardson.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包住一个列表（AdapterView或ScrollView），列表在顶部时下拉露出头部，
 * 在底部时上拉露出尾部，松手超过头部高度即开始刷新并通知监听器，直到onHeaderRefreshComplete /
 * onFooterRefreshComplete收起。setCanScroll(false)时不响应拉动。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int HEADER_HEIGHT_DP = 60;
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mHeaderUpdatedText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight;
	private int mTouchSlop;
	private View mContentView;

	private int mHeaderState = STATE_PULL;
	private int mFooterState = STATE_PULL;
	/** 当前拉动方向：1 下拉头部，-1 上拉尾部，0 没有拉动 */
	private int mPullDirection;
	private float mDownY, mLastY;

	private boolean canScroll = true;
	private ScrollStatus scrollStatus;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounded to whole pixels: at density 2 this is 60*2+0.5 = 120.5, cast to 120. The footer
		// gets the same height and the progress icons half of it.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);

		mHeaderProgress = new ProgressBar(context);
		mHeaderText = new TextView(context);
		mHeaderUpdatedText = new TextView(context);
		mHeaderView = createBar(context, mHeaderProgress, mHeaderText, mHeaderUpdatedText);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to its height keeps the header just above the visible area
		// at rest.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, headerParams);

		mFooterProgress = new ProgressBar(context);
		mFooterText = new TextView(context);
		mFooterView = createBar(context, mFooterProgress, mFooterText, null);
		// Sets the starting labels and hides both progress bars.
		setHeaderState(STATE_PULL);
		setFooterState(STATE_PULL);
	}

	private View createBar(Context context, ProgressBar progress, TextView text, TextView subText) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		int size = mHeaderHeight / 2;
		bar.addView(progress, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		texts.addView(text);
		if (subText != null) {
			subText.setTextColor(Color.GRAY);
			subText.setVisibility(View.GONE);
			texts.addView(subText);
		}
		bar.addView(texts);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的列表位于头部之后；尾部加在最后，静止时在可见区域之下
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// If several children qualify the last one wins; if none does, mContentView stays null
			// and startPull never begins a pull.
			if (child instanceof AdapterView || child instanceof ScrollView) {
				mContentView = child;
			}
		}
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void setScrollStatus(ScrollStatus scrollStatus) {
		this.scrollStatus = scrollStatus;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
		mOnHeaderRefreshListener = onHeaderRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
		mOnFooterRefreshListener = onFooterRefreshListener;
	}

	/**
	 * 头部刷新结束，并在头部显示最近更新的时间
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderUpdatedText.setText(lastUpdated);
		// A null time hides the line rather than showing empty text.
		mHeaderUpdatedText.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		onHeaderRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		setHeaderState(STATE_PULL);
	}

	public void onFooterRefreshComplete() {
		// The footer is exposed by lowering the header's margin, so restoring that margin is what
		// hides the footer.
		setHeaderTopMargin(-mHeaderHeight);
		setFooterState(STATE_PULL);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mHeaderText.setText(state == STATE_PULL ? "下拉刷新" : state == STATE_RELEASE ? "松开后刷新" : "正在刷新…");
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mFooterText.setText(state == STATE_PULL ? "上拉加载更多" : state == STATE_RELEASE ? "松开后加载" : "正在加载…");
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 头部的上边距决定整体位置：-头部高度为静止，更大露出头部，更小把尾部推上来
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private boolean isRefreshing() {
		return mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as at top. Otherwise the first item must be visible with its
			// top not above the padding, so a partly scrolled first row does not start a pull.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// Any other content, such as a ScrollView, is at top when its scrollY is 0 or less.
		return mContentView != null && mContentView.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// Mirrors the top check: an empty list counts, otherwise the last item must be visible
			// and end inside the bottom padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// Compares the child's height with the bottom of the scrolled window; for example
			// child 2000, view 800 and scrollY 1200 give 2000 <= 2000, so at bottom.
			return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		// Content that is neither a list nor a ScrollView never allows pulling up.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used here and in onTouchEvent, so both handlers measure from the
			// same origin.
			mDownY = y;
			mLastY = y;
			mPullDirection = 0;
			// Each new gesture clears the scrolled flag of the shared ScrollStatus.
			if (scrollStatus != null) {
				scrollStatus.setHasScrolled(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the list, so later moves arrive in
			// onTouchEvent.
			return startPull(y);
		default:
			break;
		}
		return false;
	}

	/**
	 * 列表在顶部时下拉、在底部时上拉超过touchSlop，就开始拉动；列表项正在横向滑动时不拉动
	 */
	private boolean startPull(float y) {
		// No pull while disabled, while either bar is refreshing, without a list, or while
		// scrollStatus reports a list item being dragged sideways.
		if (!canScroll || isRefreshing() || mContentView == null
				|| (scrollStatus != null && scrollStatus.isListItemScrolling())) {
			return false;
		}
		float dy = y - mDownY;
		// A direction is chosen only when its listener is set, so the release step in onTouchEvent
		// can call that listener without a null check.
		if (dy > mTouchSlop && isContentAtTop() && mOnHeaderRefreshListener != null) {
			mPullDirection = 1;
		} else if (dy < -mTouchSlop && isContentAtBottom() && mOnFooterRefreshListener != null) {
			mPullDirection = -1;
		}
		if (mPullDirection != 0) {
			// Dragging restarts from here, so the slop distance already travelled does not make
			// the header jump.
			mLastY = y;
			if (scrollStatus != null) {
				scrollStatus.setHasScrolled(true);
			}
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接收时由这里跟踪手势
			return canScroll;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				// When no child took the down event, a move here may still start a pull.
				return startPull(y);
			}
			// 拉动距离减半，手感更沉
			int topMargin = getHeaderTopMargin() + (int) ((y - mLastY) / 2);
			mLastY = y;
			if (mPullDirection == 1) {
				// The header cannot go back above its rest position and is ready at margin 0,
				// fully shown; with height 120, a 300 px drag from -120 adds 150, giving 30 and
				// the release state.
				topMargin = Math.max(topMargin, -mHeaderHeight);
				setHeaderTopMargin(topMargin);
				setHeaderState(topMargin >= 0 ? STATE_RELEASE : STATE_PULL);
			} else {
				// A footer pull may only move upward and is ready at minus twice the height, where
				// the whole footer shows (-240 for height 120).
				topMargin = Math.min(topMargin, -mHeaderHeight);
				setHeaderTopMargin(topMargin);
				setFooterState(topMargin <= -2 * mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like a lift, so an interrupted pull that passed the
			// threshold still refreshes.
			if (mPullDirection == 1 && mHeaderState == STATE_RELEASE) {
				// Margin 0 keeps the full header in view while refreshing.
				setHeaderTopMargin(0);
				setHeaderState(STATE_REFRESHING);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullDirection == -1 && mFooterState == STATE_RELEASE) {
				// Minus twice the height keeps the whole footer in view while loading.
				setHeaderTopMargin(-2 * mHeaderHeight);
				setFooterState(STATE_REFRESHING);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (mPullDirection != 0) {
				// A pull released short of the threshold snaps back to rest.
				setHeaderTopMargin(-mHeaderHeight);
			}
			mPullDirection = 0;
			// The event is consumed even when no pull took place.
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
