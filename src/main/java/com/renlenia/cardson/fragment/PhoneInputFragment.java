/*
 * First step of phone registration: the user types a mobile number, and the get-code button stays
 * unclickable until the field holds exactly eleven characters. A click checks the number with
 * RegValidatorUtils.isMobile and, if it passes, asks /member/checkMobile whether the number is
 * free, saving any GLOBAL_API_UUID in the reply into the static Constant.cookieUUID. A free number
 * is passed to the host's OnRegisterInterface to open the code-input step. The button is locked
 * while a check is under way and unlocked again on every outcome.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnRegisterInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInputFragment extends BaseFragment implements
		OnClickListener, OnTouchListener {

	private EditText phoneEdit;
	private View getcheckcodebtn;
	private View rootview;
	private TitleView title;
	/**
	 * Host activity, cast in onAttach; it receives the accepted number and back-button presses.
	 */
	private OnRegisterInterface callback;
	private int keyBoardHeight;
	private int[] senttextinitlocation;

	private static final int EDITTEXT_MAX_NUMBER_COUNT = 11; // 手机号码最多允许11个数字

	// 设置true，菜单层之下不接受事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.getcheckcodebtn:
			try {
				// Locked first so a second tap cannot start another check; every branch below,
				// including the dialogs' dismiss handlers, makes it clickable again.
				getcheckcodebtn.setClickable(false);
				KeyBoardUtil.cancelKeyBoard(phoneEdit);
				final String phone = phoneEdit.getText().toString();
				// 判断手机号码是否合法
				if (!RegValidatorUtils.isMobile(phone)) {
					// A number that fails isMobile never reaches the server; dismissing the dialog
					// unlocks the button and reopens the keyboard.
					DialogHelper
							.showDialog(
									getActivity(),
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.phone_input_style_error),
									getResources().getString(R.string.confirm),
									null, null, new OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
											getcheckcodebtn.setClickable(true);
											KeyBoardUtil
													.openKeyBoard(phoneEdit);
										}

									});
				} else {
					setBgText(getResources().getString(
							R.string.phone_check_useable));
					showBgViewNotCheckNetwork();
					// 判断手机号码是否已经被注册
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", phone);
					// The request carries only mobile and is tagged phoneinput.
					RequestHelper.get(getActivity(),
							"/member/checkMobile", params,
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject responseObj) {
									hideBgView();
									Log.d("TAG", responseObj.toString());
									// 从返回结果中取出全局Cookie
									try {
										if (responseObj
												.has("GLOBAL_API_UUID")) {
											// Saved before status is read, so the value is kept
											// even when the number turns out to be taken or status
											// is missing.
											Constant.cookieUUID = responseObj
													.getString("GLOBAL_API_UUID");
										}
										int result = responseObj
												.getInt("status");
										// status为0，手机号码未被注册
										if (result == 0) {
											getcheckcodebtn.setClickable(true);
											callback.startCheckCodeInputFragment(phone);
										} else {
											// Any other status shows the fixed already-registered
											// message rather than the server's text.
											DialogHelper
													.showDialog(
															getActivity(),
															getResources()
																	.getString(
																			R.string.prompt),
															getResources()
																	.getString(
																			R.string.phone_has_registered_text),
															getResources()
																	.getString(
																			R.string.confirm),
															null,
															null,
															new OnDismissListener() {

																@Override
																public void onDismiss(
																		DialogInterface arg0) {
																	getcheckcodebtn
																			.setClickable(true);
																	KeyBoardUtil
																			.openKeyBoard(phoneEdit);
																}

															});
										}

									} catch (JSONException e) {
										// A reply missing status still unlocks the button and
										// reopens the keyboard, then reports offline or check
										// failure depending on network state.
										getcheckcodebtn.setClickable(true);
										KeyBoardUtil.openKeyBoard(phoneEdit);
										if (!TANetworkStateReceiver
												.isNetworkAvailable(getActivity())) {
											ResultToast
													.show(getActivity(),
															getActivity()
																	.getResources()
																	.getString(
																			R.string.prompt_net_unused),
															-1,
															Toast.LENGTH_SHORT);
										} else {
											ResultToast
													.show(getActivity(),
															getActivity()
																	.getResources()
																	.getString(
																			R.string.prompt_phone_check_failure),
															-1,
															Toast.LENGTH_SHORT);
										}
										Log.d("PhoneInputFragment",
												"register error.");
									}

								}

							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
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
																		R.string.prompt_phone_check_failure),
														-1, Toast.LENGTH_SHORT);
									}
									getcheckcodebtn.setClickable(true);
									// The error path must hide the loading view itself, since
									// onResponse, which hides it on success, does not run.
									hideBgView();
									Log.e("TAG", error.getMessage(), error);
								}

							}, "phoneinput", false);
				}
			} catch (Exception e) {
				// Reached when an exception escapes while the check is being set up; the message
				// choice mirrors the listeners.
				if (!TANetworkStateReceiver.isNetworkAvailable(getActivity())) {
					ResultToast.show(getActivity(), getActivity()
							.getResources().getString(R.string.prompt_net_unused), -1,
							Toast.LENGTH_SHORT);
				} else {
					ResultToast.show(getActivity(), getActivity()
							.getResources().getString(R.string.prompt_phone_check_failure), -1,
							Toast.LENGTH_SHORT);
				}
				getcheckcodebtn.setClickable(true);
				hideBgView();
			}

			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("LeftFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.phone_input, container, false);
		view.setOnTouchListener(this);
		initBgView(view, R.drawable.normal_loading);
		title = (TitleView) view.findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.user_register_title));
		title.showBack();
		title.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callback.goBack();
			}

		});
		getcheckcodebtn = view.findViewById(R.id.getcheckcodebtn);
		getcheckcodebtn.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable again; the text watcher
		// below unlocks it once eleven characters are entered.
		getcheckcodebtn.setClickable(false);
		phoneEdit = (EditText) view.findViewById(R.id.phoneedit);
		// Only the length gates the button; the format itself is checked by isMobile on click.
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.setCursorVisible(true);
				phoneEdit.requestFocus();

				// requestFocus runs first, then the keyboard is requested 300 ms later on the
				// Timer's own thread; each tap creates a new Timer.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					public void run() {
						InputMethodManager inputManager = (InputMethodManager) phoneEdit
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(phoneEdit, 0);
					}

				}, 300);
			}
		});
		phoneEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 点击的是发送键
				return actionId == EditorInfo.IME_ACTION_SEND;
			}
		});
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Re-evaluated on every edit, so deleting a digit from a full number locks the
				// button again.
				isCanClick(arg0.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		KeyBoardUtil.openKeyBoard(phoneEdit);
		return view;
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
	 * 是否可以点击
	 * 
	 * @param input
	 */
	private void isCanClick(String input) {
		// Only the length is tested: 11 characters enable the button and any other length disables
		// it, whatever the characters are.
		if (input.length() == EDITTEXT_MAX_NUMBER_COUNT) {
			enableClick();
		} else {
			disableClick();
		}
	}

	/**
	 * 设置为可点击的
	 */
	private void enableClick() {
		// Clickability and background change together so the button's look matches whether a tap
		// will register.
		getcheckcodebtn.setClickable(true);
		getcheckcodebtn
				.setBackgroundResource(R.drawable.register_get_code_click);
	}

	/**
	 * 设置为不可点击的
	 */
	private void disableClick() {
		getcheckcodebtn.setClickable(false);
		getcheckcodebtn
				.setBackgroundResource(R.drawable.register_get_code_uclick);
	}
}
