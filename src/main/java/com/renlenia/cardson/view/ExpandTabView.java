package com.renlenia.cardson.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tab toggle buttons. Checking a tab opens its panel (ViewArea, ViewCity, ViewShop or
 * ViewSort) in a popup below the row, over a dimmed rest of the screen; unchecking the tab, a tap
 * on the dimmed part or onPressBack closes it.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private Context mContext;
	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	/** One holder per tab, so each panel keeps a fixed parent. */
	private ArrayList<FrameLayout> mViewArray = new ArrayList<FrameLayout>();
	private ArrayList<View> mPanels = new ArrayList<View>();
	private ToggleButton selectedButton;
	private int selectPosition = -1;
	private FrameLayout popupContent;
	private PopupWindow popupWindow;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		popupContent = new FrameLayout(context);
		popupWindow = new PopupWindow(popupContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Builds one toggle button from layoutRes per panel, titled from textArray, with the matching
	 * drawable from drawableArray on its right.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray,
			ArrayList<Drawable> drawableArray, int layoutRes) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < viewArray.size(); i++) {
			FrameLayout holder = new FrameLayout(mContext);
			holder.setBackgroundColor(Color.parseColor("#80000000"));
			holder.addView(viewArray.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			holder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			mViewArray.add(holder);
			mPanels.add(viewArray.get(i));

			final ToggleButton tButton = (ToggleButton) inflater.inflate(layoutRes, this, false);
			addView(tButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (i < drawableArray.size()) {
				tButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableArray.get(i), null);
			}
			mToggleButton.add(tButton);
			if (i < textArray.size()) {
				setTitle(textArray.get(i), i);
			}
			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (tButton.isChecked()) {
						if (selectedButton != null && selectedButton != tButton) {
							selectedButton.setChecked(false);
						}
						selectedButton = tButton;
						showPanel(position);
					} else {
						onPressBack();
					}
				}
			});
		}
	}

	private void showPanel(int position) {
		if (selectPosition >= 0 && selectPosition != position && mPanels.get(selectPosition) instanceof ViewBaseAction) {
			((ViewBaseAction) mPanels.get(selectPosition)).hide();
		}
		selectPosition = position;
		popupContent.removeAllViews();
		popupContent.addView(mViewArray.get(position));
		if (mPanels.get(position) instanceof ViewBaseAction) {
			((ViewBaseAction) mPanels.get(position)).show();
		}
		if (!popupWindow.isShowing()) {
			// The popup covers the screen from the bottom of the tab row down.
			int[] location = new int[2];
			getLocationOnScreen(location);
			int height = getResources().getDisplayMetrics().heightPixels - location[1] - getHeight();
			popupWindow.setHeight(height > 0 ? height : LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(this);
		}
	}

	/**
	 * Closes the open panel and unchecks its tab.
	 */
	public void onPressBack() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			onDismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (selectedButton != null) {
			selectedButton.setChecked(false);
		}
		if (selectPosition >= 0 && mPanels.get(selectPosition) instanceof ViewBaseAction) {
			((ViewBaseAction) mPanels.get(selectPosition)).hide();
		}
		selectPosition = -1;
	}

	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButton.size()) {
			ToggleButton tButton = mToggleButton.get(position);
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButton.size() && mToggleButton.get(position).getText() != null) {
			return mToggleButton.get(position).getText().toString();
		}
		return "";
	}
}
