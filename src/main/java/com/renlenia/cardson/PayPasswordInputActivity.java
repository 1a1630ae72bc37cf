/*
 * Collects a six-digit payment password on an in-app keypad and submits a member-card payment with
 * it. onCreate takes the card and cost from the launching bundle and fills a 12-cell grid. Key
 * taps edit a BorderTextView and enable the submit button only at six digits. On submit, payMoney
 * posts the card, shop, cost fields and an MD5 of the password. The reply closes the screen after
 * a success broadcast, or clears the entry and shows the server's message. Requests are tagged
 * with TAG, so onStop cancels any still pending.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.GridKeyBoardAdapter;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.SingleCost;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.MD5;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.wheelview.BorderTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordInputActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by TAG drops the pending payMoney request, so its callbacks don't run against
		// a stopped screen.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	private final String TAG = "PayPasswordInputActivity";

	private View forgetpaypwdtext;

	private View paypwdsubmit;

	private TitleView title;

	private GridView gridview;

	private GridKeyBoardAdapter adapter;

	private List<String> keyboardList;

	private BorderTextView borderTextView;

	private SingleCost singleCost;

	private MemberCard memberCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_pwd_input);
		baseSetTitleView(R.layout.title_normal);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		memberCard = (MemberCard) bundle.getSerializable("card");
		singleCost = (SingleCost) bundle.getSerializable("cost");

		setLoading(R.drawable.normal_loading);

		forgetpaypwdtext = findViewById(R.id.forgetpaypwdtext);
		forgetpaypwdtext.setOnClickListener(this);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.pay_pwd_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						PayPasswordInputActivity.this);
			}
		});

		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new GridKeyBoardAdapter(mContext);
		keyboardList = new ArrayList<String>();
		// Grid positions 0–8 hold "1"–"9", position 10 holds "0", and positions 9 and 11 are
		// blank. The click handler treats 11 as delete and ignores 9.
		keyboardList.add("1");
		keyboardList.add("2");
		keyboardList.add("3");
		keyboardList.add("4");
		keyboardList.add("5");
		keyboardList.add("6");
		keyboardList.add("7");
		keyboardList.add("8");
		keyboardList.add("9");
		keyboardList.add("");
		keyboardList.add("0");
		keyboardList.add("");

		adapter.setKeyList(keyboardList);
		gridview.setAdapter(adapter);

		paypwdsubmit = findViewById(R.id.paypwdsubmit);
		paypwdsubmit.setOnClickListener(this);
		// Submit starts disabled because the entry is empty.
		disableClick();
		borderTextView = (BorderTextView) findViewById(R.id.bordertextview);
		borderTextView.resetLayoutParams();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Digits are appended only while fewer than six are entered. For example, with
				// five digits, tapping position 6 appends "7", the length reaches 6 and submit is
				// enabled. Further digit taps then change nothing until one is deleted.
				if (position != 9 && position != 11
						&& borderTextView.getTextLength() < 6) {
					String key = (String) adapter.getItem(position);
					borderTextView.appendChar(key);
				} else if (position == 11) {
					borderTextView.delLastChar();
				}
				if (borderTextView.getTextLength() >= 6) {
					enableClick();
				} else {
					disableClick();
				}
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long-pressing the delete cell clears the whole entry. Returning true stops the
				// long press from also firing a click.
				if (position == 11) {
					borderTextView.clearText();
					disableClick();
				}
				return true;
			}
		});
	}

	/**
	 * Background and clickability are always switched together, so the button's look matches
	 * whether it responds.
	 */
	public void enableClick() {
		paypwdsubmit.setBackgroundResource(R.drawable.app_long_btn_bg);
		paypwdsubmit.setClickable(true);
	}

	public void disableClick() {
		paypwdsubmit.setBackgroundResource(R.drawable.btn_submit_unclick);
		paypwdsubmit.setClickable(false);
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.forgetpaypwdtext:
			ResultToast.show(this, getResources().getString(R.string.prompt_find_pay_pwd), -1, 0);
			break;
		case R.id.paypwdsubmit:
			// Members without a payment password only see a prompt, and no request is made.
			if (Constant.member.getIsSetPayPasswd() == 0) {
				DialogHelper.showDialog(this,
						getResources().getString(R.string.prompt),
						getResources()
								.getString(R.string.pay_pwd_set_goto_prompt),
						getResources().getString(R.string.confirm), null,
						null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
			} else {
				payMoney();
			}
			break;
		}

	}

	public void payMoney() {
		String payPwd = borderTextView.getText();
		// Normally unreachable, since submit is enabled only at six digits, but guards a direct
		// call.
		if ("".equals(payPwd)) {
			DialogHelper.showDialog(this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.pay_pwd_null_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {

						}
					});
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("memberCardID", memberCard.getCardId() + "");
			params.put("shopID", memberCard.getPayShopId() + "");
			params.put("money", singleCost.getCostMoney() + "");
			params.put("time", singleCost.getCostTimes() + "");
			params.put("giveTime", singleCost.getCostGiveTimes() + "");
			// Only the MD5 digest of the password leaves the device. The raw digits stay in
			// borderTextView.
			params.put("payPasswd", MD5.md5(payPwd));
			showBgView();
			// Blocks a second submit while the request is in flight. Every failure path below
			// turns clicking back on.
			paypwdsubmit.setClickable(false);
			boolean netAvailable = RequestHelper.post(this, "/cards/payMoney", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "response -> " + response.toString());
							try {
								int status = response.getInt("status");
								// Status 0 means paid. Any other status shows the server's
								// "result" text and clears the entry, so the user must retype all
								// six digits.
								if (status == 0) {
									hideBgView();
									Intent intent = new Intent(
											"com.renlenia.cardson.pay.success");
									sendBroadcast(intent);
									ResultToast
											.show(
													PayPasswordInputActivity.this
															.getApplicationContext(),
													getResources()
															.getString(
																	R.string.prompt_pay_success),
													-1,
													0);

									// The detail screen opens only when the reply includes
									// PayOrderID, and it gets the card picture alongside the id.
									if (response.has("PayOrderID") && memberCard != null) {
										String payOrderID = response
												.getString("PayOrderID");
										Intent inte = new Intent(mContext,
												PayRecordDetailActivity.class);
										inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Bundle bundle = new Bundle();
										bundle.putString("payorderid",
												payOrderID);
										bundle.putString("pic",
												memberCard.getPic());
										inte.putExtra("bundle", bundle);
										mContext.startActivity(inte);
									}

									ScreenManager.getScreenManager()
											.popActivity(
													PayPasswordInputActivity.this);
								} else {
									disableClick();
									borderTextView.clearText();
									hideBgView();
									DialogHelper.showDialog(
											PayPasswordInputActivity.this,
											getResources().getString(
													R.string.prompt), response
													.getString("result"),
											getResources().getString(
													R.string.confirm), null,
											null, new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface arg0) {

												}
											});
								}
							} catch (JSONException e) {
								// Malformed replies, like network errors below, close this screen
								// once the user dismisses the dialog.
								paypwdsubmit.setClickable(true);
								hideBgView();
								DialogHelper.showDialog(PayPasswordInputActivity.this,
										getResources().getString(R.string.prompt),
										getResources().getString(R.string.json_error),
										getResources().getString(R.string.confirm),
										null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										ScreenManager.getScreenManager().popActivity(
												PayPasswordInputActivity.this);
									}
								});
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							paypwdsubmit.setClickable(true);
							hideBgView();
							DialogHelper.showDialog(
									PayPasswordInputActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.load_data_error_text),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											ScreenManager.getScreenManager().popActivity(
													PayPasswordInputActivity.this);
										}
									});
							Log.e("TAG", error.getMessage(), error);
						}
					}, TAG, true);
			// post returning false means no request was sent and no callback will re-enable the
			// button, so it is re-enabled here.
			if (!netAvailable) {
				paypwdsubmit.setClickable(true);
			}
		}
	}
	
}
