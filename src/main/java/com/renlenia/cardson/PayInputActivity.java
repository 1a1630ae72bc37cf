/*
 * Screen where staff enter an amount of money or a number of uses to charge a member card, which
 * the launching intent supplies. onCreate sorts the card by its type id into one of four groups
 * (money only, uses only, money plus uses, uses plus uses) and sets the hint, labels and which
 * buttons show. A tap on a charge button reaches costClick through onClickEffective. costClick
 * checks the entered text against the card's limits for that group and button, then builds a
 * SingleCost with a cost type code and starts PayConfirmActivity with both the card and the cost.
 * A receiver registered in onCreate and unregistered in onDestroy pops this screen through
 * ScreenManager when the pay-success broadcast arrives.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.SingleCost;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

/**
 * Taps on the hint text and both charge buttons come to this activity, which handles them in
 * onClickEffective, an override of a base-class method; the item-click interface has an empty body
 * here.
 */
public class PayInputActivity extends BaseActivity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	private TitleView title;
	private TextView hintText;
	private View moneytimeslayout;
	private TextView inputtext;
	private EditText inputedit;
	private View reminderonlylayout;
	private View remindertimeslayout;
	private Button inputbtn;
	private Button inputgivebtn;
	private PaySuccessReceiver paySuccessReceiver;
	/**
	 * Compared against parsed input and against owe money, so "0", "0.0" and "0.00" all parse to
	 * 0.0 and count as zero.
	 */
	private final double ZERO = 0;
	/**
	 * Read once from the intent and not reassigned; every branch in onCreate and costClick keys
	 * off its type id, and it is passed on unchanged to the confirm screen.
	 */
	private MemberCard memberCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_input);
		baseSetTitleView(R.layout.title_normal);
		Intent it = this.getIntent();
		// The launching intent must carry a Bundle extra "bundle" holding a MemberCard under
		// "card". If the extra is missing, bd is null and the next line throws.
		Bundle bd = it.getBundleExtra("bundle");
		memberCard = (MemberCard) bd.getSerializable("card");
		inputtext=(TextView)this.findViewById(R.id.inputtext);
		inputedit=(EditText)this.findViewById(R.id.inputedit);
		reminderonlylayout=this.findViewById(R.id.reminderonlylayout);
		moneytimeslayout=this.findViewById(R.id.moneytimeslayout);
		remindertimeslayout=this.findViewById(R.id.remindertimeslayout);
		inputbtn=(Button)this.findViewById(R.id.inputbtn);
		inputgivebtn=(Button)this.findViewById(R.id.inputgivebtn);
		hintText = (TextView)this.findViewById(R.id.hintText);

		hintText.setOnClickListener(this);
		// Forces focus and opens the keyboard on touch; returning false lets the EditText still
		// handle the touch itself, for example to place the cursor.
		inputedit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputedit.requestFocus();
				inputedit.setFocusable(true);
				inputedit.setFocusableInTouchMode(true);
				KeyBoardUtil.openKeyBoard(inputedit);
				return false;
			}
		});
		// Puts the cursor after any text already in the field.
		inputedit.setSelection(inputedit.getText().length());
		inputbtn.setOnClickListener(this);
		inputgivebtn.setOnClickListener(this);
		title = (TitleView) this.findViewById(R.id.title);
		title.showBack();
		title.setTitle(this.getResources().getString(R.string.pay_pwd_input_title));
		// The title's back button pops this screen through ScreenManager, the same way the success
		// receiver does.
		title.setBackClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(PayInputActivity.this);
			}			
		});
		//没有次数
		if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_ONLY_MONEY||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_K_B){
			// Money-only group: the single button charges money, and the give-uses button is
			// hidden.
			hintText.setText(getResources().getString(R.string.waiter_give_money_text));			
			inputtext.setText(R.string.pay_input_money_text);
			reminderonlylayout.setVisibility(View.VISIBLE);
			inputgivebtn.setVisibility(View.GONE);
			// The label shows the card's total money by default, e.g. total 500 gives the
			// use-money text followed by "(500" plus the money unit and ")".
			String btnText=this.getResources().getString(R.string.pay_btn_use_money_text)+"("+RegValidatorUtils.subZeroAndDot(this.memberCard.getTotalMoney())+getResources().getString(R.string.pay_by_money)+")";
			// When the card allows instalments and money is owed, the label shows balance instead;
			// e.g. total 500, balance 300, owe 200 shows 300.
			if (this.memberCard.isCanInstalment()&&memberCard.getOweMoney()>ZERO) {
				btnText=this.getResources().getString(R.string.pay_btn_use_money_text)+"("+RegValidatorUtils.subZeroAndDot(this.memberCard.getBalance())+getResources().getString(R.string.pay_by_money)+")";
			}
			inputbtn.setText(btnText);
		}
		//有次数
		else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_ONLY_TIMES||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_EXPERIENCE||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_EXPERIENCE||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_FACE
				){
			// The uses group also takes the money-experience and face card types, so they are
			// charged by count here; the give-uses button is hidden.
			hintText.setText(getResources().getString(R.string.waiter_give_time_text));
			inputtext.setText(R.string.pay_input_times_text);
			reminderonlylayout.setVisibility(View.VISIBLE);
			inputgivebtn.setVisibility(View.GONE);
			// The label shows the card's remaining uses from getCardTime.
			String btnText=this.getResources().getString(R.string.pay_btn_use_times_text)+"("+this.memberCard.getCardTime()+getResources().getString(R.string.pay_by_times)+")";
			inputbtn.setText(btnText);
		}else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_K_B){
			// Money-plus-uses group: the main button charges money and the give button charges
			// gifted uses.
			hintText.setText(getResources().getString(R.string.waiter_give_moneyortime_text));
			inputtext.setText(R.string.pay_input_money_times_text);
			moneytimeslayout.setVisibility(View.VISIBLE);
			String btnText="";			
			// Picks the same money limit as the money-only group, and also hides the main button
			// when that limit is exactly 0.
			if (this.memberCard.isCanInstalment()&&memberCard.getOweMoney()>ZERO) {
				btnText=this.getResources().getString(R.string.pay_btn_use_money_text)+"("+RegValidatorUtils.subZeroAndDot(this.memberCard.getBalance())+getResources().getString(R.string.pay_by_money)+")";
				if (this.memberCard.getBalance()==0) {
					inputbtn.setVisibility(View.GONE);	
				}else{
					inputbtn.setVisibility(View.VISIBLE);	
				}
			}else{
				btnText=this.getResources().getString(R.string.pay_btn_use_money_text)+"("+RegValidatorUtils.subZeroAndDot(this.memberCard.getTotalMoney())+getResources().getString(R.string.pay_by_money)+")";
				if (this.memberCard.getTotalMoney()==0) {
					inputbtn.setVisibility(View.GONE);	
				}else{
					inputbtn.setVisibility(View.VISIBLE);	
				}
			}
			inputbtn.setText(btnText);
			String btnGiveText=this.getResources().getString(R.string.pay_btn_use_give_times_text)+"("+this.memberCard.getGiveTimes()+getResources().getString(R.string.pay_by_times)+")";
			inputgivebtn.setText(btnGiveText);
			// The gifted-uses button shows only when gifted uses remain and nothing is owed; any
			// owe money above ZERO hides it.
			if(this.memberCard.getGiveTimes()==0||memberCard.getOweMoney()>ZERO){
				inputgivebtn.setVisibility(View.GONE);
			}else{
				inputgivebtn.setVisibility(View.VISIBLE);
			}
		}else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_K_B){
			// Uses-plus-uses group: the main button charges card uses, and the give button charges
			// gifted uses first.
			hintText.setText(getResources().getString(R.string.waiter_give_time_text));
			inputtext.setText(R.string.pay_input_times_text);
			remindertimeslayout.setVisibility(View.VISIBLE);
			String btnText=this.getResources().getString(R.string.pay_btn_use_times_text)+"("+this.memberCard.getCardTime()+getResources().getString(R.string.pay_by_times)+")";
			inputbtn.setText(btnText);
			// Hides the main button when the card has no uses left.
			if(this.memberCard.getCardTime()==0){
				inputbtn.setVisibility(View.GONE);	
			}else{
				inputbtn.setVisibility(View.VISIBLE);	
			}
			String btnGiveText=this.getResources().getString(R.string.pay_btn_use_give_times_text)+"("+this.memberCard.getGiveTimes()+getResources().getString(R.string.pay_by_times)+")";
			inputgivebtn.setText(btnGiveText);
			// Same rule as the money-plus-uses group: hidden when there are no gifted uses or
			// money is owed.
			if(this.memberCard.getGiveTimes()==0||memberCard.getOweMoney()>ZERO){
				inputgivebtn.setVisibility(View.GONE);	
			}else{
				inputgivebtn.setVisibility(View.VISIBLE);
			}
		}

		// Registered here and unregistered in onDestroy, so the pair follows this activity's
		// lifetime.
		paySuccessReceiver = new PaySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.pay.success");
		registerReceiver(paySuccessReceiver, filter);
	}

	/**
	 * Not static, so it can refer to the outer activity and pop it when the success action
	 * arrives; the intent contents are not read.
	 */
	class PaySuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(final Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(PayInputActivity.this);
		}
	}
	@Override
	public void onClickEffective(View v) {
		// A hint-text tap only opens the keyboard; either charge button goes through costClick,
		// which receives the id to tell them apart.
		switch (v.getId()) {
		case R.id.hintText:
			inputedit.setFocusable(true);
			inputedit.setFocusableInTouchMode(true); 
			inputedit.requestFocus(); 
			// Its return value is discarded; the lines around it make the field focusable, focused
			// and show its cursor before the keyboard opens.
			inputedit.findFocus();
			inputedit.setCursorVisible(true);
			KeyBoardUtil.openKeyBoardPayInput(inputedit);
			break;
		case R.id.inputbtn:
		case R.id.inputgivebtn:
			costClick(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入的金额或次数，通过后进入扣款确认
	 * @param btnid
	 */
	private void costClick(int btnid){
		// Uses the same type-id groups as onCreate. A card whose type id matches none of them
		// falls through every branch, so the tap does nothing.
		if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_ONLY_MONEY||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_CRASH_K_B){
			// Empty input skips all checks and shows the pay_null_text toast from the matching
			// else.
			String cost = inputedit.getText().toString();
			if (cost!=null&&!"".equals(cost)) {
				// Checks run in order (format, zero, below 0.01, limit), and only the first
				// failure is shown. For example, "0.005", if IsFloat accepts it, is not zero but
				// is below 0.01, so it gets the too-small toast.
				if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
				}
				else if(ZERO==Double.parseDouble(cost)){
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_text), -1, 0);
				}
				else if (Double.parseDouble(cost)<0.01) {
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_small_text), -1, 0);
				}
				else{
					//剩余总额
					double compareCostMoney=this.memberCard.getTotalMoney();
					if (this.memberCard.isCanInstalment()) {
						compareCostMoney=this.memberCard.getBalance();
					}
					// Equal to the limit is allowed. With instalments and balance 300, "300"
					// proceeds but "350" gets the insufficient-money toast.
					if (Double.parseDouble(cost)>compareCostMoney) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_less_text), -1, 0);
					}
					else{
						Intent intent = new Intent(mContext, PayConfirmActivity.class);
						SingleCost singleCost=new SingleCost();
						singleCost.setCostMoney(Double.parseDouble(cost));
						// Cost type 0 marks a money charge; only costMoney is set on the
						// SingleCost.
						singleCost.setCostType(0);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card",this.memberCard);
						bundle.putSerializable("cost", singleCost);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}else{
				ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_null_text), -1, 0);
			}
		}else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_ONLY_TIMES||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_EXPERIENCE||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_EXPERIENCE||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_FACE){
			String cost = inputedit.getText().toString();
			if (cost!=null&&!"".equals(cost)) {
				if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
				}
				else if(ZERO==Double.parseDouble(cost)){
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_time_text), -1, 0);
				}
				else if (!RegValidatorUtils.IsIntNumber(cost)) {
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.prompt_not_number), -1, 0);
				}else if (Double.parseDouble(cost)>this.memberCard.getCardTime()) {
					ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_times_less_text), -1, 0);
				}else{
					Intent intent = new Intent(mContext, PayConfirmActivity.class);
					SingleCost singleCost=new SingleCost();
					singleCost.setCostTimes(Integer.parseInt(cost));
					// Cost type 1 marks a charge against card uses, with costTimes set.
					singleCost.setCostType(1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card",this.memberCard);
					bundle.putSerializable("cost", singleCost);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else{
				ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_null_text), -1, 0);
			}
		}
		
		
		else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_MONEY_AND_TIMES_K_B){
			String cost = inputedit.getText().toString();
			if (cost!=null&&!"".equals(cost)) {
				// In this group the pressed button decides the meaning of the same text: a money
				// amount for inputbtn, a gifted-use count for inputgivebtn.
				if (btnid==R.id.inputbtn) {
					if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
					}
					else if(ZERO==Double.parseDouble(cost)){
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_text), -1, 0);
					}
					else if (Double.parseDouble(cost)<0.01) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_small_text), -1, 0);
					}
					else{
						//剩余金额
						double compareCostMoney=this.memberCard.getTotalMoney();
						if (this.memberCard.isCanInstalment()) {
							compareCostMoney=this.memberCard.getBalance();
						}
						if (Double.parseDouble(cost)>compareCostMoney) {
							ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_less_text), -1, 0);
						}
						else{
							Intent intent = new Intent(mContext, PayConfirmActivity.class);
							SingleCost singleCost=new SingleCost();
							singleCost.setCostMoney(Double.parseDouble(cost));
							singleCost.setCostType(0);
							Bundle bundle = new Bundle();
							bundle.putSerializable("card",this.memberCard);
							bundle.putSerializable("cost", singleCost);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
						}
					}
				}else if(btnid==R.id.inputgivebtn){
					if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
					}
					else if(ZERO==Double.parseDouble(cost)){
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_time_text), -1, 0);
					}
					else if (!RegValidatorUtils.IsIntNumber(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.prompt_not_number), -1, 0);
					}else if (Double.parseDouble(cost)>this.memberCard.getGiveTimes()) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_times_give_less_text), -1, 0);
					}else{
						Intent intent = new Intent(mContext, PayConfirmActivity.class);
						SingleCost singleCost=new SingleCost();
						singleCost.setCostGiveTimes(Integer.parseInt(cost));
						// Cost type 2 marks a charge against gifted uses only, with costGiveTimes
						// set.
						singleCost.setCostType(2);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card",this.memberCard);
						bundle.putSerializable("cost", singleCost);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}else{
				ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_null_text), -1, 0);
			}
		}else if(this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_B||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_K||
				this.memberCard.getCardTypeID()==CardType.CARD_TYPE_TIMES_AND_TIMES_K_B){
			String cost = inputedit.getText().toString();
			if (cost!=null&&!"".equals(cost)) {
				// The main button charges card uses exactly as in the uses group: cost type 1,
				// limited by getCardTime.
				if (btnid==R.id.inputbtn) {
					if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
					}
					else if(ZERO==Double.parseDouble(cost)){
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_time_text), -1, 0);
					}
					else if (!RegValidatorUtils.IsIntNumber(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.prompt_not_number), -1, 0);
					}else if (Double.parseDouble(cost)>this.memberCard.getCardTime()) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_times_less_text), -1, 0);
					}else{
						Intent intent = new Intent(mContext, PayConfirmActivity.class);
						SingleCost singleCost=new SingleCost();
						singleCost.setCostTimes(Integer.parseInt(cost));
						singleCost.setCostType(1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card",this.memberCard);
						bundle.putSerializable("cost", singleCost);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}else if(btnid==R.id.inputgivebtn){
					if (!RegValidatorUtils.IsNumber(cost)&&!RegValidatorUtils.IsFloat(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_input_error_text), -1, 0);
					}
					else if(ZERO==Double.parseDouble(cost)){
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_money_zero_time_text), -1, 0);
					}
					else if (!RegValidatorUtils.IsIntNumber(cost)) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.prompt_not_number), -1, 0);
					}else if (Double.parseDouble(cost)>this.memberCard.getTotalTimes()) {
						ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_times_less_text), -1, 0);
					}else{
						Intent intent = new Intent(mContext, PayConfirmActivity.class);
						SingleCost singleCost=new SingleCost();
						//赠送次数不足时，剩余部分从卡内次数扣除
						if (Integer.parseInt(cost)>this.memberCard.getGiveTimes()) {
							singleCost.setCostGiveTimes(this.memberCard.getGiveTimes());
							singleCost.setCostTimes(Integer.parseInt(cost)-this.memberCard.getGiveTimes());
						}else{
							singleCost.setCostGiveTimes(Integer.parseInt(cost));
						}
						// Cost type 3 marks this combined charge, which may set both gifted and
						// card uses.
						singleCost.setCostType(3);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card",this.memberCard);
						bundle.putSerializable("cost", singleCost);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}else{
				ResultToast.show(getApplicationContext(), this.getResources().getString(R.string.pay_null_text), -1, 0);
			}
			// These labels are rewritten on every click for this card group, even after a failed
			// check, with the same pay_by_times suffix that onCreate appends.
			String btnText=this.getResources().getString(R.string.pay_btn_use_times_text)+"("+this.memberCard.getCardTime()+getResources().getString(R.string.pay_by_times)+")";
			inputbtn.setText(btnText);
			String btnGiveText=this.getResources().getString(R.string.pay_btn_use_give_times_text)+"("+this.memberCard.getGiveTimes()+getResources().getString(R.string.pay_by_times)+")";
			inputgivebtn.setText(btnGiveText);
		}
	}

	/**
	 * Empty; no adapter view in this screen is given this listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Unregisters the receiver registered in onCreate, so a pay-success broadcast can no longer
	 * reach a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		//注销支付成功广播接收器
		super.onDestroy();
		unregisterReceiver(paySuccessReceiver);
	}
}
