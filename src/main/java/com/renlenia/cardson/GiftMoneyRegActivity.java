/*
 * Shows the gift money registration screen under a standard title bar whose back button pops this
 * activity. A touch that no child view consumes closes the soft keyboard when a view has focus.
 */
package com.renlenia.cardson;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renlenia.cardson.view.TitleView;

public class GiftMoneyRegActivity extends BaseActivity implements View.OnClickListener{

	private TitleView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.gift_money_reg);
		baseSetTitleView(R.layout.title_normal);
		
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		
		title.setTitle(getResources().getString(R.string.gift_money_reg_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(GiftMoneyRegActivity.this);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {	
		}
	}
	
	/**
	 * 软键盘隐藏
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        // With a focused view, the touch is reported as handled when hideSoftInputFromWindow
        // actually hid the keyboard. Without a focused view or manager, default touch handling
        // applies.
        return (imm != null && getCurrentFocus() != null ? imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0) : super.onTouchEvent(event));
	}

}
