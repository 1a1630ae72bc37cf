/*
 * Sets up a screen whose title bar shows a back button and a title taken from a string resource,
 * with the back button passing this activity to the screen manager's popActivity. Clicks delivered
 * to onClickEffective match no view id and fall to the default case, and onActivityResult ignores
 * what it receives.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.renlenia.cardson.view.TitleView;

public class ReturnMoneyRegActivity extends BaseActivity implements OnClickListener {
	// 标题栏
	private TitleView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		baseSetContentView(R.layout.return_money_reg);
		baseSetTitleView(R.layout.title_normal);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.return_money_reg_title));
		title.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(
						ReturnMoneyRegActivity.this); 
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

	 

		default:
			break;
		}
	}

	/**
	 * A touch that reaches the activity while some view has focus asks the input method service to
	 * hide the soft keyboard for that view's window, and returns the service's answer instead of
	 * the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (imm != null && getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		// Without the service or a focused view, the touch is handled by the superclass as usual.
		return super.onTouchEvent(event);
	}
}
