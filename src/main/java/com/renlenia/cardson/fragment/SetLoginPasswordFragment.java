/*
 * Collects and confirms a new login password, then posts it with the phone number, check code,
 * device details and location to "/member/register". Two watchers on the first field filter typed
 * characters and enable the register button only once that field has at least 7 characters; the
 * repeat field gets a looser filter. A register click runs the checks in order (both fields
 * non-empty, both at least 7 characters, both equal) before any request is sent. On a status of 0
 * the member is saved, push registration starts and the host activity is told to open the main
 * page one second later; every failure path re-enables the button.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.interfaces.OnRegisterInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.tencent.android.tpush.service.XGPushService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLoginPasswordFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * The button is enabled when the first field's length is above this value, so 7 or more
	 * characters, which matches the "< 7" check done on click.
	 */
	private static final int EDITTEXT_MAX_NUMBER_COUNT = 6;
	/**
	 * Set in onAttach from the host activity; used for back navigation and for moving to the main
	 * page after success.
	 */
	private OnRegisterInterface callback;
	private TitleView title;
	private EditText userpwdedit, userrepeatpwd;
	private View userregister;
	/**
	 * Both are set from outside through the setters and must be set before a register click, since
	 * they go into the request as "mobile" and "checkCode".
	 */
	private String phone, checkCode;
	private Handler handler = new Handler();

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch that reaches the root view, so it is not passed on
		// to views behind this fragment.
		return true;
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.userregister:
			// Disabled at once to block repeat clicks; each path below that does not reach success
			// turns it back on, through a dialog's dismiss listener or a failure handler.
			userregister.setClickable(false);
			String pwd = userpwdedit.getText().toString();
			String repeatPwd = userrepeatpwd.getText().toString();
			if (pwd == null || "".equals(pwd) || repeatPwd == null
					|| "".equals(repeatPwd)) {
				DialogHelper.showDialog(
						getActivity(),
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.pwd_input_null),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								userregister.setClickable(true);
								KeyBoardUtil.openKeyBoard(userpwdedit);
							}
						});
			} else if (pwd.length() < 7 || repeatPwd.length() < 7) {
				DialogHelper.showDialog(
						getActivity(),
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.pwd_input_style_error),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								userregister.setClickable(true);
							}
						});	
			}else if (!pwd.equals(repeatPwd)) {
				DialogHelper.showDialog(
						getActivity(),
						getResources().getString(R.string.prompt),
						getResources().getString(
								R.string.pwd_input_login_error),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								userregister.setClickable(true);
								KeyBoardUtil.openKeyBoard(userpwdedit);
							}
						});
			} else {
				// The loading overlay stays up until the response or error handler calls
				// hideBgView.
				setBgText(getResources().getString(R.string.register_text));
				showBgViewNotCheckNetwork();
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("checkCode", checkCode);
				map.put("passwd", pwd);
				// The numeric values are sent as strings; latitude and longitude come from
				// LocationTool's current values, turned to text by concatenation.
				map.put("deviceType", 2 + "");
				map.put("OSType", "Android");
				map.put("OSVersion", Constant.device.OSVersion);
				map.put("deviceInfo", Constant.device.deviceInfo);
				map.put("deviceID", Constant.device.deviceID);
				map.put("longitude",
						LocationTool.getInstance(getActivity()).getLongitude()
								+ "");
				map.put("latitude",
						LocationTool.getInstance(getActivity()).getLatitude()
								+ "");
				map.put("marketType", Constant.device.marketType + "");
				map.put("versionNum",
						SystemConfig.getVersionInfo(getActivity())[1]);
				RequestHelper.post(getActivity(), "/member/register", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", "response received");
								try {
									int status = response.getInt("status");
									// A status of 0 means success. Any other status shows the
									// server's "result" text in a dialog, and dismissing it
									// removes the overlay and re-enables the button.
									if (status == 0) {
										// The server-issued UUID is stored in Constant.cookieUUID.
										Constant.cookieUUID = response
												.getString("GLOBAL_API_UUID");
										// The button stays disabled through the one-second delay
										// below, so a second registration cannot start before
										// navigation.
										userregister.setClickable(false);
										hideBgView();
										Constant.member.setNewRegister(true);
										DBTool.getInstance()
												.saveOrUpdateMember(
														response,
														getActivity());
										PushMessageProxy.getInstance()
												.registerXG(getActivity());
										PushMessageProxy.getInstance()
												.registerTag(getActivity(),
														"cardson.register.member");
										Intent service = new Intent(
												getActivity(),
												XGPushService.class);
										getActivity().startService(service);
										ResultToast
												.show(getActivity(),
														getResources()
																.getString(
																		R.string.user_register_success),
														-1, 0);
										// After 1000 ms the success toast is cancelled and the
										// host activity opens the main page through the callback.
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												ResultToast.cancelToast();
												callback.startMainPage();
											}
										}, 1000);
									} else {
										DialogHelper
												.showDialog(
														getActivity(),
														getResources()
																.getString(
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
																hideBgView();
																userregister
																		.setClickable(true);
																KeyBoardUtil
																		.openKeyBoard(userpwdedit);
															}
														});
									}
								} catch (JSONException e) {
									userregister.setClickable(true);
									hideBgView();
									if (!TANetworkStateReceiver
											.isNetworkAvailable(getActivity())) {
										ResultToast
												.show(getActivity(),
														getActivity()
																.getResources()
																.getString(
																		R.string.prompt_net_unused),
														-1, 0);
									} else {
										ResultToast
												.show(getActivity(),
														getActivity()
																.getResources()
																.getString(
																		R.string.prompt_register_failure),
														-1, 0);
									}
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								userregister.setClickable(true);
								hideBgView();
								if (!TANetworkStateReceiver
										.isNetworkAvailable(getActivity())) {
									ResultToast.show(getActivity(),
											getActivity().getResources()
													.getString(
															R.string.prompt_net_unused),
											-1, 0);
								} else {
									ResultToast.show(getActivity(),
											getActivity().getResources()
													.getString(
															R.string.prompt_register_failure),
											-1, 0);
								}
								Log.e("TAG", error.getMessage(), error);
							}
						}, "setloginpassword", false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement OnRegisterInterface, a ClassCastException is
			// thrown here, so callback is non-null for the back button and the success path.
			callback = (OnRegisterInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.set_login_password, container,
				false);
		view.setOnTouchListener(this);
		// Sets up the loading background on this view; the register request later shows and hides
		// it.
		initBgView(view, R.drawable.normal_loading);
		userregister = view.findViewById(R.id.userregister);
		userregister.setOnClickListener(this);
		// Starts disabled because the password field is empty; the length watcher added further
		// down turns it on.
		userregister.setClickable(false);
		userpwdedit = (EditText) view.findViewById(R.id.userpwdedit);
		userpwdedit.requestFocus();
		userpwdedit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		userpwdedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The last character that is neither a digit nor a letter is checked. Deleting it
				// fires this watcher again with the shortened text.
				if (s.length() > 0) {
					// Walks back from the end past digits and letters. It stops at the first other
					// character, or at index 0. For "ab#cd" it moves 4, 3, 2 and stops on '#',
					// which is then removed to leave "abcd".
					int pos = s.length() - 1;
					while (pos > 0 && (RegValidatorUtils.IsNumber(String.valueOf(s.charAt(pos)))
							|| RegValidatorUtils.IsLetter(String.valueOf(s.charAt(pos))))) {
						pos--;
					}
					// When the scan reaches index 0, that first character is tested even if it is
					// a letter or digit, and it is kept if it passes.
					char c = s.charAt(pos);
					boolean iscorrect = true;
					if (RegValidatorUtils.IsChinese(String.valueOf(c))) {
						iscorrect = false;
					}
					if (iscorrect) {
						if (!RegValidatorUtils.IsNumber(String.valueOf(c))
								&& !RegValidatorUtils.IsLetter(String
										.valueOf(c))) {
							iscorrect = false;
						}
					}
					if (!iscorrect) {
						s.delete(pos, pos + 1);
						Toast.makeText(getActivity(), "只能输入字符、数字",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		userrepeatpwd = (EditText) view.findViewById(R.id.userrepeatpwd);
		userrepeatpwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		userrepeatpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This field only checks the last typed character, and only rejects it when
				// IsChinese matches it. Other symbols are kept here, and the click handler's
				// equality check compares the two fields.
				if (s.length() > 0) {
					int pos = s.length() - 1;
					char c = s.charAt(pos);
					boolean iscorrect = true;
					if (RegValidatorUtils.IsChinese(String.valueOf(c))) {
						iscorrect = false;
					}
					if (!iscorrect) {
						s.delete(pos, pos + 1);
						Toast.makeText(getActivity(), "只能输入字符、数字",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		title = (TitleView) view.findViewById(R.id.title);
		title.setTitle(getResources().getString(
				R.string.user_register_pwd_title));
		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				callback.goBack();
			}
		});
		// A second watcher on the first field; only that field's length decides whether the button
		// is enabled. A deletion by the filter watcher triggers onTextChanged again, so the state
		// follows the filtered text.
		userpwdedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanClick(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Focus was requested on this field above, so the keyboard opens ready for the first
		// password.
		KeyBoardUtil.openKeyBoard(userpwdedit);
		return view;
	}

	/**
	 * Compares length against EDITTEXT_MAX_NUMBER_COUNT: 6 characters disables the button, 7
	 * enables it.
	 */
	private void isCanClick(String input) {
		if (input.length() > EDITTEXT_MAX_NUMBER_COUNT) {
			enableClick();
		} else {
			disableClick();
		}
	}

	/**
	 * The button's background changes together with its clickable state, so its look shows whether
	 * it can be pressed.
	 */
	private void enableClick() {
		userregister.setClickable(true);
		userregister.setBackgroundResource(R.drawable.app_long_btn_bg);
	}

	private void disableClick() {
		userregister.setClickable(false);
		userregister.setBackgroundResource(R.drawable.btn_submit_unclick);
	}
}
