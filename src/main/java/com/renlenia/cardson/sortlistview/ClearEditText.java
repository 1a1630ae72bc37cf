/*
 * Shows a clear icon in the right compound drawable slot only while the field has focus and holds
 * text, and empties the field when a release lands on that icon. Focus changes and text changes
 * both recompute visibility, and the drawable is sized once from the text size.
 */
package com.renlenia.cardson.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable mClearDrawable;
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局里给了右侧图标就用它，否则用系统的清除图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// The icon is a square 1.5 times the text size, e.g. 28 px text gives 42 px; compound
		// drawables need bounds before they can show.
		int size = (int) (getTextSize() * 1.5f);
		mClearDrawable.setBounds(0, 0, size, size);
		// Starts hidden; focus together with text shows it.
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the current right drawable means taps do nothing while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit zone is the strip between the start of the right compound padding, which
			// includes the icon, and the plain right padding.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event still goes to EditText, so normal cursor and focus handling continues.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 构造完成前mClearDrawable为空，此时hasFoucs也为false
		if (hasFoucs) {
			setClearIconVisible(text.length() > 0);
		}
	}
}
