/*
 * Binds a mobile number to the member after re-checking the payment password. On attach, a dialog
 * asks for the payment password and POSTs it to the server; only a server status of 0 stores it in
 * payPasswd, and any other outcome reopens the dialog until it succeeds or is cancelled. The user
 * then types an 11-character phone number, asks for an SMS code (the resend button counts down 60
 * Chronometer ticks) or a voice code, and submits. Submitting checks a six-character code and the
 * phone format, then passes phone, code and the stored password to the host activity through
 * OnMemberInfoInterface.setBindMobile.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click and touch listener: the root view consumes every touch, and clicks
 * are dispatched by view id in onClickEffective.
 */
public class BindPhoneEditFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener{
	private EditText phoneEdit;
	private Button getcheckcodebtn;
	private Button regetcheckcode;
	private EditText checkcodeedit;
	private TitleView title;
	private Chronometer timer;
	/**
	 * Seconds left in the resend countdown. initTimer sets it to TOTAL_TIME, each Chronometer tick
	 * lowers it by one, and disableGetCodeClick prints it in the resend button's text.
	 */
	private long timeLeftInS = 0;
	private static final int TOTAL_TIME = 60 ;
	private CustomConfirmDialog.Builder builder;
	private OnMemberInfoInterface callback;
	private View voicecodebtnlayout;
	private View voicecodeshowlayout;
	/**
	 * Set only after the server accepts the password in checkPayPassword. While it is null or
	 * empty, submitting does nothing and shows no message.
	 */
	private String payPasswd;
	private String action;
	
	/**
	 * A code of any other length is rejected with a dialog before the host activity is called.
	 */
	private static final int CHECK_CODE_LENGTH =6; 
	/**
	 * edittext 可容纳的最大字符数
	 */
	private static final int EDITTEXT_MAX_NUMBER_COUNT = 11;
	
	/**
	 * Sent as the "type" parameter of the voice code request.
	 */
	private static final String PHONE_CODE_TYPE_BIND_PHONE = "3";
	
	
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClickEffective(View v) {
		// The resend button requests an SMS code, getcheckcodebtn validates and submits, and the
		// voice layout requests a voice code.
		switch(v.getId()){
			case R.id.regetcheckcode:
				getBindMobileCode();
				break;
			case R.id.getcheckcodebtn:
				try {
					KeyBoardUtil.cancelKeyBoard(phoneEdit);
					String phone = phoneEdit.getText().toString();
					String checkCode =checkcodeedit.getText().toString();
					// Checks run in this order: empty code, then wrong length, then phone format.
					// Each failure shows a dialog, and dismissing it makes the button clickable
					// again and reopens the keyboard on the field that failed.
					if(null == checkCode || "".equals(checkCode)){
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
								getResources().getString(R.string.pay_pwd_check_code_input_null_error),
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								getcheckcodebtn.setClickable(true);
								KeyBoardUtil.openKeyBoard(checkcodeedit);
							}
						});
					}else if(checkCode.length() != CHECK_CODE_LENGTH){
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
								getResources().getString(R.string.pay_pwd_check_code_input_less_error),
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								getcheckcodebtn.setClickable(true);
								KeyBoardUtil.openKeyBoard(checkcodeedit);
							}
						});
					}else if(RegValidatorUtils.isMobile(phone)){
						// With no verified password, a valid phone and code are silently ignored.
						if(null != payPasswd && !"".equals(payPasswd)){
							callback.setBindMobile(phone,checkCode,payPasswd);
						}
					}else{
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
								getResources().getString(R.string.phone_input_style_error),
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								getcheckcodebtn.setClickable(true);
								KeyBoardUtil.openKeyBoard(phoneEdit);
							}
						});
					}
				} catch (Exception e) {
					// Any exception during validation or the callback leaves the button clickable
					// so the user can retry.
					getcheckcodebtn.setClickable(true);
				}
				break;
			case R.id.voicecodebtnlayout:
				getVoiceCode();
				break;
			default:
				break;
		}
	}
	
	/**
	 * ontouch事件
	 * 禁用下层其他的控件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view =inflater.inflate(R.layout.bing_phone_edit, container,false);
		view.setOnTouchListener(this);
		voicecodebtnlayout = view.findViewById(R.id.voicecodebtnlayout);
		voicecodebtnlayout.setOnClickListener(this);
		voicecodeshowlayout = view.findViewById(R.id.voicecodeshowlayout);
		phoneEdit = (EditText)view.findViewById(R.id.phoneEdit);
		getcheckcodebtn = (Button)view.findViewById(R.id.getcheckcodebtn);
		getcheckcodebtn.setText(R.string.pay_pwd_check_code_btn_text);
		getcheckcodebtn.setOnClickListener(this);
		// The submit button starts disabled; the text watcher on phoneEdit enables it once the
		// field holds exactly 11 characters.
		getcheckcodebtn.setClickable(false);
		regetcheckcode = (Button)view.findViewById(R.id.regetcheckcode);
		regetcheckcode.setOnClickListener(this);
		checkcodeedit = (EditText)view.findViewById(R.id.checkcodeedit);
		title = (TitleView)view.findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.bind_phone_title));
		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		timer = (Chronometer)view.findViewById(R.id.chronometer);
		//EDITTEXT设置为电话号码输入
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		//点击后延迟弹出软键盘
		phoneEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.setCursorVisible(true);
				phoneEdit.requestFocus();
				// Focus is requested first so that the showSoftInput call, delayed 300 ms on a new
				// Timer for each click, has a focused target.
				Timer timer = new Timer();
		        timer.schedule(new TimerTask(){  
		            public void run() {  
		                InputMethodManager inputManager =  
		                    (InputMethodManager)phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		                inputManager.showSoftInput(phoneEdit, 0);
		            }  
		               
		        }, 300);  
			}
		});
		//拦截输入法的发送动作
		phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes this action, so the keyboard's action key does nothing
				// here; every other action id falls through to default handling.
				if (actionId == 4) {
					return true;
				}
				return false;
			}
		});
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
	    });
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The whole current text is re-checked on every change, so pasting or deleting
				// updates the submit state at once.
				isCanClick(text.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// The keyboard opens on the code field as soon as the view is built.
		KeyBoardUtil.openKeyBoard(checkcodeedit);
		return view;
	}
	
	/**
	 * 关闭fragment
	 */
	public void dismiss(){
		  // Pops the back stack and also removes this fragment in a separate transaction. If the
		  // fragment manager is gone, the NullPointerException is only logged.
		  try{
			   getFragmentManager().popBackStack();
			   FragmentTransaction ft=getFragmentManager().beginTransaction();
			   ft.remove(BindPhoneEditFragment.this);
			   ft.commit();
		  }catch(NullPointerException e){
			  	Log.e("ProvinceSelectFragment", "fragment has destroy");
		  }
	}
	
	/**
	 * 实现的绑定方法
	 */
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The host activity must implement OnMemberInfoInterface. The password dialog is shown
        	// here, before onCreateView, so the views are only touched later, inside asynchronous
        	// callbacks.
        	callback = (OnMemberInfoInterface) activity;
        	checkPayPassword();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
	public void onDestroyView() {
        // Hides the keyboard before the view hierarchy is torn down.
        KeyBoardUtil.cancelKeyBoard(checkcodeedit);
        super.onDestroyView();
    }
	
	
	/**
	 * 获取语音验证码
	 */
	private void getVoiceCode() {
		String phone = phoneEdit.getText().toString();
		// Empty input fails the same check as a bad format and shows a toast without sending a
		// request.
		if("".equals(phone)||!RegValidatorUtils.isMobile(phone)){
			ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.voice_code_input_error),-1,0);
			return;
		}
		
		this.setBgText(getResources().getString(R.string.voice_code_loading));
		this.showBgViewNotCheckNetwork();
		Map<String,String> map = new HashMap<String,String>();
		map.put("mobile", phone);
		map.put("type", PHONE_CODE_TYPE_BIND_PHONE);
		// Disabled before the request to block duplicate requests. It is re-enabled only on the
		// failure paths, so after a success it stays disabled.
		voicecodebtnlayout.setClickable(false);
		RequestHelper.get(getActivity(),"/memberinfo/getVoiceCodeAuth",map,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideBgView();
				Log.d("TAG", response.toString());
				try {
					int status = response.getInt("status");
					// Status 0 reveals the voice-code notice. Any other status shows the server's
					// "result" text as a toast.
					if(status==0){
						voicecodeshowlayout.setVisibility(View.VISIBLE);
						ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.voice_code_send_success),-1,0);
					}else{
						voicecodebtnlayout.setClickable(true);
						ResultToast.show(getActivity(),response.getString("result"),-1,0);
					}
				} catch (JSONException e) {
					voicecodebtnlayout.setClickable(true);
					// The network state at the time of the failure picks the message: a no-network
					// toast when offline, otherwise a generic send-failure toast.
					if(!TANetworkStateReceiver.isNetworkAvailable(getActivity()))
			              ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.prompt_net_unused),-1,0);
					else
						ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.voice_code_send_failure),-1,0);
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				voicecodebtnlayout.setClickable(true);
				if(!TANetworkStateReceiver.isNetworkAvailable(getActivity()))
		              ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.prompt_net_unused),-1,0);
				else
					ResultToast.show(getActivity(),getActivity().getResources().getString(R.string.voice_code_send_failure),-1,0);
				Log.e("TAG",error.getMessage(),error);
			}
		},"bindphone",false);
	}
	
	
	
	/**
	 * 获取绑定手机短信验证码
	 */
	private void getBindMobileCode(){
		// Only emptiness is checked here, not the phone format. The countdown starts before the
		// request goes out, so the button is locked even while the request is pending.
		String phone = phoneEdit.getText().toString();
		if(!"".equals(phone)){
			initTimer(TOTAL_TIME);
			Map<String,String> map = new HashMap<String,String>();
			map.put("mobile", phone);
			RequestHelper.get(getActivity(), "/memberinfo/getBindMobileCode", map, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());
					try {
						int status = response.getInt("status");
						// On success (status 0) the countdown keeps running. A nonzero status, a
						// JSON parse failure or a network error stops it and re-enables resend at
						// once.
						if(status!=0){
							enableGetCodeClick();
							DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
								response.getString("result"), getResources().getString(R.string.confirm), null,null,new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										KeyBoardUtil.openKeyBoard(checkcodeedit);
									}
									
								});
						}
					} catch (JSONException e) {
						enableGetCodeClick();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					enableGetCodeClick();
					Log.e("TAG", error.getMessage(), error);
				}
			},"bindphone",true);
		}else{
			DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
					getResources().getString(R.string.bind_phone_null), getResources().getString(R.string.confirm), null,null,new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							KeyBoardUtil.openKeyBoard(checkcodeedit);
						}
					});
		}
	}
	
	
	/**
	 * Example with total 60: the button first shows 60. Ticks 1 to 60 lower the count and show 59
	 * down to 0. Tick 61 sees 0, so enableGetCodeClick stops the Chronometer and unlocks the
	 * button.
	 */
	private void initTimer(final long total){
		this.timeLeftInS = total;
		this.disableGetCodeClick(true);
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if(timeLeftInS<=0){
					enableGetCodeClick();
				}else{
					timeLeftInS--;
					disableGetCodeClick(false);
				}
			}
		});
		timer.start();
	}
	
	/**
	 * With isRun true, the disabled style is applied once at the start of the countdown. With
	 * false, as on each tick, only the countdown text is refreshed.
	 */
	private void disableGetCodeClick(boolean isRun){
		if(isRun){
			regetcheckcode.setClickable(false);
			regetcheckcode.setTextSize(10);
			regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_unclick);
		}
		regetcheckcode.setText("(" + getResources().getString(R.string.register_code_chromoter)+ timeLeftInS + getResources().getString(R.string.register_code_second)+")"+
				getResources().getString(R.string.user_register_reget_checkcode));
	}
	
	
	/**
	 * Stopping the Chronometer ends the tick callbacks. Then the clickable state, style, size and
	 * plain text are restored.
	 */
	private void enableGetCodeClick(){
		if(timer!=null){
			timer.stop();
		}
		regetcheckcode.setClickable(true);
		regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_click);
		regetcheckcode.setTextSize(13);
		regetcheckcode.setText(getResources().getString(R.string.user_register_reget_checkcode));
	}
	
	/**
	 * Confirm with text POSTs it for checking. A nonzero status or an empty entry shows a prompt
	 * whose dismissal calls this method again, so the dialog repeats until the password is
	 * accepted or cancelled. Cancel closes both the dialog and the fragment. A JSON parse failure
	 * or network error is only logged.
	 */
	private void checkPayPassword(){
		try {
			builder = DialogHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.verify_pay_pwd_text),
					 getResources().getString(R.string.bind_phone_input_pay_pwd_reminder), getResources().getString(R.string.confirm),
					 getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface confirm, int arg1) {
					// builder is assigned from showConfirmDialog's return value before any button
					// can be pressed, so it is set when this runs.
					final String tempPayPasswd = builder.getEditTextContent();
					if(!"".equals(tempPayPasswd)){
						Map<String, String> map = new HashMap<String, String>();
						map.put("payPasswd", tempPayPasswd);
						RequestHelper.post(getActivity(), "/memberinfo/checkOldPayPasswd", map, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								try {
									int status = response.getInt("status");
									if(status == 0){
										// This is the only place payPasswd is assigned; the
										// entered text is then cleared from the dialog before it
										// closes.
										payPasswd = tempPayPasswd;
										builder.clearEditTextContent();
										confirm.dismiss();
										phoneEdit.requestFocus();
										KeyBoardUtil.openKeyBoard(phoneEdit);
									} else{
										builder.clearEditTextContent();
										confirm.dismiss();
										DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
												response.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface arg0) {
														checkPayPassword();
													}
												});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
							}
						}, "bindphone", true);
					}else{
						builder.clearEditTextContent();
						confirm.dismiss();
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
								getResources().getString(R.string.pay_pwd_input_null),
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										checkPayPassword();
									}
								});
					}
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling the password check leaves the whole bind screen.
					dismiss();
				}
			}, null,null,true,false,6);
		} catch (IllegalStateException e) {
			// getResources and getActivity throw IllegalStateException when the fragment is not
			// attached; that case is only logged.
			Log.e("BindPhoneEditFragment", "not attached to Activity");
		}
	}

	 
	/**
	 * Only length matters: 10 or 12 characters disable submit, and exactly 11 enable it. The
	 * format is checked later, on submit, by RegValidatorUtils.isMobile.
	 */
	private void isCanClick(String input){
		if(input.length() == 11){
			enableSubmitClick();
		}else{
			disableSubmitClick();
		}
	}
	
	
	private void enableSubmitClick(){
		getcheckcodebtn.setClickable(true);
		getcheckcodebtn.setBackgroundResource(R.drawable.register_get_code_click);
	}
	
	
	private void disableSubmitClick(){
		getcheckcodebtn.setClickable(false);
		getcheckcodebtn.setBackgroundResource(R.drawable.register_get_code_uclick);
	}
		
	
}
