/*
 * Second step of setting a six-digit pay password: the user retypes it on an on-screen number pad,
 * and submit compares the entry with previousPwd, which the host set earlier. The host activity
 * must implement OnPayPasswordInterface. onAttach keeps it as callback, which shows and hides
 * loading and receives the result. The action string picks the title, the button label and what
 * submit does. For "setpaypwd" the fragment posts the password to the server itself and finishes
 * any open recharge activities. Other actions hand the typed password, oldPayPwd and action to
 * callback, which goes on to a check-code step.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.PingAnQuickRechargeActivity;
import com.renlenia.cardson.PingAnRechargeActivity;
import com.renlenia.cardson.PingAnRechargeConfirmActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.GridKeyBoardAdapter;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.wheelview.BorderTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码重复输入组件
 * 
 */
public class PayPasswordRepeatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	private GridView gridview;
	
	// 自定义密码键盘
	private GridKeyBoardAdapter adapter;
	private List<String> keyboardList;
	private BorderTextView borderTextView;
	private Button paypwdsubmit;
	/**
	 * Password from the first entry. The retyped digits must equal it exactly, and a null value
	 * counts as a mismatch.
	 */
	private String previousPwd;
	/**
	 * oldPayPwd is sent to the server as oldPayPasswd and passed to the callback unchanged. action
	 * must be non-null before onCreateView runs, because it is compared with equals there.
	 */
	private String oldPayPwd, action;
	private OnPayPasswordInterface callback;
	private TitleView title;
		
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Used to build the keypad adapter, so it must be set before the view is created.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	public void setPreviousPwd(String previousPwd) {
		this.previousPwd = previousPwd;
	}
	public String getOldPayPwd() {
		return oldPayPwd;
	}
	public void setOldPayPwd(String oldPayPwd) {
		this.oldPayPwd = oldPayPwd;
	}
	
	/**
	 * Returning true consumes every touch that reaches the root view, so taps on empty areas do
	 * not fall through to views beneath this fragment.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}
	
	/**
	 * Fails at attach time with ClassCastException when the host does not implement
	 * OnPayPasswordInterface, since submit, loading and results all go through callback.
	 */
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	callback = (OnPayPasswordInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.pay_pwd_repeat_set, container, false);
        v.setOnTouchListener(this);
        
        gridview = (GridView) v.findViewById(R.id.gridview);
        title = (TitleView) v.findViewById(R.id.title);
        title.showBack();
        // Any other action leaves the title the layout gives.
        if (action.equals("setpaypwd")) {
        	title.setTitle(this.getResources().getString(R.string.user_register_pay_pwd_set));
        } else if (action.equals("editpaypwd")) {
        	title.setTitle(this.getResources().getString(R.string.pay_pwd_edit_text));
        } else if (action.equals("findeditpaypwd")) {
        	title.setTitle(this.getResources().getString(R.string.pay_pwd_find_text));
        }
        title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
        });
        // Twelve keys in reading order: positions 0-8 are 1-9, position 9 is a blank key, 10 is 0,
        // and 11 is a blank key used as delete.
        adapter = new GridKeyBoardAdapter(mContext);
        keyboardList = new ArrayList<String>();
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
        
        paypwdsubmit = (Button) v.findViewById(R.id.paypwdsubmit);
        // Only setpaypwd finishes on this screen; the other actions continue to another step, so
        // their button reads next.
        if (action.equals("setpaypwd")) {
        	paypwdsubmit.setText(R.string.finish_text);
        } else { 
        	paypwdsubmit.setText(R.string.next);
        }
        paypwdsubmit.setOnClickListener(this);
        
        // The button starts disabled until six digits are entered.
        disableClick();
        
        borderTextView = (BorderTextView) v.findViewById(R.id.bordertextview);
        borderTextView.resetLayoutParams();
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 9 is the blank key and does nothing; position 11 removes the last
				// digit.
				if (position == 9) {
					// do nothing
				} else if (position == 11) {
					borderTextView.delLastChar();
				} else {
					// Digits beyond six are ignored, so a seventh tap leaves the text unchanged
					// and the button enabled.
					if (borderTextView.getTextLength() < 6) {
						String appstr = (String) adapter.getItem(position);
						borderTextView.appendChar(appstr);
					}
				}
					
				// Recomputed after every tap; for example, deleting from six digits to five
				// disables the button again.
				if (borderTextView.getTextLength() >= 6) {
					enableClick();
				} else {
					disableClick();
				}
			} 
        });
        
        // Long-pressing the delete key clears all digits. Returning true stops the long press from
        // also firing a normal item click.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 11) {
					borderTextView.clearText();
					disableClick();
				}
				return true;
			}
        	
        });
		
        return v;
    }
    
    /**
     * Enabling and disabling change the background and the clickable flag together, so look and
     * behaviour stay in step.
     */
    public void enableClick() {
    	paypwdsubmit.setBackgroundResource(R.drawable.app_long_btn_bg);
		paypwdsubmit.setClickable(true);
    }
    
    public void disableClick() {
    	paypwdsubmit.setBackgroundResource(R.drawable.btn_submit_unclick);
    	paypwdsubmit.setClickable(false);
    }
    
	/**
	 * Pops the back stack and also removes this fragment in a new transaction. A
	 * NullPointerException, raised when no fragment manager is available after detach, is logged
	 * and ignored.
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
    
    /**
     * Hides any loading indicator started by submitPayPassword, so it does not outlive this
     * screen.
     */
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		if (callback != null) {
			callback.hidelLoading();
		}
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.paypwdsubmit:
			// On a mismatch an error dialog appears. When it is dismissed, the digits are cleared
			// and the button disabled, so the user retypes from scratch.
			if (previousPwd == null || !previousPwd.equals(borderTextView.getText())) {
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt),
						getResources().getString(R.string.pay_pwd_repeat_error1), getResources().getString(R.string.confirm),
						null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// dialog消失后，清空输入项
						borderTextView.clearText();
						disableClick();
					}
				});
				break;
			} else if (action.equals("setpaypwd")) {
				// Here the input equals previousPwd, so previousPwd is sent as the new password
				// with an empty check code.
				submitPayPassword(oldPayPwd, previousPwd, "", action);
				// 让支付密码设置页面finish掉，使关闭时，充值等页面也一起退出
				if (PingAnRechargeConfirmActivity.instance != null) {
					// These activities are finished right after the request is queued, without
					// waiting for its result.
					PingAnRechargeConfirmActivity.instance.finish();
				}
				
				if (PingAnQuickRechargeActivity.instance != null) {
					PingAnQuickRechargeActivity.instance.finish();
				}
				
				if (PingAnRechargeActivity.instance != null) {
					PingAnRechargeActivity.instance.finish();
				}
			} else {
				// For the edit and find actions, the check-code step receives the typed password.
				callback.startCheckCodeInputFragment(borderTextView.getText(), oldPayPwd, action);
			}
		default:
			break;
		}
	}
	
    /**
     * 设置支付密码
     * @param oldPayPasswd 旧支付密码
     * @param payPasswd 新支付密码
     * @param checkCode 验证码
     * @param action 操作
     */
    public void submitPayPassword(String oldPayPasswd, String payPasswd, String checkCode, final String action) {
    	callback.showLoading(getResources().getString(R.string.submit_text));
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("oldPayPasswd", oldPayPasswd);
		map.put("payPasswd", payPasswd);
		// The request type follows action: 4 for setpaypwd, 5 for editpaypwd, 6 for
		// findeditpaypwd. Any other action sends no type.
		if (action.equals("setpaypwd")) {
			map.put("type", String.valueOf(4));
		} else if (action.equals("editpaypwd")) {
			map.put("type", String.valueOf(5));
		} else if (action.equals("findeditpaypwd")) {
			map.put("type", String.valueOf(6));
		}

		RequestHelper.post(getActivity(), "/memberinfo/setPayPassword", map, new Response.Listener<JSONObject>() { 
			@Override
			public void onResponse(JSONObject json) {
				Log.d("TAG", "response -> " + json.toString());
				callback.hidelLoading();
				try {
					// Status 0 means success; any other status shows the server's result text in a
					// dialog.
					int status = json.getInt("status");
					if (status == 0) {
						// The returned GLOBAL_API_UUID replaces the shared Constant.cookieUUID
						// before the callback is told of the new password. The callback gets the
						// fields oldPayPwd and previousPwd, not this method's arguments.
						Constant.cookieUUID = json.getString("GLOBAL_API_UUID");
						Log.d("TAG", "response ->cookieUUID: " + Constant.cookieUUID);
						// 设置支付密码接口
						callback.setPayPassword(oldPayPwd, previousPwd, "", action);
					} else {
						// The response can arrive after the fragment has left its activity. With
						// no activity no dialog can be shown, so the listener returns.
						if (getActivity() == null) return;
						DialogHelper.showDialog(getActivity(), 
								getResources().getString(R.string.prompt), json.getString("result"), 
								getResources().getString(R.string.confirm), null, 
								null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {}
						});
					}
				} catch (JSONException e) {
					// A missing or mistyped status, GLOBAL_API_UUID or result field lands here and
					// shows a generic JSON error.
					if (getActivity() == null) return;
					DialogHelper.showDialog(getActivity(), 
							getActivity().getResources().getString(R.string.prompt), 
							getActivity().getResources().getString(R.string.json_error), 
							getActivity().getResources().getString(R.string.confirm),  
							null, null,	new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {}
					});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Loading is hidden before the activity check, so it is cleared even when the
				// fragment is detached.
				callback.hidelLoading();
				Log.e("TAG", error.getMessage(), error);
				if (getActivity() == null) return;
	        	DialogHelper.showDialog(getActivity(), 
	        			getActivity().getResources().getString(R.string.prompt), 
	        			getActivity().getResources().getString(R.string.submit_failure_text), 
	        			getActivity().getResources().getString(R.string.confirm), 
	        			null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
					}
				});
			}
		}, "paypasswordcheckcode", true);
	}
}
