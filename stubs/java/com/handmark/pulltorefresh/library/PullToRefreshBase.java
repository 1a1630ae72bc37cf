/*
 * Stand-in for the handmark PullToRefresh library's PullToRefreshBase: a vertical LinearLayout
 * around a refreshable view (getRefreshableView()). Dragging down while that view is at its top,
 * or up while it is at its end, shows a loading row; letting go past the threshold calls the
 * refresh listener, and onRefreshComplete() hides the row again. setRefreshing(true) starts a
 * refresh from the top as a pull would.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.GifLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the refreshable view may be pulled. */
	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mRefreshThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshing. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private boolean mReleaseReady = false;
	private float mInitialMotionY;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		// The app's own loading row (internal/GifLoadingLayout) serves both ends.
		mHeaderLayout = new GifLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		mFooterLayout = new GifLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);
		mHeaderLayout.setVisibility(GONE);
		mFooterLayout.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingLayouts(mHeaderLayout, mFooterLayout);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Puts the two loading rows above and below the refreshable view. */
	protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Views written inside this view's tag in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	/**
	 * The layouts give no mode, so a listener for both ends lets both ends be pulled, while a
	 * single listener keeps the default, a pull from the start only.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
		mMode = Mode.BOTH;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	/** This stand-in draws no indicator arrows, so there is nothing to show or hide. */
	public void setShowIndicator(boolean showIndicator) {
	}

	/** This stand-in refreshes only on a drag, never on an over-scroll, so nothing changes. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	/** Shows the top loading row and, when notify is true, calls the refresh listener. */
	public final void setRefreshing(boolean notify) {
		startRefreshing(Mode.PULL_FROM_START, notify);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		hideLoadingLayouts();
	}

	private LoadingLayout loadingLayoutFor(Mode end) {
		return end == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void hideLoadingLayouts() {
		mHeaderLayout.reset();
		mHeaderLayout.setVisibility(GONE);
		mFooterLayout.reset();
		mFooterLayout.setVisibility(GONE);
	}

	private void startRefreshing(Mode end, boolean notify) {
		mRefreshing = true;
		mCurrentMode = end;
		LoadingLayout layout = loadingLayoutFor(end);
		layout.setVisibility(VISIBLE);
		layout.refreshing();
		if (!notify) {
			return;
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (end == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** Starts a drag once the finger has moved past the slop towards an end that may be pulled. */
	private void checkDragStart(MotionEvent event) {
		float diff = event.getY() - mInitialMotionY;
		if (diff > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			mBeingDragged = true;
		} else if (diff < -mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			mReleaseReady = false;
			LoadingLayout layout = loadingLayoutFor(mCurrentMode);
			layout.setVisibility(VISIBLE);
			layout.pullToRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(event);
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(event);
			}
			if (mBeingDragged) {
				LoadingLayout layout = loadingLayoutFor(mCurrentMode);
				float distance = Math.abs(event.getY() - mInitialMotionY);
				layout.onPull(distance / mRefreshThreshold);
				boolean releaseReady = distance >= mRefreshThreshold;
				if (releaseReady != mReleaseReady) {
					mReleaseReady = releaseReady;
					if (releaseReady) {
						layout.releaseToRefresh();
					} else {
						layout.pullToRefresh();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getY() - mInitialMotionY) >= mRefreshThreshold) {
					startRefreshing(mCurrentMode, true);
				} else {
					hideLoadingLayouts();
				}
			}
			return true;
		}
		return false;
	}
}
