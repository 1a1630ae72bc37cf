/*
 * Fragment for recovering a login password. It sends a recovery SMS code to a phone number and
 * verifies the code the user types. When the view is built it requests the SMS code, and each
 * success starts a 60-second countdown on the resend button; a voice-code request is offered as an
 * alternative. The submit button checks the input length and posts the code to the server; on
 * status 0 the phone and code go to the host activity through OnLoginInterface. setPhone must run
 * before the view is created, because the prompt and every request read phone. All three requests
 * share one tag, which onStop uses to cancel them together.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnLoginInterface;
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

public class LoginPasswordFindCheckCodeFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Host activity, assigned in onAttach; used only after a successful code check.
	 */
	private OnLoginInterface callback;
	private EditText checkcodeedit;
	/**
	 * Sent as the "type" parameter of the voice-code request only; the SMS and check requests do
	 * not send it.
	 */
	private static final String PHONE_CODE_TYPE_FIND_PASSWORD="2";
	private Button regetcheckcode;
	private Button submitcheckcode;
	private static final int TOTAL_TIME=60;
	private static final int CHECK_CODE_LENGTH=6;
	/**
	 * Seconds left before the resend button unlocks. The tick listener in initTimer decrements it,
	 * and disableClick writes it into the button label.
	 */
	private long timeLeftInS=0;
	private TitleView title;
	private String phone;
	private Chronometer timer;
	private String registerCode;
	private TextView sendshormessageprompt;
	private View voicecodebtnlayout;
	private View voicecodeshowlayout;
	
	
	
	/**
	 * Must be called before onCreateView, since the prompt text and every request read this value
	 * and none checks it for null.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {

		// Manual resend; the button is only clickable when no countdown is running.
		case R.id.regetcheckcode:
			getFindPwdCode();
			break;
		case R.id.voicecodebtnlayout:
			getVoiceCode();
			break;
		case R.id.submitcheckcode:
			try {
				// Validation order is empty first, then length; both failures show a dialog whose
				// dismissal reopens the keyboard so the user can retype.
				String registerCode = checkcodeedit.getText().toString();
				if (registerCode != null && !"".equals(registerCode)) {
					// For example, "12345" has length 5 and not 6, so the length dialog shows and
					// the method returns without sending anything.
					if (registerCode.length() != CHECK_CODE_LENGTH) {
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),getResources().getString(R.string.phone_register_check_code_length_less), 
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								KeyBoardUtil.openKeyBoard(checkcodeedit);
							}
							
						});
						return;
					}
					final String checkCode=checkcodeedit.getText().toString();
					Map<String, String> map=new HashMap<String, String>();
					map.put("mobile", phone);
					map.put("checkCode", checkCode);
					if (checkCode != null && !"".equals(checkCode)) {
						// The loading overlay is shown before the post and hidden in each
						// listener, so any outcome clears it.
						setBgText(getResources().getString(R.string.phone_check_useable));
						showBgView();
						RequestHelper.post(getActivity(), "/member/checkFindPwdCode", map, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", "response -> " + response.toString());
								hideBgView();
								try {
									int status=response.getInt("status");
									// Status 0 hands phone and code to the host to open the
									// set-password screen; any other status shows the server's
									// "result" text in a dialog.
									if(status==0){
										callback.startSetLoginPasswordFragment(phone,checkCode);
									}else{
										DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), response.getString("result"), 
												getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface arg0) {
											}
										});
									}
								} catch (JSONException e) {
									hideBgView();
									Log.e("TAG", e.getMessage(), e);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								hideBgView();
								Log.e("TAG", error.getMessage(), error);	
								// Picks the message by network state: a failed-check prompt when
								// the network is up, otherwise a no-network prompt.
								ResultToast.show(getActivity(), getActivity().getResources().getString(TANetworkStateReceiver.isNetworkAvailable(getActivity()) ? R.string.prompt_check_code_failure : R.string.prompt_net_unused),-1, Toast.LENGTH_SHORT);
							}
						}, "loginpasswordfindcheckcode", false);
					}
				} else {
					DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),getResources().getString(R.string.phone_register_check_code_null), 
							getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							KeyBoardUtil.openKeyBoard(checkcodeedit);
						}
						
					});
				}
			} catch (Exception e) {
				// Hides the overlay in case the exception came after showBgView, so the screen is
				// not left blocked.
				hideBgView();
				Log.e("LoginPasswordFindCheckCodeFragment", "checkFindPwdCode error");	
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		// Closes the soft keyboard tied to the edit field before the view goes away.
		KeyBoardUtil.cancelKeyBoard(checkcodeedit);
		super.onDestroyView();
	}

	// Consume touches so they don't reach the views underneath this fragment
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.login_pwd_find_check_code, container, false);
		// Lets the root consume all touches through onTouch, so taps do not fall through to
		// fragments underneath.
		view.setOnTouchListener(this);
		initBgView(view,R.drawable.normal_loading);
		voicecodebtnlayout=view.findViewById(R.id.voicecodebtnlayout);
		voicecodebtnlayout.setOnClickListener(LoginPasswordFindCheckCodeFragment.this);
		voicecodeshowlayout=view.findViewById(R.id.voicecodeshowlayout);
		submitcheckcode=(Button)view.findViewById(R.id.submitcheckcode);
		submitcheckcode.setText(R.string.user_register_submit_checkcode);
		submitcheckcode.setOnClickListener(this);
		sendshormessageprompt=(TextView)view.findViewById(R.id.sendshormessageprompt);
		// The prompt is a prefix, then the phone as returned by RegValidatorUtils.subPhone, then a
		// suffix; this needs phone to be set already.
		sendshormessageprompt.setText(getResources().getString(R.string.register_code_prefix)+RegValidatorUtils.subPhone(phone)+getResources().getString(R.string.register_code_suffix));
		regetcheckcode=(Button)view.findViewById(R.id.regetcheckcode);
		regetcheckcode.setOnClickListener(this);
		checkcodeedit=(EditText)view.findViewById(R.id.checkcodeedit);
		checkcodeedit.requestFocus();
		title=(TitleView) view.findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.login_pwd_find_title));
		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		timer = (Chronometer) view.findViewById(R.id.chronometer);
		// Each time the view is created, a new SMS code is requested at once, without waiting for
		// user action.
		getFindPwdCode();
		KeyBoardUtil.openKeyBoard(checkcodeedit);
		return view;
	}
	
	@Override
	public void dismiss() {
		try {
			// Pops the back stack and then removes this fragment explicitly. The catch covers a
			// null fragment manager once the fragment is detached.
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try{
			// Cancels any pending SMS, voice or check request by its shared tag, so listeners do
			// not run after the fragment stops. getActivity() may already be null here, hence the
			// catch.
			RequestHelper.cancelRequest(getActivity().getApplicationContext(), "loginpasswordfindcheckcode");
		}catch(Exception e){
			Log.e("LoginPasswordFindCheckCodeFragment", "activity has destroyed");
		}
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnLoginInterface; otherwise attaching fails with a
			// ClassCastException.
			callback = (OnLoginInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	private void getVoiceCode(){
		setBgText(getResources().getString(R.string.voice_code_loading));
		showBgViewNotCheckNetwork();
		Map<String,String> map=new HashMap<String,String>();
		map.put("mobile", phone);
		map.put("type", PHONE_CODE_TYPE_FIND_PASSWORD);
		// The voice button stays locked while the request is in flight. It unlocks again on a
		// non-zero status, a parse error or a network error. On success it stays locked and the
		// voice-code notice is shown instead.
		voicecodebtnlayout.setClickable(false);
		RequestHelper.get(getActivity(), "/member/getVoiceCode", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideBgView();
				Log.d("TAG", response.toString());
				try {
					int status=response.getInt("status");
					if(status==0){ 
						voicecodeshowlayout.setVisibility(View.VISIBLE);
						ResultToast.show(
								getActivity(),
								getActivity().getResources().getString(R.string.voice_code_send_success),-1,
								Toast.LENGTH_SHORT);
					}else{
						voicecodebtnlayout.setClickable(true);
						ResultToast.show(
								getActivity(),
								response.getString("result"),-1,
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					voicecodebtnlayout.setClickable(true);
					// A malformed response is reported as no network when the device is offline,
					// and otherwise as a voice-code send failure.
					if(!TANetworkStateReceiver.isNetworkAvailable(getActivity())){
						ResultToast.show(
								getActivity(),
								getActivity().getResources().getString(R.string.prompt_net_unused),-1,
								Toast.LENGTH_SHORT);
					}else{
						ResultToast.show(
								getActivity(),
								getActivity().getResources().getString(R.string.voice_code_send_failure),-1,
								Toast.LENGTH_SHORT);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				voicecodebtnlayout.setClickable(true);
				if(!TANetworkStateReceiver.isNetworkAvailable(getActivity())){
					ResultToast.show(
							getActivity(),
							getActivity().getResources().getString(R.string.prompt_net_unused),-1,
							Toast.LENGTH_SHORT);
				}else{
					ResultToast.show(
							getActivity(),
							getActivity().getResources().getString(R.string.voice_code_send_failure),-1,
							Toast.LENGTH_SHORT);
				}
				Log.e("TAG", error.getMessage(), error);
			}
		}, "loginpasswordfindcheckcode", false);
	}
	private void getFindPwdCode(){
		final Map<String,String> map=new HashMap<String,String>();
		map.put("mobile", phone);
		setBgText(getActivity().getResources().getString(R.string.send_msg_text));
		showBgView();
		RequestHelper.get(getActivity(), "/member/getFindPwdCode", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideBgView();
				Log.d("TAG", response.toString());
				try {
					int status=response.getInt("status");
					if(status==0){ 
						// The countdown starts only after the server confirms it sent the SMS; a
						// failed send leaves the resend button usable.
						initTimer(TOTAL_TIME);
					}else{
						ResultToast.show(
								getActivity(),
								response.getString("result"),-1,
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					ResultToast.show(getActivity(), getActivity().getResources().getString(R.string.send_code_failure),-1, Toast.LENGTH_SHORT);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				Log.e("TAG", error.getMessage(), error);
				ResultToast.show(getActivity(), getActivity().getResources().getString(R.string.send_code_failure),-1, Toast.LENGTH_SHORT);
			}
		}, "loginpasswordfindcheckcode", false);
	}
	
	// Counts down once per chronometer tick and re-enables the resend button at zero
	private void initTimer(long total){
		// Trace for total 60: the label first shows 60. Each tick decrements and refreshes the
		// label, so 60 ticks bring it to 0, and the 61st tick stops the chronometer and unlocks
		// the button. Calling this again replaces the tick listener and resets the count.
		timeLeftInS=total;
		disableClick(true);
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (timeLeftInS <= 0) {
					timer.stop();
					enableClick();
				}else{
					timeLeftInS--;
					disableClick(false);
				}
			}
		});
		timer.start();
	}
	/**
	 * isRun is true only for the first call from initTimer, which applies the locked style and the
	 * smaller text. Ticks pass false and only refresh the seconds in the label.
	 */
	private void disableClick(boolean isRun){
		if(isRun){
			regetcheckcode.setClickable(false);
			regetcheckcode.setTextSize(10);
			regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_unclick);
		}
        regetcheckcode.setText("("+getResources().getString(R.string.register_code_chromoter)+timeLeftInS+getResources().getString(R.string.register_code_second)+")"+getResources().getString(R.string.user_register_reget_checkcode));
	}
	/**
	 * Undoes disableClick's style, restoring the clickable background, the larger text and the
	 * plain resend label.
	 */
	private void enableClick(){
		regetcheckcode.setClickable(true);
		regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_click);
		regetcheckcode.setTextSize(13);
        regetcheckcode.setText(getResources().getString(R.string.user_register_reget_checkcode));
	}
	
}
