/*
 * Final step of resetting a login password: the user types a new password twice, and submit
 * validates both fields and posts them with the phone number and check code the host set earlier.
 * Both fields strip characters other than digits and letters as they are typed. Only the first
 * field decides whether the submit button is enabled. On server success the shared member record
 * is updated in memory and in the local database, the host's check-code fragment is dismissed
 * through OnLoginInterface, and this fragment removes itself. On failure the button is made
 * clickable again so the user can retry.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.interfaces.OnLoginInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码输入组件
 * 
 */
public class ResetLoginPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Submit rejects either field shorter than seven characters, while the button is enabled from
	 * six. A six-character password therefore enables submit and then shows the style error
	 * dialog.
	 */
	public static final int LOGIN_PASSWORD_MIN_LENGTH = 7;
	private Button userregister;
	private EditText userpwdedit, userrepeatpwd;
	private TitleView title;
	/**
	 * Both must be set before submit; they are sent as mobile and checkCode.
	 */
	private String phone, checkCode;
	private OnLoginInterface callback;
	
	public void setPhone(String phone) {
		this.phone= phone;
	}
	
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	
	/**
	 * Consumes every touch on the root view, so taps on empty areas do not reach views beneath
	 * this fragment.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		// 点击提交按钮
		case R.id.userregister:
			// The button is disabled first so repeated taps cannot send twice. Every dialog and
			// failure path below turns it back on, except the database error path, where the
			// fragment is dismissed.
			userregister.setClickable(false);
			final String pwd = userpwdedit.getText().toString();
			// Validation below runs in order: empty field, then length, then match. For "abc" and
			// "abd" the length error is reported, not the mismatch.
			final String repeatPwd = userrepeatpwd.getText().toString();		
			// 进行密码校验，验证输入的密码是否合法
			if ((pwd == null || "".equals(pwd)) || (repeatPwd == null || "".equals(repeatPwd))) {
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
						getResources().getString(R.string.pwd_input_null), getResources().getString(R.string.confirm),
						 null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						userregister.setClickable(true);
						KeyBoardUtil.openKeyBoard(userpwdedit);
					}
				});
			} else if ((pwd.length() < LOGIN_PASSWORD_MIN_LENGTH) || (repeatPwd.length() < LOGIN_PASSWORD_MIN_LENGTH)) {
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
						getResources().getString(R.string.pwd_input_style_error), getResources().getString(R.string.confirm),
						null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						userregister.setClickable(true);
						KeyBoardUtil.openKeyBoard(userpwdedit);
					}
				});
			} else if (!pwd.equals(repeatPwd)) {
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
						getResources().getString(R.string.pwd_input_login_error), getResources().getString(R.string.confirm),
						null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						userregister.setClickable(true);
						KeyBoardUtil.openKeyBoard(userpwdedit);
					}
				});
			} else {
				// Shows the background loading view before the request; each response path hides
				// it.
				setBgText(getResources().getString(R.string.register_text));
				showBgViewNotCheckNetwork();
				// 提交重置密码请求到服务端
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("checkCode", checkCode);
				map.put("passwd", pwd);

				RequestHelper.post(getActivity(), "/member/findPwd", map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						Log.d("TAG", "response -> " + json.toString());
						try {
							int status = json.getInt("status");
							if (status == 0) {
								Constant.cookieUUID = json.getString("GLOBAL_API_UUID");
								Log.d("TAG", "response ->cookieUUID: " + Constant.cookieUUID);
								
								// Once the server accepts the new password, the in-memory member's
								// code is cleared and the member is saved to the database.
								Constant.member.setCode("");
								
								// The check-code fragment is dismissed before the database write,
								// so it is gone even if the write throws.
								callback.dismissLoginPasswordFindCheckCodeFragment();
								DBTool.getInstance().updateMember(Constant.member, getActivity());
								
								hideBgView();
								ResultToast.show(getActivity(), getResources().getString(R.string.login_pwd_edit_success), -1, 0);
								dismiss();
							} else {
								hideBgView();
								DialogHelper.showDialog(getActivity(), 
										getResources().getString(R.string.prompt), json.getString("result"), 
										getResources().getString(R.string.confirm), null, 
										null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										userregister.setClickable(true);
										KeyBoardUtil.openKeyBoard(userpwdedit);
									}
								});
							}
						} catch (JSONException e1) {
							// A malformed response re-enables the button and shows a toast instead
							// of a dialog.
							userregister.setClickable(true);
							hideBgView();
							ResultToast.show(getActivity(), getResources().getString(R.string.json_error), -1, 0);
							e1.printStackTrace();
						} catch (SQLException e) {
							// A database failure still ends as success for the user, because the
							// server already returned status 0; only the local member update
							// failed.
							hideBgView();
							ResultToast.show(getActivity(), getResources().getString(R.string.login_pwd_edit_success), -1, 0);
							dismiss();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the user sees no message, just the
						// button enabled again.
						userregister.setClickable(true);
						hideBgView();
						Log.e("TAG", error.getMessage(), error);
					}
				}, "resetloginpassword", false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fails at attach time with ClassCastException when the host does not implement
	 * OnLoginInterface, which is needed to dismiss the check-code fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	callback = (OnLoginInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.set_login_password, container, false);
        v.setOnTouchListener(this);
        // 初始化背景视图组件
        this.initBgView(v, R.drawable.normal_loading);
        
        // 登录密码提交按钮
        userregister = (Button) v.findViewById(R.id.userregister);
        userregister.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again.
        userregister.setClickable(false);
        
        // 用户输入的登录密码
        userpwdedit = (EditText) v.findViewById(R.id.userpwdedit);
        userpwdedit.requestFocus();
        // Masks the typed text as a password.
        userpwdedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        userpwdedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The last character that is neither a digit nor a letter is removed, Chinese
				// included. For example, typing "ab#" leaves "ab" and shows a toast.
				if (s.length() > 0) {
					// Scans back from the end over digits and letters, stopping at the first other
					// character or at index 0. For "a1b", pos goes 2, 1, 0 and 'a' is kept; for
					// "a#1", it stops at '#' and removes it.
					int pos = s.length() -1;
					while (pos > 0 && (RegValidatorUtils.IsNumber(String.valueOf(s.charAt(pos))) || RegValidatorUtils.IsLetter(String.valueOf(s.charAt(pos))))) {
						pos--;
					}
					char c = s.charAt(pos);
					boolean iscorrect = true;
					// A Chinese character is rejected before the digit and letter test, whatever
					// that test would say about it.
					if (RegValidatorUtils.IsChinese(String.valueOf(c)))
					{  
					    iscorrect = false;
					}
					if (iscorrect) {
						if (RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c))) {
						    iscorrect = true;
					    } else {
					    	iscorrect = false;
					    }
					}
					if (!iscorrect) {
						// Deleting from the Editable starts another change round, so the watchers
						// run again on the shortened text.
						s.delete(pos, pos+1);
						Toast.makeText(getActivity(), 
								getActivity().getResources().getString(R.string.only_input_number_letter),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
        });
        // 用户输入的登录密码的重复密码
        userrepeatpwd = (EditText) v.findViewById(R.id.userrepeatpwd);
        userrepeatpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        userrepeatpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// This applies the same filter as the first field.
				if (s.length() > 0) {
					int pos = s.length() -1;
					while (pos > 0 && (RegValidatorUtils.IsNumber(String.valueOf(s.charAt(pos))) || RegValidatorUtils.IsLetter(String.valueOf(s.charAt(pos))))) {
						pos--;
					}
					char c = s.charAt(pos);
					boolean iscorrect = true;
					if (RegValidatorUtils.IsChinese(String.valueOf(c)))
					{  
					    iscorrect = false;
					}
					if (iscorrect) {
						if (RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c))) {
						    iscorrect = true;
					    } else {
					    	iscorrect = false;
					    }
					}
					if (!iscorrect) {
						s.delete(pos, pos+1);
						Toast.makeText(getActivity(), 
								getActivity().getResources().getString(R.string.only_input_number_letter),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
        });
        
        title = (TitleView) v.findViewById(R.id.title);
        title.setTitle(getResources().getString(R.string.user_register_pwd_title));
        title.showBack();
        title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
        });
        
        // This watcher is added after the filter. Because the filter's delete is itself a change,
        // the last call it receives sees the filtered text. It is attached only here, so the
        // repeat field's length never enables the button.
        userpwdedit.addTextChangedListener(new EditTextChangedListener());
		
        KeyBoardUtil.openKeyBoard(userpwdedit);
        return v;
    }
    
	/**
	 * Pops the back stack, then removes this fragment. A NullPointerException, raised when no
	 * fragment manager is available, is logged and ignored.
	 */
	@Override
	public void dismiss() {
		try {
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
		}
	}
	
	// EditText输入改变监听事件，提交按钮可用和不可用的动态设置
    private class EditTextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable edit) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			isCanClick(arg0.toString());
		}
    }
	
	/**
	 * Enables submit from six characters up: five characters disable it, six enable it.
	 */
	private void isCanClick(String input) {
		if (input.length() > 5) {
			enableClick();
		} else {
			disableClick();
		}
	}
	
	private static final int EDITTEXT_MAX_NUMBER_COUNT = 5;

	/**
	 * The clickable flag and the background change together, so the button's look matches whether
	 * it responds.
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
