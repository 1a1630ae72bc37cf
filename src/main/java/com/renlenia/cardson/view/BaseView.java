package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.ClickEffectUtil;

/**
 * Base of the tab views and other composite views. It keeps the context, lays a loading overlay
 * over the content (initBgView, showBgView, hideBgView, setBgText, as BaseActivity does for its
 * screens) and filters clicks through ClickEffectUtil before onClickEffective.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {
	protected Context mContext;
	private View bgview;
	private AnimationDrawable frameAnim;

	public BaseView(Context context) {
		super(context);
		mContext = context;
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Adds the hidden loading overlay on top of the content added so far. loadId must name an
	 * AnimationDrawable; pet_anim gets the page background, the others a transparent one.
	 */
	public void initBgView(int loadId) {
		LinearLayout giflayout = new LinearLayout(mContext);
		giflayout.setId(R.id.giflayout);
		giflayout.setOrientation(LinearLayout.VERTICAL);
		giflayout.setGravity(Gravity.CENTER);
		ImageView gifview = new ImageView(mContext);
		gifview.setId(R.id.gifview);
		frameAnim = (AnimationDrawable) getResources().getDrawable(loadId);
		gifview.setBackgroundDrawable(frameAnim);
		giflayout.addView(gifview, new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.gif_width),
				getResources().getDimensionPixelSize(R.dimen.gif_height)));
		TextView loadingtext = new TextView(mContext);
		loadingtext.setId(R.id.loadingtext);
		giflayout.addView(loadingtext, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout bglayout = new FrameLayout(mContext);
		bglayout.setId(R.id.bgview);
		if (loadId == R.drawable.pet_anim) {
			bglayout.setBackgroundResource(R.color.main_bg);
		} else {
			bglayout.setBackgroundColor(Color.TRANSPARENT);
			giflayout.setBackgroundResource(R.drawable.loading_color_bg);
		}
		bglayout.addView(giflayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Consumes touches so the content under the overlay cannot be pressed while it shows.
		bglayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		bglayout.setVisibility(View.GONE);
		addView(bglayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		bgview = bglayout;
	}

	/**
	 * 显示加载图标
	 */
	public boolean showBgView() {
		boolean isNetWorkAvailiable = false;
		if (bgview != null && TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			bgview.setVisibility(View.VISIBLE);
			if (frameAnim != null) {
				frameAnim.start();
			}
			isNetWorkAvailiable = true;
		}
		return isNetWorkAvailiable;
	}

	/**
	 * 隐藏加载图标
	 */
	public void hideBgView() {
		if (bgview != null) {
			bgview.setVisibility(View.GONE);
			if (frameAnim != null) {
				frameAnim.stop();
			}
		}
	}

	/**
	 * 设置加载图标文本
	 */
	public void setBgText(String text) {
		if (bgview != null) {
			TextView loadview = (TextView) bgview.findViewById(R.id.loadingtext);
			loadview.setText(text);
		}
	}

	/**
	 * Hook for subclasses that reload their content; the base view has nothing to reload.
	 */
	public void refreshView() {
	}

	@Override
	public void onClick(View v) {
		// A click within a second of the last accepted one is dropped, as in BaseActivity.
		if (ClickEffectUtil.isRepeatedClick()) {
			return;
		}
		onClickEffective(v);
	}

	public abstract void onClickEffective(View v);
}
