/*
 * Lets the user choose one of three preset amounts (500, 1000 or 5000) or type a custom one, shows
 * the chosen amount in tv_money, and on the confirm button passes that text under the key
 * "goldmoney" to PingAnRechargeActivity. The three layouts and the text watcher share the
 * selection icons and tv_money: a preset click sets both, while typing clears every icon and
 * copies the cleaned-up input into tv_money. The static instance points at the live activity from
 * onCreate until onDestroy.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.entity.PingAnCard;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.TitleView;

public class PingAnQuickRechargeActivity extends BaseActivity implements TextWatcher {

	private static final String TAG = PingAnQuickRechargeActivity.class.getSimpleName();

	/**
	 * Cleared in onDestroy only when it still refers to this activity, so a newer instance keeps
	 * its reference.
	 */
	public static PingAnQuickRechargeActivity instance;
	private TitleView title;
	private EditText recommendtext;              //输入金额
	private RelativeLayout onelayout;
	private RelativeLayout twolayout;
	private RelativeLayout threelayout;
	private ImageView oneImg;
	private PingAnCard pingAnCard;
	private ImageView twoImg;
	private ImageView threeImg;
	private Button opencardbtn;
	private TextView tv_money;
	private TextView tv_bank;
	private String money;
	/**
	 * Bounds applied while typing; a value of -1 in either one turns off the checks in the text
	 * watcher.
	 */
	private double MIN_MARK = 0;
	private double MAX_MARK = 100000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pingan_quick_recharge);
		baseSetTitleView(R.layout.title_normal);
		instance = this;
		initViews();

	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		title = (TitleView) findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.pingan_recharge_title));
		title.showBack();
		recommendtext = (EditText) findViewById(R.id.recommendtext);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("500.00");
		
		onelayout = (RelativeLayout) findViewById(R.id.onelayout);
		twolayout = (RelativeLayout) findViewById(R.id.twolayout);
		threelayout = (RelativeLayout) findViewById(R.id.threelayout);
		oneImg = (ImageView) findViewById(R.id.img_one);
		oneImg.setImageResource(R.drawable.select_bank_icon);
		twoImg = (ImageView) findViewById(R.id.img_two);
		threeImg = (ImageView) findViewById(R.id.img_three);
		opencardbtn = (Button) findViewById(R.id.opencardbtn);
		
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		// The activity itself serves as click listener and text watcher, so every click goes to
		// onClickEffective.
		tv_bank.setOnClickListener(this);
		recommendtext.addTextChangedListener(this);
		title.setOnClickListener(this);
		onelayout.setOnClickListener(this);
		twolayout.setOnClickListener(this);
		threelayout.setOnClickListener(this);
		opencardbtn.setOnClickListener(this);
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.title:
			ScreenManager.getScreenManager().popActivity(PingAnQuickRechargeActivity.this);
			break;
		case R.id.opencardbtn:
			money = tv_money.getText().toString().trim();
			// Accepts 0.1 to 100000000 inclusive, so "0.05" opens the limit dialog instead of the
			// next screen.
			if(Double.valueOf(money) >= 0.1 && Double.valueOf(money) <= 100000000){
				Intent intent = new Intent(PingAnQuickRechargeActivity.this, PingAnRechargeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goldmoney", money);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}else{
				DialogHelper.showDialog(PingAnQuickRechargeActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.text_recharge_limit), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						arg0.dismiss();
					}
				});
				
			}
			
			break;
		case R.id.onelayout:
			// Clearing the input fires the text watcher, which resets every icon and rewrites
			// tv_money; the icon and amount lines must come after it or the watcher would
			// overwrite them.
			recommendtext.setText("");
			oneImg.setImageResource(R.drawable.select_bank_icon);
			twoImg.setImageResource(R.drawable.not_select_bank_icon);
			threeImg.setImageResource(R.drawable.not_select_bank_icon);
			tv_money.setText("500.00");
			break;
		case R.id.twolayout:
			recommendtext.setText("");
			oneImg.setImageResource(R.drawable.not_select_bank_icon);
			twoImg.setImageResource(R.drawable.select_bank_icon);
			threeImg.setImageResource(R.drawable.not_select_bank_icon);
			tv_money.setText("1000.00");
			break;
		case R.id.threelayout:
			recommendtext.setText("");
			oneImg.setImageResource(R.drawable.not_select_bank_icon);
			twoImg.setImageResource(R.drawable.not_select_bank_icon);
			threeImg.setImageResource(R.drawable.select_bank_icon);
			tv_money.setText("5000.00");
			break;
		case R.id.tv_bank:
			Intent intent = new Intent(PingAnQuickRechargeActivity.this,WebCommonActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("weburl", "https://src.app-host.example/assets/payhelp2.html");
			bundle2.putString("title", mContext.getResources().getString(R.string.gotoRecharge_state_5));
			intent.putExtra("bundle", bundle2);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// If the text does not parse, markVal stays 0 and no cap is applied.
		if (s != null && !s.equals("") && !(MIN_MARK == -1) && !(MAX_MARK == -1)) {
			double markVal = 0;
			try {
				markVal = Double.parseDouble(s.toString());
			} catch (NumberFormatException nfe) {

			}
			if (markVal > MAX_MARK) {
				
				// Replaces over-limit input with MAX_MARK formatted by
				// RegValidatorUtils.subPointTwo.
				recommendtext.setText(RegValidatorUtils.subPointTwo(String.valueOf(MAX_MARK)));
			
			}

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// Any edit of the input, including the clear done by a preset click, deselects all three
		// presets.
		oneImg.setImageResource(R.drawable.not_select_bank_icon);
		twoImg.setImageResource(R.drawable.not_select_bank_icon);
		threeImg.setImageResource(R.drawable.not_select_bank_icon);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {

		if (s.toString().contains(".")) {
			// Keeps at most two digits after the point: "12.345" has 3 digits after index 2, so it
			// becomes "12.34". setText re-enters this watcher with the shorter text.
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
				recommendtext.setText(s);
				recommendtext.setSelection(s.length());
			}
		}

		// A lone "." becomes "0." with the cursor placed after the point.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			recommendtext.setText(s);
			recommendtext.setSelection(2);
		}

		// A leading zero followed by anything other than "." is cut back to "0", so "05" becomes
		// "0".
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
			recommendtext.setText(s.subSequence(0, 1));
			recommendtext.setSelection(1);
		} else {
			// The range check runs only when the edit begins past index 1; a value below MIN_MARK
			// only replaces s, so tv_money shows MIN_MARK while the input keeps its text.
			if (start > 1 && !(MIN_MARK == -1) && !(MAX_MARK == -1)) {

				double num = Double.parseDouble(s.toString());

				if (num > MAX_MARK) {
					s = String.valueOf(MAX_MARK);
					recommendtext.setText(RegValidatorUtils.subPointTwo(s.toString()));
				} else if (num < MIN_MARK) {
					s = String.valueOf(MIN_MARK);
				}

			}
				tv_money.setText(RegValidatorUtils.subPointTwo(s.toString()));;
		}

	}

}
