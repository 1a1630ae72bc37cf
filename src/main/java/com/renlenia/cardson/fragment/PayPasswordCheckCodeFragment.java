/*
 * Collects the SMS verification code needed to set, change or recover a payment password, then
 * submits it together with the passwords. The host activity must implement OnPayPasswordInterface,
 * which shows and hides loading, receives the result and opens the other recovery method. The
 * caller must set phone and action before the view is created, because onCreateView uses both and
 * immediately requests a code. A successful code request starts a 60-second countdown that locks
 * the resend button. The submit button checks the code length and then posts it; on success the
 * returned UUID is cached and the values are handed back to the callback.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 支付密码短信验证码
 */
public class PayPasswordCheckCodeFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {


    /**
     * Mobile number shown in masked form in the prompt and sent as "mobile" in the voice code
     * request; it must be set before onCreateView runs.
     */
    private String phone;
	private Button regetcheckcode;
	private OnPayPasswordInterface callback;
	private Button submitcheckcode;
	/**
	 * Countdown length in seconds for the resend button; the chronometer fires its tick listener
	 * about once per second.
	 */
	private static final int TOTAL_TIME = 60;
	/**
	 * Type codes sent with the voice code request; SMS requests and submission send the same
	 * numbers 4, 5 and 6 as literals.
	 */
	private static final String PHONE_CODE_TYPE_PAY_PASSWORD_SET = "4";
	private static final String PHONE_CODE_TYPE_PAY_PASSWORD_EDIT = "5";
	private static final String PHONE_CODE_TYPE_PAY_PASSWORD_FIND = "6";
	/**
	 * Required code length; any other length is rejected before submission, so "12345" (5
	 * characters) never reaches the server.
	 */
	private static final int CHECK_CODE_LENGTH = 6;
	private TextView sendshormessageprompt;
	private String payPassword;
	/**
	 * Copy of the code last passed to submitPayPassword, handed to the callback when submission
	 * succeeds.
	 */
	private String registerCode;
	private EditText checkcodeedit;
	/**
	 * Seconds left on the resend countdown; set by initTimer and decremented by the tick listener.
	 */
	private long timeLeftInS = 0;
	private Chronometer timer;
	private TitleView title;
	/**
	 * One of "setpaypwd", "editpaypwd" or "findeditpaypwd"; it selects the request type and the
	 * title, and a null value makes every equals check throw.
	 */
	private String action;
	private String oldPayPwd;
	private View voicecodebtnlayout;
	private View voicecodeshowlayout;
	private View othermethodtext;

	public String getAction() {
	    return action;
	}

	public void setAction(String action) {
	    this.action = action;
	}

	public String getOldPayPwd() {
		return oldPayPwd;
	}

	public void setOldPayPwd(String oldPayPwd) {
		this.oldPayPwd = oldPayPwd;
	}

	public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returning true consumes every touch on the root view, so touches do not reach views behind
	 * this fragment.
	 */
	@Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return true;
    }

    @Override
    public void onClickEffective(View v) {
		// Dispatches by view id: resend SMS, request voice code, submit, or switch to the other
		// recovery method.
		switch (v.getId()) {
		case R.id.regetcheckcode:
			getPayPwdCode();
			break;
		case R.id.voicecodebtnlayout: {
			getVoiceCode();
			break;
		}
		case R.id.submitcheckcode: {
			try {
				String code = checkcodeedit.getText().toString();
				// Empty input shows an error dialog, and the keyboard is reopened on the input
				// when the dialog closes.
				if (code == null || "".equals(code)) {
					DialogHelper
							.showDialog(
									getActivity(),
									getResources().getString(R.string.prompt),
									getResources()
											.getString(
													R.string.pay_pwd_check_code_input_error),
									getResources().getString(
											R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											KeyBoardUtil
													.openKeyBoard(checkcodeedit);
										}
									});
				} else {
					// Input of the wrong length gets the same error and keyboard handling as empty
					// input.
					if (code.length() != CHECK_CODE_LENGTH) {
						DialogHelper
								.showDialog(
										getActivity(),
										getResources().getString(
												R.string.prompt),
										getResources()
												.getString(
														R.string.pay_pwd_check_code_input_error),
										getResources().getString(
												R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {
												KeyBoardUtil
														.openKeyBoard(checkcodeedit);
											}
										});
					} else {
						submitPayPassword(oldPayPwd, payPassword, code, action);
					}
				}
			} catch (Exception e) {
				// Any exception in the submit branch re-enables the resend button.
				regetcheckcode.setClickable(true);
			}
			break;
		}
		case R.id.othermethodtext: {
			callback.openFindPayPasswordByOtherMethod();
			break;
		}
		default:
			break;
		}
	}

	//提交支付密码
    public void submitPayPassword(String oldPayPasswd,
			String payPasswd, String checkCode, final String action) {
		// Shows loading before posting; loading is hidden in both the response and error
		// listeners.
		callback.showLoading(getResources().getString(R.string.submit_text));
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("oldPayPasswd", oldPayPasswd);
		paras.put("payPasswd", payPasswd);
		paras.put("checkCode", checkCode);
		// Stored so the success handler can pass this code to the callback.
		registerCode = checkCode;
		// Maps the action to type 4, 5 or 6; an unrecognised action sends no type at all.
		if (action.equals("setpaypwd")) {
		    paras.put("type", String.valueOf(4));
		} else if(action.equals("editpaypwd")){
		    paras.put("type", String.valueOf(5));
		} else if(action.equals("findeditpaypwd")) {
		    paras.put("type", String.valueOf(6));
		}

		// Tagged "paypasswordcheckcode" so onStop cancels it along with any pending SMS code
		// request.
		RequestHelper.post(getActivity(), "/memberinfo/setPayPassword", paras, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", "response received");
				callback.hidelLoading();
				try {
					int reg = response.getInt("status");
					// Status 0 means success; any other status shows the server's "result" text in
					// a dialog.
					if(reg == 0) {
					    Constant.cookieUUID = response.getString("GLOBAL_API_UUID");//缓存uuid
	                    Log.d("TAG", "response ->cookieUUID cached");
	                    // Passes the fields oldPayPwd and payPassword, not the method parameters,
	                    // together with the code that was just submitted.
	                    callback.setPayPassword(oldPayPwd, payPassword,registerCode, action);
					} else {
					    DialogHelper.showDialog(getActivity(),
                                getResources().getString(R.string.prompt), response.getString("result"),
                                getResources().getString(R.string.confirm), null, null,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
					}
				} catch (JSONException e) {
					// A response missing "status", "GLOBAL_API_UUID" or "result" lands here and
					// shows the JSON error dialog.
					DialogHelper.showDialog(getActivity(),
							getActivity().getResources().getString(
									R.string.prompt),
							getActivity().getResources().getString(
									R.string.json_error), getActivity().getResources().getString(
									R.string.confirm),null,null,new DialogInterface.OnDismissListener(){

										@Override
										public void onDismiss(DialogInterface dialog) {
											
										}});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server failure hides loading and shows a generic submit failure
				// dialog.
				callback.hidelLoading();
				Log.e("TAG", error.getMessage(), error);
				DialogHelper.showDialog(
						getActivity(),
						getActivity().getResources().getString(
								R.string.prompt),
						getActivity()
								.getResources()
								.getString(
										R.string.submit_failure_text),
										getActivity().getResources().getString(
												R.string.confirm),null,null,new DialogInterface.OnDismissListener(){

													@Override
													public void onDismiss(DialogInterface dialog) {
														
													}});
			}
		}, "paypasswordcheckcode", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.check_code_input_pay, container,
				false);
		// Registers the touch listener on the root view so it absorbs all touches.
		view.setOnTouchListener(this);
		//语音验证码
		voicecodebtnlayout = view.findViewById(R.id.voicecodebtnlayout);
		voicecodebtnlayout.setOnClickListener(this);
		voicecodeshowlayout = view.findViewById(R.id.voicecodeshowlayout);
		othermethodtext = view.findViewById(R.id.othermethodtext);
		othermethodtext.setOnClickListener(this);
		//提交按钮
		submitcheckcode = (Button) view.findViewById(R.id.submitcheckcode);
		submitcheckcode.setText(R.string.pay_pwd_check_code_btn_text);
		submitcheckcode.setOnClickListener(this);
		//收取验证码提示
		sendshormessageprompt = (TextView) view
				.findViewById(R.id.sendshormessageprompt);
		// The prompt is prefix text + masked phone + suffix text, so phone must already be set.
		sendshormessageprompt.setText(new StringBuilder(getResources().getString(R.string.register_code_prefix))
    		.append(RegValidatorUtils.subPhone(phone)).append(getResources().getString(R.string.register_code_suffix)).toString());
		regetcheckcode = (Button) view.findViewById(R.id.regetcheckcode);
		regetcheckcode.setOnClickListener(this);
		//验证码输入框
		checkcodeedit = (EditText) view.findViewById(R.id.checkcodeedit);
		checkcodeedit.requestFocus();
		title = (TitleView) view.findViewById(R.id.title);
		//标题更新
		if (action.equals("setpaypwd")) {
			title.setTitle(getResources().getString(
					R.string.user_register_pay_pwd_set));
		} else if(action.equals("editpaypwd")){
			title.setTitle(getResources().getString(
					R.string.pay_pwd_edit_text));
		} else if(action.equals("findeditpaypwd")){
			title.setTitle(getResources().getString(
					R.string.pay_pwd_find_text));
		}
        title.showBack();
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button pops this fragment instead of finishing the activity.
                dismiss();
            }
        });
		timer = (Chronometer) view.findViewById(R.id.chronometer);
		// Requests an SMS code as soon as the view is built, so each time the view is recreated a
		// new code is sent.
		getPayPwdCode();
		KeyBoardUtil.openKeyBoard(checkcodeedit);//显示键盘
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests tagged "paypasswordcheckcode"; if the fragment is already detached,
		// getActivity() returns null and the exception is only logged.
		try {
		RequestHelper.cancelRequest(getActivity().getApplicationContext(),
				"paypasswordcheckcode");
		} catch (Exception e) {
			Log.e("PayPasswordCheckCodeFragment", "activity has destroyed");
		}
	}

	@Override
	public void dismiss() {
	    // Pops the back stack and then removes this fragment explicitly; if the fragment manager
	    // is gone, the resulting NullPointerException is logged.
	    try {
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        } catch (NullPointerException e) {
            Log.e("ProvinceSelectFragment", "fragment has destroy");
        }
	}

	/** 宿主Activity须实现OnPayPasswordInterface */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException when the activity does not implement the
		// interface, and it is rethrown with the activity named in the message.
		try {
			callback = (OnPayPasswordInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					new StringBuilder()
							.append(activity.toString())
							.append(" must implement OnHeadlineSelectedListener")
							.toString());
		}
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard and any loading indicator so neither outlives the view.
		KeyBoardUtil.cancelKeyBoard(checkcodeedit);
		if (callback != null) {
			callback.hidelLoading();
		}
		super.onDestroyView();
	}

	/**
	 * Shows a background loading overlay, sends mobile and type as a GET, and disables the voice
	 * button. The button stays disabled after success, when the voice layout becomes visible, and
	 * is re-enabled only on failure. The "bindphone" tag is not the one onStop cancels, so this
	 * request can finish after the fragment stops; the getActivity() checks stop the handlers in
	 * that case.
	 */
	private void getVoiceCode() {
        setBgText(getResources().getString(
                R.string.voice_code_loading));
        showBgViewNotCheckNetwork();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        if (action.equals("setpaypwd")) {
            params.put("type", PHONE_CODE_TYPE_PAY_PASSWORD_SET);
        } else if(action.equals("editpaypwd")){
            params.put("type", PHONE_CODE_TYPE_PAY_PASSWORD_EDIT);
        } else if(action.equals("findeditpaypwd")){
            params.put("type", PHONE_CODE_TYPE_PAY_PASSWORD_FIND);
        }
        voicecodebtnlayout.setClickable(false);
        RequestHelper.get(getActivity(), "/memberinfo/getVoiceCodeAuth", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) {
                            return;
                        }
                        hideBgView();
                        Log.d("TAG", response.toString());
                        try {
                            int reg = response.getInt("status");
                            if (reg == 0) {
                                voicecodeshowlayout.setVisibility(View.VISIBLE);
                                ResultToast
                                        .show(getActivity(),
                                                getActivity().getResources()
                                                        .getString(
                                                                R.string.voice_code_send_success),
                                                -1, 0);
                            } else {
                                voicecodebtnlayout.setClickable(true);
                                ResultToast.show(getActivity(),
                                        response.getString("result"),
                                        -1, 0);
                            }
                        } catch (JSONException e) {
                            voicecodebtnlayout.setClickable(true);
                            //判断网络错误
                            if(!TANetworkStateReceiver.isNetworkAvailable(getActivity())) {
                                ResultToast.show(
                                        getActivity(),
                                        getActivity().getResources().getString(
                                               R.string.prompt_net_unused),
                                       -1, 0);
                           } else {
                                ResultToast.show(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.voice_code_send_failure),
                                        -1, 0);
                           }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        hideBgView();
                        // Restores the button so the user can try again after a failed request.
                        voicecodebtnlayout.setClickable(true);
                      //判断网络错误
                        if(!TANetworkStateReceiver.isNetworkAvailable(getActivity())) {
                             ResultToast.show(
                                     getActivity(),
                                     getActivity().getResources().getString(
                                            R.string.prompt_net_unused),
                                    -1, 0);
                        } else {
                             ResultToast.show(
                                     getActivity(),
                                     getActivity()
                                             .getResources()
                                             .getString(
                                                     R.string.voice_code_send_failure),
                                     -1, 0);
                        }
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, "bindphone", false);
    }

	//取得验证码
	private void getPayPwdCode() {
		// Sends only the type, not the phone number; the recipient is chosen by the server.
		Map<String, String> paras = new HashMap<String, String>();
		if (action.equals("setpaypwd")) {
		    paras.put("type",String.valueOf(4));
		} else if(action.equals("editpaypwd")){
		    paras.put("type",String.valueOf(5));
		} else if(action.equals("findeditpaypwd")) {
		    paras.put("type",String.valueOf(6));
		}

		callback.showLoading(getActivity().getResources().getString(
				R.string.send_msg_text));
		RequestHelper.get(getActivity(), "/memberinfo/getPayPwdCode", paras,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						callback.hidelLoading();
						Log.d("TAG", response.toString());
						try {
							int reg = response.getInt("status");
							if (reg == 0) {
								// The countdown starts only on success, so after a failure the
								// resend button keeps whatever state it had.
								initTimer(TOTAL_TIME);
							} else {
								// A non-zero status shows the server's "result" text as a toast
								// without touching the timer.
								ResultToast.show(getActivity(),
										response.getString("result"),
										-1, 0);
							}
						} catch (JSONException e) {
							ResultToast.show(
									getActivity(),
									getActivity().getResources().getString(
											R.string.send_code_failure),
									-1, 0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure loading is hidden and a toast shown; the countdown is not
						// started.
						callback.hidelLoading();
						ResultToast.show(
								getActivity(),
								getActivity().getResources().getString(
										R.string.send_code_failure),
								-1, 0);
						Log.e("TAG", error.getMessage(), error);
					}
				}, "paypasswordcheckcode", true);
	}

    /**
     * Sets the remaining seconds, shows the disabled style once, then lets each tick count down by
     * one and redraw the label. A tick that finds zero stops the chronometer and re-enables the
     * button, so with total 60 the label goes 60, 59 … 0 and the 61st tick unlocks it. Setting a
     * new listener replaces the old one, so a restart does not leave two listeners counting.
     */
    private void initTimer(long total) {
        timeLeftInS = total;
        disableClick(true);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer arg0) {
                // Checks before decrementing, so the label shows 0 for one tick before the button
                // unlocks.
                if (timeLeftInS <= 0) {
                    timer.stop();
                    enableClick();
                } else {
                    timeLeftInS--;
                    disableClick(false);
                }
            }
        });
        timer.start();
    }

    /**
     * With isRun true the button is also made unclickable and restyled; with false only the label
     * is refreshed with the current timeLeftInS.
     */
    private void disableClick(boolean isRun) {
    	if(isRun) {
    		regetcheckcode.setClickable(false);
    		regetcheckcode.setTextSize(10);
    		regetcheckcode
    				.setBackgroundResource(R.drawable.reget_check_code_unclick);
    	}
    		// The label reads "(" + prefix + seconds + unit + ")" + resend text, for example the
    		// countdown value 42 placed between the two resource strings.
    		regetcheckcode.setText("(" + getResources().getString(R.string.register_code_chromoter)
    				+ timeLeftInS
    				+ getResources().getString(R.string.register_code_second)
    				+ ")"
    				+ getResources().getString(
    						R.string.user_register_reget_checkcode));
    }

    /**
     * Restores the clickable state, background and 13-point text and removes the seconds from the
     * label.
     */
    private void enableClick() {
    	regetcheckcode.setClickable(true);
    	regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_click);
   		regetcheckcode.setTextSize(13);
    			regetcheckcode.setText(getResources().getString(
    					R.string.user_register_reget_checkcode));
    }
}
