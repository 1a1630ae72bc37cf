/*
 * Shows an alternative password-recovery screen: the hint text and the telephone value both come
 * from string resources. Tapping the option layout passes that telephone string to ringUp. The
 * title bar's back button removes this activity through ScreenManager.
 */
package com.renlenia.cardson;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renlenia.cardson.view.TitleView;

/**
 * 其他方式
 * 
 */
public class PasswordFindOtherMethodActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	private View othermethodlayout;// 其他方式layout
	private String telphone;// 电话号码
	private TextView othermethodtext;// 其他方式提示
	private TitleView title;// 顶栏视图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_pwd_find_other_method);
		baseSetTitleView(R.layout.title_normal);

		// Read once in onCreate and reused on every tap, so changing the resource changes the
		// value passed to ringUp.
		telphone = getResources().getString(R.string.cardson_tel_show);
		// 其他方式提示
		othermethodtext = (TextView) findViewById(R.id.othermethodtext);
		othermethodtext.setText(getResources().getString(
				R.string.cardson_tel_show_text));
		// 其他方式layout
		othermethodlayout = findViewById(R.id.othermethodlayout);
		othermethodlayout.setOnClickListener(this);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.other_method));
		title.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 回退
				ScreenManager.getScreenManager()
						.popActivity(PasswordFindOtherMethodActivity.this);
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true reports every touch event delivered here as consumed.
		return true;
	}

	@Override
	public void onClickEffective(View v) {
		// Ids other than the option layout fall through with no action.
		switch (v.getId()) {
		case R.id.othermethodlayout:
			// 拨打客服电话
			ringUp(telphone);
			break;
		}
	}

}
