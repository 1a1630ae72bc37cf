/*
 * Drives the verification-code step of phone registration. On creating its view it asks the server
 * to text a code to the number given through setPhone, then lets the user submit the six-character
 * code or ask for a new one. A successful send starts a Chronometer countdown that keeps the
 * resend button locked and relabelled until timeLeftInS reaches zero. A verified code is handed,
 * with the phone, to the host activity's OnRegisterInterface, which onAttach requires. Both server
 * calls carry the tag that onStop passes to RequestHelper.cancelRequest.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenia.cardson.CardsOnProtocolActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnRegisterInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeInputFragment extends BaseFragment implements
		OnClickListener, OnTouchListener {

	private Button regetcheckcode;
	private Button submitcheckcode;
	private EditText checkcodeedit;
	private TextView sendshormessageprompt;
	/**
	 * Host activity, cast in onAttach; it receives the verified phone and code, and back-button
	 * presses from the title bar.
	 */
	private OnRegisterInterface callback;
	private View provisionview;
	private TitleView title;
	private Chronometer timer;
	/**
	 * Seconds left in the current resend countdown, shared by initTimer, the tick listener and the
	 * label built in disableClick.
	 */
	private long timeLeftInS = 0L;
	/**
	 * Countdown length in seconds, restarted after each successful code send.
	 */
	private static final int TOTAL_TIME = 60;
	private String phone;
	private String registerCode;
	/**
	 * Exact length the code must have before the verify request is sent; shorter and longer input
	 * are both rejected with a dialog.
	 */
	private static final int CHECK_CODE_LENGTH = 6;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch that reaches the root view, so taps on empty areas
		// do not fall through to views beneath this fragment.
		return true;
	}

	/**
	 * Must be called before the view is created, because onCreateView builds the prompt from phone
	 * and immediately sends the code request with it.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		// 重新发送验证码
		case R.id.regetcheckcode:
			// Resends through the same request; once a send succeeds, initTimer keeps this button
			// unclickable until the countdown ends.
			getRegisterCode(getActivity(), phone);
			break;

		// 提交验证码
		case R.id.submitcheckcode:
			try {
				final String registerCode = checkcodeedit.getText().toString();
				// 验证码不能为空
				if (registerCode == null || "".equals(registerCode)) {
					// Closing either validation dialog reopens the keyboard on the code field so
					// the user can retype.
					DialogHelper.showDialog(getActivity(), getResources()
							.getString(R.string.prompt), getResources()
							.getString(R.string.phone_register_check_code_null),
							getResources().getString(R.string.confirm), null,
							null, new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									KeyBoardUtil.openKeyBoard(checkcodeedit);
								}

							});
				} else if (registerCode.length() != CHECK_CODE_LENGTH) {
					// Input of five or seven characters, for example, lands here and never reaches
					// the server.
					DialogHelper.showDialog(getActivity(), getResources()
							.getString(R.string.prompt), getResources()
							.getString(R.string.phone_register_check_code_length_less),
							getResources().getString(R.string.confirm), null,
							null, new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									KeyBoardUtil.openKeyBoard(checkcodeedit);
								}

							});
				} else {
					setBgText(getResources().getString(
							R.string.code_check_text));
					showBgViewNotCheckNetwork();

					// 验证验证码是否有效
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", phone);
					params.put("checkCode", registerCode);
					// The GET carries mobile and checkCode, and the outcome is read from the
					// numeric status field of the JSON reply.
					RequestHelper.get(
							getActivity(),
							"/member/checkRegisterCode",
							params,
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject responseObj) {
									hideBgView();
									Log.d("TAG", responseObj.toString());
									try {
										int status = responseObj
												.getInt("status");
										// Status 0 means the code was accepted: this fragment
										// closes and the host moves on to setting the login
										// password with the same phone and code.
										if (status == 0) {
											dismiss();
											callback.startSetLoginPasswordFragment(
													phone, registerCode);
										} else {
											// Any other status shows the server's own result text.
											DialogHelper.showDialog(
													getActivity(),
													getResources().getString(
															R.string.prompt),
													responseObj
															.getString("result"),
													getResources()
															.getString(
																	R.string.confirm),
													null,
													null,
													new OnDismissListener() {

														@Override
														public void onDismiss(
																DialogInterface arg0) {
															KeyBoardUtil
																	.openKeyBoard(checkcodeedit);
														}

													});
										}
									} catch (JSONException e) {
										// A reply without a readable status is reported as a
										// network problem when offline, otherwise as a failed
										// check.
										if (!TANetworkStateReceiver
												.isNetworkAvailable(getActivity())) {
											ResultToast.show(
													getActivity(),
													getActivity()
															.getResources()
															.getString(
																	R.string.prompt_net_unused),
													-1, Toast.LENGTH_SHORT);
										} else {
											ResultToast
													.show(getActivity(),
															getActivity()
																	.getResources()
																	.getString(
																			R.string.prompt_check_code_failure),
															-1,
															Toast.LENGTH_SHORT);
										}
									}
								}

							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									hideBgView();
									if (!TANetworkStateReceiver
											.isNetworkAvailable(getActivity())) {
										ResultToast
												.show(getActivity(),
														getActivity()
																.getResources()
																.getString(
																		R.string.prompt_net_unused),
														-1, Toast.LENGTH_SHORT);
									} else {
										ResultToast
												.show(getActivity(),
														getActivity()
																.getResources()
																.getString(
																		R.string.prompt_check_code_failure),
														-1, Toast.LENGTH_SHORT);
									}
									Log.e("TAG", error.getMessage(), error);
								}

							}, "registercheckcode", false);
				}
			} catch (Exception e) {
				// Any exception while building or sending the request hides the loading view and
				// picks between the same two messages as the listeners.
				Log.e("CheckCodeInputFragment", "checkRegisterCode error");
				hideBgView();
				if (!TANetworkStateReceiver.isNetworkAvailable(getActivity())) {
					ResultToast.show(getActivity(), getActivity()
							.getResources().getString(R.string.prompt_net_unused), -1,
							Toast.LENGTH_SHORT);
				} else {
					ResultToast.show(getActivity(), getActivity()
							.getResources().getString(R.string.prompt_check_code_failure), -1,
							Toast.LENGTH_SHORT);
				}
			}

			break;

		case R.id.provisionview:
			// Tapping the terms area opens the protocol activity.
			Intent i = new Intent(getActivity(), CardsOnProtocolActivity.class);
			startActivity(i);
			break;

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// 关闭界面后，网络请求就不要继续请求了
		try {
			// Both the send and verify requests use this tag, so either one in flight is covered;
			// the catch absorbs the failure when getActivity() no longer returns the activity.
			RequestHelper.cancelRequest(getActivity().getApplicationContext(),
					"registercheckcode");
		} catch (Exception e) {
			Log.e("CheckCodeInputFragment", "activity has destroyed");
		}
	}

	/**
	 * 获取注册验证码
	 * 
	 * @param mContext
	 * @param phone
	 */
	private void getRegisterCode(Context mContext, String phone) {
		// Shows the loading view with the sending text, then GETs /member/getRegisterCode with the
		// mobile number. Status 0 starts a full TOTAL_TIME countdown, any other status toasts the
		// server's result text, and an unreadable reply or a network error toasts the send-failure
		// text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		setBgText(getActivity().getResources().getString(R.string.send_msg_text));
		showBgView();
		RequestHelper.get(mContext, "/member/getRegisterCode", params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject responseObj) {
						hideBgView();
						Log.d("TAG", responseObj.toString());
						// 判断status的返回值
						try {
							int status = responseObj.getInt("status");
							if (status == 0) {
								initTimer(TOTAL_TIME);
							} else {
								ResultToast.show(getActivity(),
										responseObj.getString("result"), -1,
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							ResultToast
									.show(getActivity(),
											getActivity()
													.getResources()
													.getString(R.string.send_code_failure),
											-1, Toast.LENGTH_SHORT);
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						ResultToast.show(
								getActivity(),
								getActivity().getResources().getString(
										R.string.send_code_failure), -1,
								Toast.LENGTH_SHORT);
						Log.e("TAG", error.getMessage(), error);
					}

				}, "registercheckcode", false);
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard before the views are torn down, since onCreateView and the dialogs
		// open it on the code field.
		KeyBoardUtil.cancelKeyBoard(checkcodeedit);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.check_code_input, container,
				false);
		view.setOnTouchListener(this);
		initBgView(view, R.drawable.normal_loading);
		// 提交
		submitcheckcode = (Button) view.findViewById(R.id.submitcheckcode);
		submitcheckcode.setText(R.string.user_register_submit_checkcode);
		submitcheckcode.setOnClickListener(this);
		// 提示信息
		sendshormessageprompt = (TextView) view
				.findViewById(R.id.sendshormessageprompt);
		// Prompt is prefix, the phone as returned by RegValidatorUtils.subPhone, and suffix, so
		// phone must already be set.
		sendshormessageprompt.setText(getResources().getString(
				R.string.register_code_prefix)
				+ RegValidatorUtils.subPhone(phone)
				+ getResources().getString(R.string.register_code_suffix));
		// 再获取验证码
		regetcheckcode = (Button) view.findViewById(R.id.regetcheckcode);
		regetcheckcode.setOnClickListener(this);
		// 验证码输入框
		checkcodeedit = (EditText) view.findViewById(R.id.checkcodeedit);
		checkcodeedit.requestFocus();
		// 协议
		provisionview = view.findViewById(R.id.provisionview);
		provisionview.setOnClickListener(this);
		// 标题
		title = (TitleView) view.findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.user_register_title));
		title.showBack();
		title.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callback.goBack();
			}

		});
		// 计时器
		timer = (Chronometer) view.findViewById(R.id.chronometer);
		// The first code is requested as soon as the view exists, so the user needs no click for
		// the initial send.
		getRegisterCode(getActivity(), phone);
		// 弹出键盘
		KeyBoardUtil.openKeyBoard(checkcodeedit);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement OnRegisterInterface makes attaching fail
			// with a ClassCastException.
			callback = (OnRegisterInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
		
	}

	/**
	 * 初始化计时器
	 */
	private void initTimer(long totalTime) {
		// Worked example with totalTime 60: the label first shows 60; each tick, about once a
		// second, lowers the count by one and rewrites the label, so after 60 ticks it shows 0,
		// and the next tick finds 0, stops the chronometer and unlocks the button.
		timeLeftInS = totalTime;
		// 置为不可点击状态
		disableClick(true);
		// The listener is replaced on every call, so a resend restarts one countdown from the full
		// count rather than stacking a second one.
		timer.setOnChronometerTickListener(new OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (timeLeftInS <= 0) {
					timer.stop();
					// 进入可点击状态
					enableClick();
				} else {
					timeLeftInS--;
					// 更新倒计时显示
					disableClick(false);
				}

			}
		});

		timer.start();
	}

	/**
	 * 按钮不可点击状态
	 */
	private void disableClick(boolean isRun) {
		// isRun true switches the button into its locked look, which happens once when a countdown
		// starts; each tick passes false so only the label is rewritten with the current
		// timeLeftInS.
		if (isRun) {
			regetcheckcode.setClickable(false);
			regetcheckcode.setTextSize(10);
			regetcheckcode
					.setBackgroundResource(R.drawable.reget_check_code_unclick);
		}
		regetcheckcode
				.setText("("
						+ getResources().getString(
								R.string.register_code_chromoter)
						+ timeLeftInS
						+ getResources().getString(R.string.register_code_second)
						+ ")"
						+ getResources().getString(
								R.string.user_register_reget_checkcode));
	}

	/**
	 * 按钮变成可点击状态
	 */
	private void enableClick() {
		// Restores the clickability, background, text size and plain label that disableClick
		// replaced.
		regetcheckcode.setClickable(true);
		regetcheckcode
				.setBackgroundResource(R.drawable.reget_check_code_click);
		regetcheckcode.setTextSize(13);
		regetcheckcode.setText(getResources().getString(
				R.string.user_register_reget_checkcode));
	}
}
