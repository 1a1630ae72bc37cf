/*
 * Shows and hides the soft keyboard for a given EditText, using the input method service from that
 * view's own context.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开和关闭
 */
public class KeyBoardUtil {

	private static final long OPEN_DELAY = 300;

	/**
	 * 输入框取得焦点，稍后（界面显示后）打开软键盘
	 */
	public static void openKeyBoard(final EditText editText) {
		editText.requestFocus();
		// The 300 ms delay gives the window time to appear and the focus to settle; showSoftInput
		// asked for too early on a view not yet focused in a shown window may not open the
		// keyboard.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				getInputMethodManager(editText).showSoftInput(editText,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}, OPEN_DELAY);
	}

	/**
	 * 付款输入框已取得焦点，立即打开软键盘
	 */
	public static void openKeyBoardPayInput(EditText editText) {
		// No focus request or delay here, unlike openKeyBoard; SHOW_FORCED asks the keyboard to
		// stay open.
		getInputMethodManager(editText).showSoftInput(editText,
				InputMethodManager.SHOW_FORCED);
	}

	public static void cancelKeyBoard(EditText editText) {
		// Uses the view's window token; flags 0 do not limit hiding to implicitly shown keyboards.
		getInputMethodManager(editText).hideSoftInputFromWindow(
				editText.getWindowToken(), 0);
	}

	private static InputMethodManager getInputMethodManager(EditText editText) {
		return (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}
}
