/*
 * Screen where the user enters a mobile number to begin recovering the login password. The send
 * button is enabled only when the field holds exactly 11 characters. A click checks the number's
 * format locally, then asks the server whether the number is registered. One second after the
 * reply, it either shows a not-registered prompt or passes the number to the hosting activity's
 * OnLoginInterface, which opens the check-code step. The button stays unclickable while a check is
 * pending, and requests carry a tag that onStop uses to cancel them.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnLoginInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordFindFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {
	private EditText phoneEdit;
	private View getcheckcodebtn;
	private TitleView title;
	private View othermethodtext;

	private int[] senttextinitlocation;
	private int keyBoardHeight;
	private View rootview;
	/**
	 * Exact length the phone field must reach; isCanClick tests for equality, so both 10 and 12
	 * characters keep the button disabled.
	 */
	private final int EDITTEXT_MAX_NUMBER_COUNT = 11;
	/**
	 * Hosting activity, assigned in onAttach and used to move on to the next step or to the other
	 * recovery method.
	 */
	private OnLoginInterface callback;

	@Override
	public void onClickEffective(View view) {
		switch(view.getId()){
		case R.id.getcheckcodebtn:
			try{
			// Disabled first so repeated taps cannot start a second check. The dismiss listeners,
			// the error listener and the catch block below turn it back on.
			getcheckcodebtn.setClickable(false);
			KeyBoardUtil.cancelKeyBoard(phoneEdit);
			final String phone = phoneEdit.getText().toString();
			// Local format check before any network call. A bad number only shows a dialog, and
			// dismissing that dialog re-enables the button and reopens the keyboard on the field.
			if(!RegValidatorUtils.isMobile(phone)){
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(R.string.phone_input_style_error), getResources().getString(R.string.confirm),null , null,new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						getcheckcodebtn.setClickable(true);
						phoneEdit.requestFocus();
						KeyBoardUtil.openKeyBoard(phoneEdit);
					}
				});
			}else{
			setBgText(getResources().getString(R.string.phone_check_useable));
			// When showBgView reports false, the button is re-enabled at once instead of staying
			// locked while the request runs.
			if(!showBgView()){
				getcheckcodebtn.setClickable(true);
			}
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("mobile", phone);
			// Tagged "loginpasswordfind" so onStop can cancel the request by the same tag.
			RequestHelper.get(getActivity(), "/member/checkMobile", map, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject response) {
					Log.d("TAG", response.toString());
					Handler handler = new Handler();
					// The reply is handled one second later through a Handler created here.
					// Because the fragment may be detached by then, the delayed run checks isAdded
					// before touching views or resources.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							// the user left this screen within that second
							if(!isAdded()){
								return;
							}
							try {
								
								// When present, the value is stored in the static
								// Constant.cookieUUID; when absent, the previous value is kept.
								if(response.has("GLOBAL_API_UUID")){
									Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
								}
								hideBgView();
								int status = response.getInt("status");
								// Status 0 shows the not-registered dialog, which re-enables the
								// button when dismissed. Status 10 hands the phone number to the
								// activity. Any other status only hides the overlay.
								if(status==0){
									DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(R.string.member_not_register), getResources().getString(R.string.confirm),null , null,new DialogInterface.OnDismissListener(){
										@Override
										public void onDismiss(DialogInterface arg0) {
											getcheckcodebtn.setClickable(true);
											phoneEdit.requestFocus();
											KeyBoardUtil.openKeyBoard(phoneEdit);
										}
									});
								}else if(status==10){
									callback.startCheckCodeInputFragment(phone);
								}
							} catch (JSONException e) {
								// A missing or non-integer status ends up here, after the overlay
								// has already been hidden.
								e.printStackTrace();
							}
							}
						},1000);
					
				}
				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure lets the user retry by making the button clickable again.
					getcheckcodebtn.setClickable(true);
					Log.e("TAG", error.getMessage(), error);

				}
			},"loginpasswordfind", false);
			}
			}catch(Exception e){
				// Any exception while starting the check still leaves the button usable.
				getcheckcodebtn.setClickable(true);
			}
			break;
		case R.id.othermethodtext:
			callback.openFindPayPasswordByOtherMethod();
			break;
		}	
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("LeftFragment onCreate");
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root view, so touches do not reach views
		// underneath this fragment.
		return true;
	}
	

	@Override
	public void onDestroyView(){
		// The keyboard opened in onCreateView is closed before the view is torn down.
		KeyBoardUtil.cancelKeyBoard(phoneEdit);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.login_pwd_find, container, false);
		view.setOnTouchListener(this);
		initBgView(view, R.drawable.normal_loading);
		title = (TitleView) view.findViewById(R.id.title);
		title.setTitle(getResources().getString(
				R.string.login_pwd_find_title));
		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		othermethodtext = view.findViewById(R.id.othermethodtext);
		othermethodtext.setOnClickListener(this);
		getcheckcodebtn = view.findViewById(R.id.getcheckcodebtn);
		getcheckcodebtn.setOnClickListener(this);
		// Starts unclickable; only the text watcher enables it, once 11 characters are present.
		getcheckcodebtn.setClickable(false);
		
		phoneEdit = (EditText) view.findViewById(R.id.phoneedit);
		phoneEdit.requestFocus();
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				// 请求获得焦点
				phoneEdit.setCursorVisible(true);
				phoneEdit.requestFocus();
				// 调用系统输入法
				Timer timer = new Timer();
				// The soft keyboard is requested 300 ms later on a Timer thread, after focus has
				// been given to the field.
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) phoneEdit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(phoneEdit, 0);
					}
				}, 300);
			}
		});

		phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The send action is consumed and does nothing. Other actions return false and get
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-evaluated on every edit, so deleting one digit from a full number disables
				// the button again.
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
		KeyBoardUtil.openKeyBoard(phoneEdit);
		return view;
	}

	@Override
	public void dismiss() {
		try {
			// Pops the back stack and also removes this fragment explicitly. If the fragment
			// manager is already gone, the NullPointerException is logged and ignored.
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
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
	
	@Override
	public void onStop(){
		super.onStop();
		try{
		// Cancels a pending check-mobile request when the screen stops. If the activity is gone,
		// the exception is logged instead.
		RequestHelper.cancelRequest(getActivity().getApplicationContext(),"loginpasswordfind");
		}catch(Exception e){
			Log.e("LoginPasswordFindFragment", "activity has destroyed");
		}
	}
	
	private void isCanClick(String text) {
		// For example, "13800000000" (11 characters) enables the button with the active
		// background, while "1380000000" (10 characters) disables it and sets the unclickable
		// background.
		if (text.length() == EDITTEXT_MAX_NUMBER_COUNT) {
			enableClick();
		} else {
			disableClick();
		}
	}

	private void enableClick() {
		getcheckcodebtn.setClickable(true);
		getcheckcodebtn.setBackgroundResource(R.drawable.app_long_btn_bg);
	}

	private void disableClick() {
		getcheckcodebtn.setClickable(false);
		getcheckcodebtn
				.setBackgroundResource(R.drawable.register_get_code_uclick);
	}
}
