/*
 * Collects a new bank account (card number, holder name, bank, ID type and number, branch) and
 * hands it to a follow-up flow chosen by the "fromactivity" string in the launching intent's
 * "bundle" extra. onCreate reads the extras for that flow into fields, wires the views and
 * registers a receiver that closes the screen on the claims-success broadcast. The bank and ID
 * type are picked in child screens and come back through onActivityResult. The submit button
 * checks the inputs and the ID number, asks for confirmation on the withdrawal flow, then calls
 * newBank. newBank either saves the account through "/bank/addBank" and builds the result from the
 * response, or builds it locally when the save box is unchecked, and then routes it to the
 * transfer, claims, withdrawal or back-money step.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.entity.Bank;
import com.renlenia.cardson.entity.IDType;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.VerifyIdCard;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建会员银行卡页
 */
public class MemberBankNewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a bank
	 * pick from an ID-type pick.
	 */
	private final int BANK_SELECT = 1;
	private final int ID_SELECT = 2;

	private TitleView title;

	private View newbranchbanknamelayout;
	private ImageView childline7;
	private EditText newbranchbanknameedit;
	private EditText newbanknumberedit;
	private TextView newbanknametext;
	private TextView tv_certificate;
	private EditText newbankmemberedit;
	private EditText opennameidedit;
	private View newbanknamelayout;
	private View certificatenamelayout;
	private CheckBox savebankcheck;
	private View newbankbtn;

	/**
	 * Set only in onActivityResult after a bank pick, so it is null until the user chooses a bank;
	 * newBank does nothing while it is null.
	 */
	private Bank bank;
	/**
	 * Set only in onActivityResult after an ID-type pick; the submit check reads it only after the
	 * certificate label has stopped showing its placeholder, which happens when this field is set.
	 */
	private IDType idType;

	// 来自哪个界面
	private String fromactivity;

	// 不同业务流程的参数
	private MemberCard memberCard;
	/**
	 * Amount shown in the withdrawal confirmation dialog; parsed from the "CarriedMoney" string
	 * extra only for the MineReturnActivity flow, otherwise it stays 0.0.
	 */
	private double CarriedMoney;
	/**
	 * Read from the extras only in the "backmoney" flow and passed on unchanged by gotoBackMoney.
	 */
	private double factorage;
	private double backMoney;
	private int isFactorage;
	// 卡转让相关
	private String memberCardNum;
	/**
	 * Read only when fromactivity is CardTransferActivity; gotoTransferConfirm passes each one on
	 * under the same key.
	 */
	private String shopname;
	private String messageEditText;
	private String saleAmountEditText;
	private String isShowMemberMobile;
	private String buyerPhone;
	private int isBind;

	private CustomConfirmDialog.Builder builder;
	/**
	 * Recreated on every submit press, just before the ID number is checked.
	 */
	private VerifyIdCard verifyIdCard;


	/**
	 * 卡认领成功接收广播
	 *
	 */
	class CardClaimsSuccessReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast with the claims-success action pops this screen from the ScreenManager
		 * stack; it is registered only between onCreate and onDestroy.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 关闭当前页
			ScreenManager.getScreenManager().popActivity(MemberBankNewActivity.this);
		}
	}

	
	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
	 */
	private CardClaimsSuccessReceiver cardClaimsSuccessReceiver;

	/**
	 * Tag given to every request this screen posts, so onStop can cancel them all in one call; the
	 * Log calls use a literal "TAG" string instead.
	 */
	private final String TAG = "MemberBankNewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.member_bank_new);
		baseSetTitleView(R.layout.title_normal);

		// The caller must supply a "bundle" extra with a "fromactivity" string: both are read here
		// without a null check, and later code calls fromactivity.equals directly.
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		fromactivity = bundle.getString("fromactivity");

		// Only the branch that matches fromactivity fills its fields. For any other value none are
		// set, and newBank later routes the account nowhere.
		if ("CardTransferActivity".equals(fromactivity)) {
			memberCard = (MemberCard) bundle.getSerializable("card");
			memberCardNum = bundle.getString("memberCardNum");
			shopname = bundle.getString("shopname");
			messageEditText = bundle.getString("messageEditText");
			saleAmountEditText = bundle.getString("saleAmountEditText");
			isShowMemberMobile = bundle.getString("isShowMemberMobile");
			buyerPhone = bundle.getString("buyerPhone");
			isBind = bundle.getInt("isBind");
		} else if ("MineReturnActivity".equals(fromactivity)) {
			// If the extra is missing, CarriedMoney stays 0.0. A non-numeric string makes
			// parseDouble throw NumberFormatException.
			String strCarriedMoney = bundle.getString("CarriedMoney");
			if (strCarriedMoney != null) {
				CarriedMoney = Double.parseDouble(strCarriedMoney);
			}
		} else if ("MemberCardDetailActivity".equals(fromactivity)) {
			memberCard = (MemberCard) bundle.getSerializable("card");
		}else if("backmoney".equals(fromactivity)){
			memberCard = (MemberCard) bundle.getSerializable("card");
			factorage = bundle.getDouble("factorage");
			backMoney = bundle.getDouble("backMoney");
			isFactorage = bundle.getInt("isFactorage");
		}

		setLoading(R.drawable.normal_loading);

		newbranchbanknamelayout = findViewById(R.id.newbranchbanknamelayout);
		childline7 = (ImageView) findViewById(R.id.childline7);
		newbranchbanknameedit = (EditText) findViewById(R.id.newbranchbanknameedit);
		newbanknumberedit = (EditText) findViewById(R.id.newbanknumberedit);
		newbanknametext = (TextView) findViewById(R.id.newbanknametext);
		tv_certificate = (TextView) findViewById(R.id.tv_certificate);
		newbankmemberedit = (EditText) findViewById(R.id.newbankmemberedit);
		// This field holds the ID-number input; newBank reads it as identityNum.
		opennameidedit = (EditText) findViewById(R.id.newbankmemberidedit);

		newbanknamelayout = findViewById(R.id.newbanknamelayout);
		newbanknamelayout.setOnClickListener(this);

		certificatenamelayout = findViewById(R.id.certificatenamelayout);
		certificatenamelayout.setOnClickListener(this);

		savebankcheck = (CheckBox) findViewById(R.id.savebankcheck);
		newbankbtn = findViewById(R.id.newbankbtn);
		newbankbtn.setOnClickListener(this);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.bank_title_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						MemberBankNewActivity.this);
			}
		});

		// Registration here must stay paired with the unregisterReceiver call in onDestroy,
		// because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		cardClaimsSuccessReceiver = new CardClaimsSuccessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlenia.cardson.card.claims.success");
		registerReceiver(cardClaimsSuccessReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cardClaimsSuccessReceiver);
		ResultToast.cancelToast();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the requests posted under TAG once the screen stops.
		RequestHelper.cancelRequest(mContext,TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Any result other than RESULT_OK, such as backing out of a picker, keeps the previous
		// bank or ID selection. A picker that returns OK must include a "bundle" extra, since it
		// is read without a null check.
		if (resultCode == RESULT_OK) {
			Bundle bundle = null;
			switch (requestCode) {
			case BANK_SELECT:
				bundle = data.getBundleExtra("bundle");
				Serializable bankObj = bundle.getSerializable("bank");
				// A missing "bank" entry keeps the old selection and its label.
				if (bankObj != null) {
					bank = (Bank) bankObj;
					newbanknametext.setText(bank.getBankName());
				}
				break;
			case ID_SELECT:
				bundle = data.getBundleExtra("bundle");
				Serializable idTypeObj = bundle.getSerializable("idType");
				if (idTypeObj != null) {
					idType = (IDType) idTypeObj;
					tv_certificate.setText(idType.getIdTypeName());
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the soft keyboard when some view has focus and
		// returns the hide result instead of the default handling.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && MemberBankNewActivity.this.getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(MemberBankNewActivity.this
					.getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Empty; present only to satisfy the OnItemClickListener interface.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.newbankbtn:
			verifyIdCard = new VerifyIdCard();
			// All six inputs must be filled. The bank and certificate labels count as empty while
			// they still show their placeholder strings. For example, if the user never picks an
			// ID type, tv_certificate still shows certificatename_name_text and the
			// input_not_null_text toast appears.
			if (!"".equals(newbanknumberedit.getText().toString())
					&& !"".equals(newbankmemberedit.getText().toString())
					&& !getResources().getString(R.string.bank_text).equals(
							newbanknametext.getText().toString())
					&& !getResources()
							.getString(R.string.certificatename_name_text)
							.equals(tv_certificate.getText().toString())
					&& !"".equals(opennameidedit.getText().toString())
					&& !"".equals(newbranchbanknameedit.getText().toString())) {
				// 验证有效证件类型
				if (idType.getId() == 1 && (!verifyIdCard.verify(opennameidedit.getText().toString()))) {
					// Only ID type id 1 is checked with VerifyIdCard; any other type accepts any
					// non-empty number.
					ResultToast.show(
							mContext,
							getResources().getString(
									R.string.identity_num_wrong_text),
							-1, 0);
				} else {
					// Only the withdrawal flow asks for confirmation. The message is the prompt
					// text, then CarriedMoney formatted by subPointTwo, then the currency suffix.
					// Confirm runs newBank and cancel just dismisses; every other flow calls
					// newBank at once.
					if (fromactivity.equals("MineReturnActivity")) {
						builder = DialogHelper
								.showConfirmDialog(
										MemberBankNewActivity.this,
										getResources().getString(
												R.string.get_money_text),
										getResources()
												.getString(
														R.string.is_get_all_remianmoney_text)
												+ RegValidatorUtils
														.subPointTwo(
																CarriedMoney)
												+ getResources().getString(
														R.string.rmb_stufix),
										getResources().getString(
												R.string.confirm),
										getResources().getString(
												R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												newBank();
												dialog.dismiss();
											}
										},
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}, null, null, false, false, 0);
					} else
						newBank();
				}

			} else {
				ResultToast.show(mContext, getResources().getString(R.string.input_not_null_text), -1, 0);
			}
			break;
		case R.id.newbanknamelayout:
			// The chosen bank comes back in onActivityResult under BANK_SELECT; the ID-type pick
			// below returns under ID_SELECT.
			Intent intent = new Intent(mContext, BankListActivity.class);
			startActivityForResult(intent, BANK_SELECT);
			break;
		case R.id.certificatenamelayout:
			Intent intent2 = new Intent(mContext, IDTypeActivity.class);
			startActivityForResult(intent2, ID_SELECT);
			break;

		}
	}

	/**
	 * 新增会员银行卡账户
	 */
	public void newBank() {
		final String cardNumber = newbanknumberedit.getText().toString();
		final String ownerName = newbankmemberedit.getText().toString();
		final String identityNum = opennameidedit.getText().toString();
		final String branchbanknameString = newbranchbanknameedit.getText()
				.toString();
		
		// Repeats the emptiness checks for the fields it needs; if bank is null, the method
		// returns without any message.
		if (cardNumber != null && !"".equals(cardNumber) && bank != null
				&& !"".equals(bank) && ownerName != null
				&& !"".equals(ownerName)) {
			// When checked, the account is saved on the server and the MemberBank is built from
			// the reply. When unchecked, it is built locally with id -1 and an empty create time
			// and logo, and nothing is sent.
			if (savebankcheck.isChecked()) {
				// Shows the loading view; every branch of the response and error listeners below
				// calls hideBgView.
				showBgView();
				Map<String, String> params = new HashMap<String, String>();
				params.put("cardNo", cardNumber);
				params.put("identityNum", identityNum);
				// Bank, owner and branch names are URL-encoded as UTF-8, while the card and
				// identity numbers are sent as typed. UTF-8 is a charset every Java platform must
				// support, so the catch only prints the trace.
				try {
					params.put("bankName",
							URLEncoder.encode(bank.getBankName(), "UTF-8"));
					params.put("ownerName",
							URLEncoder.encode(ownerName, "UTF-8"));
					params.put("branchBankName",
							URLEncoder.encode(branchbanknameString, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The numeric ids are sent as decimal strings built by string concatenation.
				params.put("bankID", bank.getId() + "");
				params.put("idTypeID", idType.getId() + "");
				// TAG ties this request to the cancelRequest call in onStop.
				RequestHelper.post(this, "/bank/addBank", params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", "response -> " + response.toString());
								try {
									// A status of 0 means the account was added. Any other status
									// shows the server's "result" text and closes this screen when
									// the dialog is dismissed.
									final int status = response.getInt("status");
									if (status == 0) {
										JSONObject bankJsonObj = response.getJSONObject("bank");
										// Combines the user's inputs with the server-assigned
										// CreateTime, ID, BankLogo and IdTypeID from the "bank"
										// object, converted through the StringUtil helpers.
										MemberBank memberBank = new MemberBank();
										memberBank.setIdentityNum(identityNum);
										memberBank.setBankName(bank
												.getBankName());
										memberBank.setBranchBankName(branchbanknameString);
										memberBank.setCardNo(cardNumber);
										memberBank.setCreateTime(StringUtil
												.nullToString(bankJsonObj
														.get("CreateTime")));
										memberBank.setId(StringUtil
												.nullToNumber(bankJsonObj
														.get("ID")));
										memberBank.setLogo(StringUtil.nullToString
												(bankJsonObj.get("BankLogo")));
										memberBank.setMemberId(Constant.member
												.getMemberId());
										memberBank.setOwnerName(ownerName);
										memberBank.setIdTypeID(StringUtil
												.nullToString(bankJsonObj
														.get("IdTypeID")));
										// setPackage limits this broadcast to this app's own
										// package. It carries the new account under "memberbank"
										// inside a "bundle" extra.
										Intent intent = new Intent(
												"com.renlenia.cardson.new.bank");
										intent.setPackage(getPackageName());
										Bundle bundle = new Bundle();
										bundle.putSerializable("memberbank",
												memberBank);
										intent.putExtra("bundle", bundle);
										sendBroadcast(intent);

										hideBgView();
										// The transfer and claims flows start the next screen and
										// then pop this one. The withdrawal flow closes it after
										// its result dialog. The backmoney flow starts the next
										// screen and leaves this one open.
										if (fromactivity
												.equals("CardTransferActivity")) {
											gotoTransferConfirm(memberBank);
											ScreenManager.getScreenManager()
													.popActivity(
															MemberBankNewActivity.this);
											ResultToast.show(
													MemberBankNewActivity.this.
													mContext,
													getResources()
															.getString(
																	R.string.set_account_success_prompt),
													-1,
													1);
										} else if (fromactivity
												.equals("MemberCardDetailActivity")) {
											gotoClaimsConfirm(memberBank);
													ResultToast.show(
															MemberBankNewActivity.this.
															mContext,
															getResources()
																	.getString(
																			R.string.set_account_success_prompt),
															-1,
															1);
													ScreenManager.getScreenManager()
													.popActivity(
															MemberBankNewActivity.this);
											
										} else if (fromactivity
												.equals("MineReturnActivity")) {
											getMoneyBackResult(memberBank);
										} else if ("backmoney".equals(fromactivity)) {
											gotoBackMoney(memberBank);
										}
									} else {
										// A non-zero status ends the flow: the server message is
										// shown and dismissing it closes this screen.
										hideBgView();
										DialogHelper.showDialog(
												MemberBankNewActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null, null,
												new DialogInterface.OnDismissListener() {
						
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														ScreenManager
																.getScreenManager()
																.popActivity(
																		MemberBankNewActivity.this);
													}
						
												});
									}
								} catch (JSONException e) {
									// Reached when any key read above is missing or has the wrong
									// type, including "status", "bank" and "result"; the screen
									// closes after the error dialog.
									hideBgView();
									DialogHelper.showDialog(
											MemberBankNewActivity.this,
											getResources().getString(R.string.prompt),
											getResources().getString(R.string.json_error),
											getResources().getString(R.string.confirm),
											null, null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													ScreenManager.getScreenManager().popActivity(MemberBankNewActivity.this);
												}
											});
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Network or server failure: the loading view is hidden and the
								// screen closes once the error dialog is dismissed.
								hideBgView();
								DialogHelper.showDialog(
										MemberBankNewActivity.this,
										getResources().getString(R.string.prompt),
										getResources().getString(R.string.load_data_error_text),
										getResources().getString(R.string.confirm),
										null, null,
										new DialogInterface.OnDismissListener() {

											@Override
					public void onDismiss(DialogInterface dialog) {
						ScreenManager.getScreenManager().popActivity(
								MemberBankNewActivity.this);
					}
				
				});
								Log.e("TAG", error.getMessage(), error);
							}
						}, TAG, true);
			} else {
				// Unsaved path: the account exists only in memory and is passed straight to the
				// next step, with no broadcast.
				MemberBank memberBank = new MemberBank();
				memberBank.setBankName(bank.getBankName());
				// The ID type id is not set on this path.
				memberBank.setBranchBankName(branchbanknameString);
				memberBank.setCardNo(cardNumber);
				memberBank.setCreateTime("");
				memberBank.setId(-1);
				memberBank.setLogo("");
				memberBank.setMemberId(Constant.member.getMemberId());
				memberBank.setOwnerName(ownerName);
				memberBank.setIdentityNum(identityNum);
				// Unlike the saved path, the transfer and claims branches here do not pop this
				// screen.
				if ("CardTransferActivity".equals(fromactivity)) {
					gotoTransferConfirm(memberBank);
					ResultToast
							.show(MemberBankNewActivity.this.mContext,
									getResources().getString(
											R.string.set_account_success_prompt),
									-1,
									1);
				} else if ("MemberCardDetailActivity".equals(fromactivity)) {
					gotoClaimsConfirm(memberBank);
					ResultToast
					.show(MemberBankNewActivity.this.mContext,
							getResources().getString(
									R.string.set_account_success_prompt),
							-1,
							1);
					
				} else if ("MineReturnActivity".equals(fromactivity)) {
					getMoneyBackResult(memberBank);
				} else if ("backmoney".equals(fromactivity)) {
					gotoBackMoney(memberBank);
				}
			}
		}
	}
	
	/**
	 * Posts the account's bank name, holder name, branch name and card number to
	 * "/recommend/withdrawalEvent". On status 0 it shows popTips, or a default success text, and
	 * when that dialog is dismissed it broadcasts the get-money success action and closes the
	 * screen. A failure status, a JSON error or a network error each show a dialog and also close
	 * the screen on dismiss.
	 */
	private void getMoneyBackResult(final MemberBank memberBank) {
		showBgView();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("bankName",
					URLEncoder.encode(memberBank.getBankName(),
							"UTF-8"));
			params.put("bankCardOwnerName",
					URLEncoder.encode(memberBank.getOwnerName(),
							"UTF-8"));
			params.put("branchBankName", URLEncoder.encode(
					memberBank.getBranchBankName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The card number is sent unencoded, unlike the three name fields above.
		params.put("BankCardNo", memberBank.getCardNo());
		RequestHelper.post(mContext,
				"/recommend/withdrawalEvent", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("MemberBankListActivity", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {
								hideBgView();
								String msg = getResources().getString(
										R.string.operate_succeed_text);
								// A "popTips" value in the reply replaces the default success
								// message.
								if (response.has("popTips")) {
									msg = StringUtil.nullToString(response
											.getString("popTips"));
								}
								DialogHelper.showDialog(
										MemberBankNewActivity.this,
										getResources().getString(
												R.string.prompt),
										msg,
										getResources().getString(
												R.string.confirm),
										null,
										null,
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface paramDialogInterface) {
												// Sent only after the user dismisses the dialog, so
												// receivers act once the message has been read; the
												// bundle carries cardstatus 2.
												Intent intent = new Intent(
														"com.renlenia.cardson.card.getmoney.success");
												Bundle bundle = new Bundle();
												bundle.putInt("cardstatus",
														2);
												intent.putExtra("bundle",bundle);

												sendBroadcast(intent);
												ScreenManager
														.getScreenManager()
														.popActivity(
																MemberBankNewActivity.this);
											}
										});
							} else {
								hideBgView();
								DialogHelper
										.showDialog(
												MemberBankNewActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources()
														.getString(
																R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {
						
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														ScreenManager
																.getScreenManager()
																.popActivity(
																		MemberBankNewActivity.this);
													}
						
												});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(
									MemberBankNewActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources().getString(
											R.string.confirm),
									null,
									null,
									new DialogInterface.OnDismissListener() {
						
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											ScreenManager
													.getScreenManager()
													.popActivity(
															MemberBankNewActivity.this);
										}
						
									});
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						Log.e("TAG", error.getMessage(), error);
						DialogHelper
								.showDialog(
										MemberBankNewActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources().getString(
												R.string.action_error),
										getResources()
												.getString(R.string.confirm),
										null, null,
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												ScreenManager
														.getScreenManager()
														.popActivity(
																MemberBankNewActivity.this);
											}

										});
					}

				}, TAG, true);
	}

	/**
	 * 进入卡认领流程
	 * 
	 * @param memberBank
	 */
	private void gotoClaimsConfirm(MemberBank memberBank) {
		// memberCard is filled in onCreate only for the transfer, card-detail and backmoney flows;
		// in any other flow this returns without starting anything.
		if (memberCard != null && memberBank != null) {
			Intent intent = new Intent(mContext,
					CardClaimsConfigureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", memberCard);
			bundle.putSerializable("memberbank", memberBank);
			// Each forwarding method marks its bundle with "from" set to "bank" and passes the
			// card and the account under "card" and "memberbank".
			bundle.putString("from", "bank");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}
	
	

	/**
	 * 转到提取账面界面
	 * @param memberBank
	 */
	private void gotoBackMoney(MemberBank memberBank) {
		// Forwards the fee flag and amounts read in onCreate, and sets isDisplayBank to true.
		if (memberCard != null && memberBank != null) {
			Intent intent = new Intent(mContext,
					CardBackMoneyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", memberCard);
			bundle.putSerializable("memberbank", memberBank);
			bundle.putString("from", "bank");
			bundle.putDouble("factorage",factorage);
			bundle.putDouble("backMoney",backMoney);
			bundle.putBoolean("isDisplayBank", true);
			bundle.putInt("isFactorage",isFactorage);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * 进入确认转移信息流程
	 * 
	 * @param memberBank
	 */
	private void gotoTransferConfirm(MemberBank memberBank) {
		// Returns every card-transfer extra read in onCreate under its original key, along with
		// the chosen account.
		if (memberCard != null && memberBank != null) {
			Intent intent = new Intent(mContext,
					CardConfirmTransferActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", memberCard);
			bundle.putSerializable("memberbank", memberBank);
			bundle.putString("from", "bank");
			bundle.putString("memberCardNum", memberCardNum);
			bundle.putString("shopname", shopname);
			bundle.putString("messageEditText", messageEditText);
			bundle.putString("saleAmountEditText", saleAmountEditText);
			bundle.putString("isShowMemberMobile", isShowMemberMobile);
			bundle.putString("buyerPhone", buyerPhone);
			bundle.putInt("isBind", isBind);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

}
