/*
 * Collects an Alipay account number, owner name and ID number, checks them, and turns them into a
 * MemberBank that is passed to a transfer or claims confirmation screen. onCreate copies the
 * caller's bundle into fields, wires the button, and registers a receiver. A button click
 * validates the input and calls newBank. newBank either saves the account through a server request
 * or builds it locally, then hands it to gotoTransferConfirm or gotoClaimsConfirm depending on
 * fromactivity. onDestroy cancels requests tagged with TAG and unregisters the receiver.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.VerifyIdCard;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAlipayNewActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Besides naming this screen, this value is the tag passed to RequestHelper.post, which is
	 * what lets onDestroy cancel the pending request.
	 */
	private final String TAG = "MemberAlipayNewActivity";
	private TitleView title;
	/**
	 * 开户银行条目
	 */
	private final int BANK_SELECT = 1;
	private EditText newbanknumberedit;
	private EditText newbankmemberedit;
	private CheckBox savebankcheck;
	//开户名身份证号
	private EditText opennameidedit;
	private View newbankbtn;
	private String alipayName;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private CardClaimsSuccessReceiver cardClaimsSuccessReceiver;
	
	//私有协议传参值（支付宝绑卡界面用）
	private String memberCardNum;
	private String shopname;
	private String messageEditText;
	private String saleAmountEditText;
	private String fromactivity;
	private String isShowMemberMobile;
	private String buyerPhone;
	
	/**
	 * Card being transferred or claimed; both goto methods silently do nothing when it is null.
	 */
	private MemberCard memberCard;
	
	private VerifyIdCard verifyIdCard;
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestHelper.cancelRequest(mContext, TAG);
		unregisterReceiver(cardClaimsSuccessReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		baseSetContentView(R.layout.member_alipay_new);
		baseSetTitleView(R.layout.title_normal);
		
		Intent intent = getIntent();
		// The caller must supply this bundle, since every following line reads from it and a
		// missing extra would make bundle null.
		Bundle bundle = intent.getBundleExtra("bundle");
		memberCard = (MemberCard) bundle.getSerializable("card");
		memberCardNum = bundle.getString("memberCardNum");
		shopname = bundle.getString("shopname");
		messageEditText = bundle.getString("messageEditText");
		saleAmountEditText = bundle.getString("saleAmountEditText");
		// Selects the next screen in newBank: "CardTransferActivity" or
		// "MemberCardDetailActivity". newBank calls equals on it, so it must be non-null.
		fromactivity = bundle.getString("fromactivity");
		isShowMemberMobile = bundle.getString("isShowMemberMobile");
		buyerPhone = bundle.getString("buyerPhone");
		
		setLoading(R.drawable.normal_loading);
		
		newbanknumberedit = (EditText) findViewById(R.id.newbanknumberedit);
		newbankmemberedit = (EditText) findViewById(R.id.newbankmemberedit);
		opennameidedit = (EditText) findViewById(R.id.newbankmemberidedit);
		savebankcheck = (CheckBox) findViewById(R.id.savebankcheck);
		newbankbtn = findViewById(R.id.newbankbtn);
		newbankbtn.setOnClickListener(this);
		
		// Used as the bank name both in the addBank request and in the resulting MemberBank.
		alipayName = getResources().getString(R.string.alipay_name);
		
		title = (TitleView)findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.zhifubao_title_text));
		
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(MemberAlipayNewActivity.this);
			}
		});
		// Any broadcast with the claims-success action closes this screen, including while it sits
		// in the back stack behind the confirmation screen.
		cardClaimsSuccessReceiver = new CardClaimsSuccessReceiver();
		IntentFilter cardClaimsSuccessFilter = new IntentFilter();
		cardClaimsSuccessFilter.addAction("com.renlenia.cardson.card.claims.success");
		registerReceiver(cardClaimsSuccessReceiver, cardClaimsSuccessFilter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.newbankbtn:
			verifyIdCard = new VerifyIdCard();
			// All three fields must be non-empty (whitespace counts as content), and the ID number
			// must then pass VerifyIdCard before newBank runs; each failure shows a different
			// toast.
			if(!"".equals(newbanknumberedit.getText().toString()) 
					&& !"".equals(newbankmemberedit.getText().toString()) 
					&& !"".equals(opennameidedit.getText().toString())){
				if(!verifyIdCard.verify(opennameidedit.getText().toString())){
					ResultToast.show(mContext, getResources().getString(R.string.identity_num_wrong_text),-1, 0);
				}else{
					newBank();
				}
			}else{
				ResultToast.show(mContext, getResources().getString(R.string.input_not_null_text), -1, 0);
			}
			break;
		}
		
	}
	
	/**
	 * Reads the three inputs and, depending on the save checkbox, either posts them to
	 * /bank/addBank and builds the MemberBank from the reply, or builds it locally without any
	 * request.
	 */
	public void newBank(){
		final String alipayNumber = newbanknumberedit.getText().toString();
		final String ownerName = newbankmemberedit.getText().toString();
		final String identityNum = opennameidedit.getText().toString();
		// getText().toString() does not return null, so this guard only repeats the emptiness
		// check for callers that bypass onClickEffective. The ID number is not rechecked here.
		if(alipayNumber == null || "".equals(alipayNumber) || ownerName == null || "".equals(ownerName)){
			return;
		}
		//判断是否添加为新的收款银行卡
		if(savebankcheck.isChecked()){
			// Shows the loading overlay; each listener path below calls hideBgView before showing
			// a dialog or leaving.
			showBgView();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("cardNo", alipayNumber);
			params.put("identityNum", identityNum);
			
			try {
				// Only the two text names are URL-encoded; cardNo and identityNum are sent as
				// typed. The UTF-8 charset is guaranteed by Java, so the catch does not run in
				// practice.
				params.put("bankName", URLEncoder.encode(alipayName, "UTF-8"));
				params.put("ownerName", URLEncoder.encode(ownerName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("bankID", "0");
			// The request is tagged with TAG so onDestroy can cancel it; a cancelled request never
			// reaches these listeners.
			RequestHelper.post(MemberAlipayNewActivity.this, "/bank/addBank",
					params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "response -> " + response.toString());
							try {
								// Status 0 is success; any other status shows the server's
								// "result" text, and the screen stays open so the user can edit
								// and retry.
								int status = response.getInt("status");
								if (status == 0) {
									// CreateTime, ID and BankLogo come from the server's "bank"
									// object through the StringUtil helpers, while the other
									// fields reuse the local input values captured as final above.
									JSONObject bankJsonObj = response.getJSONObject("bank");
									MemberBank mBank = new MemberBank();
									mBank.setIdentityNum(identityNum);
									mBank.setBankName(alipayName);
									mBank.setBranchBankName("");
									mBank.setCardNo(alipayNumber);
									mBank.setCreateTime(StringUtil.nullToString(bankJsonObj.get("CreateTime")));
									mBank.setId(StringUtil.nullToNumber(bankJsonObj.get("ID")));
									mBank.setLogo(StringUtil.nullToString(bankJsonObj.get("BankLogo")));
									mBank.setMemberId(Constant.member.getMemberId());
									mBank.setOwnerName(ownerName);
									
									// The new account is broadcast before navigation so listeners
									// can refresh their bank lists. If parsing fails earlier, for
									// example on a missing "bank" key, no broadcast is sent.
									Intent bankintent = new Intent("com.renlenia.cardson.new.bank");
									Bundle bnkle = new Bundle();
									bnkle.putSerializable("memberbank", mBank);
									bankintent.putExtra("bundle", bnkle);
									
									hideBgView();
				
									//发送广播，刷新银行卡数据
									sendBroadcast(bankintent);
									
									//设置成功跳转
									if(fromactivity.equals("CardTransferActivity")){
										gotoTransferConfirm(mBank);
									}else if(fromactivity.equals("MemberCardDetailActivity")){
										gotoClaimsConfirm(mBank);
									}
									ScreenManager.getScreenManager().popActivity(MemberAlipayNewActivity.this);
								} else {
									hideBgView();
									DialogHelper.showDialog(MemberAlipayNewActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null, null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
												}
									});		
								}
							} catch (JSONException e) {
								// On a malformed reply, dismissing the dialog closes this screen
								// rather than leaving it open for retry.
								hideBgView();
								DialogHelper.showDialog(MemberAlipayNewActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												ScreenManager.getScreenManager().popActivity(MemberAlipayNewActivity.this);
												return;
											}
								});
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network failure, dismissing the dialog also closes the screen;
							// the error is logged afterwards.
							hideBgView();
							DialogHelper.showDialog(MemberAlipayNewActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											ScreenManager.getScreenManager().popActivity(MemberAlipayNewActivity.this);
										}
							});
							Log.e("TAG", error.getMessage(), error);
						}
					}, TAG, true);

		}else{
			// Unsaved path: no request is made. The account gets id -1 and an empty creation time
			// and logo because no server record exists. Unlike the saved path, this screen is not
			// popped here and stays in the back stack.
			MemberBank memBank = new MemberBank();
			memBank.setIdentityNum(identityNum);
			memBank.setBankName(getResources().getString(R.string.alipay_name));
			memBank.setBranchBankName("");
			memBank.setCardNo(alipayNumber);
			memBank.setCreateTime("");
			memBank.setId(-1);
			memBank.setLogo("");
			memBank.setMemberId(Constant.member.getMemberId());
			memBank.setOwnerName(ownerName);
			//设置成功跳转
			if(fromactivity.equals("CardTransferActivity")){
				gotoTransferConfirm(memBank);
			}else if(fromactivity.equals("MemberCardDetailActivity")){
				gotoClaimsConfirm(memBank);
			}
		}
	}
	/**
	 * 跳转到卡归集确定界面
	 * @param memberBank
	 */
	private void gotoClaimsConfirm(MemberBank memberBank){
		// A missing card or account makes this a no-op, so the user simply stays on this screen.
		if(memberCard == null || memberBank == null){
			return;
		}
		Intent intent = new Intent(mContext, CardClaimsConfigureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", memberCard);
    	bundle.putSerializable("memberbank", memberBank);
    	// The receiving screen reads this "from" value from the bundle.
    	bundle.putString("from", "alipay");
    	intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	/**
	 * 跳转到卡转赠确定界面
	 * @param memberBank
	 */
	private void gotoTransferConfirm(MemberBank memberBank){
		if(memberCard == null || memberBank == null){
			return;
		}
		Intent intent = new Intent(mContext, CardConfirmTransferActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", memberCard);
    	bundle.putSerializable("memberbank", memberBank);
    	bundle.putString("from", "aplipay");
		//私有协议传参值（支付宝绑卡界面用）
    	bundle.putString("memberCardNum", memberCardNum);
    	bundle.putString("shopname", shopname);
    	bundle.putString("messageEditText", messageEditText);
    	bundle.putString("saleAmountEditText", saleAmountEditText);
    	bundle.putString("isShowMemberMobile", isShowMemberMobile);
    	bundle.putString("buyerPhone", buyerPhone);
    	
    	intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tapping outside a field hides the keyboard and consumes the event with the result of
		// hideSoftInputFromWindow. Only when nothing has focus does the touch fall through to the
		// default handling.
		InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && null != this.getCurrentFocus()) {
			return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	class CardClaimsSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen through ScreenManager when the claims-success action arrives.
			ScreenManager.getScreenManager().popActivity(MemberAlipayNewActivity.this);
		}
	}

}
