/*
 * Stand-in for the handmark PullToRefresh library's internal LoadingLayout: the row shown above
 * (pull from the start) or below (pull from the end) the refreshable view while it is pulled or
 * refreshing, with an image, the state text and the last-updated label. Subclasses give the image
 * and react to each state.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends LinearLayout implements ILoadingLayout {

	protected final ImageView mHeaderImage;
	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;

	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	/** attrs: the pull view's styled attributes; the layouts here set none, so it may be null. */
	public LoadingLayout(Context context, final PullToRefreshBase.Mode mode,
			final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		mHeaderImage = new ImageView(context);
		Drawable imageDrawable = getResources().getDrawable(getDefaultDrawableResId());
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
		addView(mHeaderImage);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(VERTICAL);
		textLayout.setPadding(padding, 0, 0, 0);
		mHeaderText = new TextView(context);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setVisibility(GONE);
		textLayout.addView(mHeaderText);
		textLayout.addView(mSubHeaderText);
		addView(textLayout);
		reset();
	}

	private boolean fromEnd() {
		return mMode == PullToRefreshBase.Mode.PULL_FROM_END;
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(fromEnd() ? "上拉加载更多" : "下拉刷新");
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(fromEnd() ? "松开加载更多" : "松开刷新");
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(fromEnd() ? "正在加载..." : "正在刷新...");
		refreshingImpl();
	}

	public final void reset() {
		mHeaderText.setText(fromEnd() ? "上拉加载更多" : "下拉刷新");
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
