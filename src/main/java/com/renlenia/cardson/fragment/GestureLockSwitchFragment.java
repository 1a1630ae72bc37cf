/*
 * Lets the member switch the gesture lock on or off, or edit it, but only after the login password
 * typed into a confirm dialog is checked by a POST to "/memberinfo/checkPasswd". The use switch
 * starts from Constant.member's gesture flag. Each later toggle, and each tap on the password row,
 * calls checkLoginPassword with an action string that decides what a successful check does.
 * Opening and editing are handed to the host activity through OnMemberInfoInterface, while closing
 * is finished here. The isRun field lets code move the switch without starting another check.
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
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.GestureLockUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.UISwitchButton;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureLockSwitchFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener{

	/**
	 * These action tags never leave this class: they go from the switch or row click into
	 * checkLoginPassword, where they pick the success branch and the revert rule.
	 */
	private final String ACTION_GESTURER_LOCK_SWITCH_OPEN = "open";
	private final String ACTION_GESTURER_LOCK_SWITCH_CLOSE = "close";
	private final String ACTION_GESTURER_LOCK_EDIT = "edit";
	
	/**
	 * One-shot guard on the use switch listener. While it is false, the next checked change only
	 * sets it back to true and opens no dialog. Set it false only when setChecked will really
	 * change the value; otherwise a later real toggle is swallowed.
	 */
	private boolean isRun = true;
	private OnMemberInfoInterface callback;
	private TitleView title;
	private UISwitchButton gesturelockuseswitch;
	private UISwitchButton gesturelocktrailswitch;
	private View gesturelocktraillayout;
	private View gesturelockpwdlayout;
	private CustomConfirmDialog.Builder builder;
	
	public void setRun(boolean isRun){
		this.isRun = isRun;
	}
	
	 @Override
     public boolean onTouch(View v, MotionEvent event) {
		 return true;
     }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.gesture_lock_switch, container, false);
        view.setOnTouchListener(this);
        
        gesturelocktraillayout = view.findViewById(R.id.gesturelocktraillayout);
        gesturelockpwdlayout = view.findViewById(R.id.gesturelockpwdlayout);
        gesturelockpwdlayout.setOnClickListener(this);
        
        gesturelockuseswitch = (UISwitchButton) view.findViewById(R.id.gesturelockuseswitch);
        // The initial state is applied before the listener is attached below, so placing the
        // switch here never opens a password dialog.
        if(Constant.member.getGesturePasswordUsedFlag() == 1){
	        try {
				responseGestureLockOpen();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        } else {
        	gesturelockuseswitch.setChecked(false);
        	responseGestureLockClose();
        }
        gesturelockuseswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		// Example: a server error after turning the switch off reverts it to on with isRun
        		// false; this call then sees false, restores true and skips the prompt.
        		if(isRun){
        			if(isChecked){
        				checkLoginPassword(ACTION_GESTURER_LOCK_SWITCH_OPEN);
        			}else {
        				checkLoginPassword(ACTION_GESTURER_LOCK_SWITCH_CLOSE);
        			}
        		} else {
        			isRun = true;
        		}
        	}
        });
        
        gesturelocktrailswitch = (UISwitchButton) view.findViewById(R.id.gesturelocktrailswitch);
        gesturelocktrailswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		
        	}
        });
        
        title = (TitleView)view.findViewById(R.id.title);
        title.showBack();
		title.setTitle(getResources().getString(R.string.gesture_lock_title));
        title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        return view;
    }
	
	/**
	 * With isRun true, changing the value here fires the use switch listener and opens the
	 * password dialog; call setRun(false) first to move the switch silently.
	 */
	public void setSwitch(boolean isSwitch){
		gesturelockuseswitch.setChecked(isSwitch);
	}
	
	@Override
	public void dismiss() {
		// getFragmentManager() returns null once the fragment is detached; the
		// NullPointerException that follows is caught and logged.
		try{
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
        	ft.remove(GestureLockSwitchFragment.this);
        	ft.commit();
		} catch(NullPointerException e){
        	Log.e("ProvinceSelectFragment", "fragment has destroy");
        }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnMemberInfoInterface, or attaching fails with a
        // ClassCastException.
        try {
            callback = (OnMemberInfoInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){
			case R.id.gesturelockpwdlayout:
				checkLoginPassword(ACTION_GESTURER_LOCK_EDIT);
				break;
		} 
	}
	
	/**
	 * Confirming with an empty field shows an empty-input notice and reopens this dialog when the
	 * notice is dismissed, so the loop ends only with a non-empty password or a cancel. Cancel
	 * closes both the dialog and this fragment.
	 */
	private void checkLoginPassword(final String action){
		builder = DialogHelper.showConfirmDialog(getActivity(), 
			getResources().getString(R.string.test_login_pwd_prompt), 
			getResources().getString(R.string.gesture_input_login_pwd_reminder),
			getResources().getString(R.string.confirm), 
			getResources().getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
		
            @Override  
            public void onClick(final DialogInterface confirm, int which) {  
            	String passwd = builder.getEditTextContent();
            	if(!"".equals(passwd)){
	        		Map<String, String> map = new HashMap<String, String>();
	        		map.put("passwd", passwd);
	        		RequestHelper.post(getActivity(), "/memberinfo/checkPasswd", map, new Response.Listener<JSONObject>() {
	
				    	@Override
				        public void onResponse(JSONObject response) {
				    		Log.d("TAG",response.toString());
				        	try {
				        		int status = response.getInt("status");
				    			// Status 0 means the password matched. Any other status shows the
				    			// server's "result" text and reopens the password dialog for the
				    			// same action once that notice is dismissed.
				    			if (status == 0) {
				    				if (ACTION_GESTURER_LOCK_SWITCH_OPEN.equals(action)) {
				    					callback.openGestureLockPassword();
				    				} else if (ACTION_GESTURER_LOCK_SWITCH_CLOSE.equals(action)) {
										// Closing is completed locally: both rows are hidden, the
										// stored gesture password is reset through GestureLockUtil
										// and 0 is passed as the used flag.
										responseGestureLockClose();
										GestureLockUtil.resetPassWord("", getActivity());
										GestureLockUtil.setGestureLockUsedFlag(getActivity(), 0);
				    				} else if (ACTION_GESTURER_LOCK_EDIT.equals(action)) {
				    					callback.openGestureLockPassword();
				    				}
									builder.clearEditTextContent();
				    				confirm.dismiss();
				    			} else {
									builder.clearEditTextContent();
				    				confirm.dismiss();
				    				DialogHelper.showDialog(getActivity(), 
				    						getResources().getString(R.string.prompt),
				    						response.getString("result"), 
				    						getResources().getString(R.string.confirm),
				    						null, null, new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
							    					checkLoginPassword(action);
												}
								    		});
				    			}
				        	} catch (JSONException e) {
			    				Log.e("GestureLockSwithcFragment", "json parse error");
			    			} catch (SQLException e) {
			    				Log.e("GestureLockSwithcFragment", "sql error");
			    			} catch(IllegalStateException e){
			    				Log.e("GestureLockSwithcFragment", "Fragment GestureLockSwitchFragment{441c2a18} not attached to Activity");
			    			}
				        }

				    }, new Response.ErrorListener(){
				    	@Override
				    	public void onErrorResponse(VolleyError error) {
				    		Log.e("GestureLockSwithcFragment", "server error");
				    		// previous is the switch state before the user's toggle, since a close
				    		// starts from on and an open from off. Example: switching off gives
				    		// action close, previous true and isChecked false, so isRun is cleared
				    		// and the switch goes back to on without a prompt. Edit requests never
				    		// touch the switch. A switch already at previous is left alone, so
				    		// isRun stays true.
				    		boolean previous = ACTION_GESTURER_LOCK_SWITCH_CLOSE.equals(action);
				    		if (!ACTION_GESTURER_LOCK_EDIT.equals(action) && gesturelockuseswitch.isChecked() != previous) {
				    			isRun = false;
				    			gesturelockuseswitch.setChecked(previous);
				    		}
				    		builder.clearEditTextContent();
				    		confirm.dismiss();
				    	}
				    },"gesturelockswitch",true);
            	} else {
            		builder.clearEditTextContent();
				    confirm.dismiss();
				    DialogHelper.showDialog(getActivity(), 
				    		getResources().getString(R.string.prompt),
				    		getResources().getString(R.string.pwd_input_empty), 
				    		getResources().getString(R.string.confirm),
				    		null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									checkLoginPassword(action);
								}
				    		});
            	}
		}}, new DialogInterface.OnClickListener() {  
			 
            @Override  
            public void onClick(DialogInterface dialog,int which) {  
            	// The stored used flag is not changed on cancel; only a successful check changes
            	// it.
            	dialog.dismiss(); 
			   	dismiss();
            }  
		}, null, null, true, false, 16);  
		
	}
	
	/**
	 * Shows the password-edit row, hides the trail row and passes 1 to
	 * GestureLockUtil.setGestureLockUsedFlag.
	 */
	public void responseGestureLockOpen() throws SQLException{
		gesturelockuseswitch.setChecked(true);
		gesturelocktraillayout.setVisibility(View.GONE);
		gesturelockpwdlayout.setVisibility(View.VISIBLE);
		GestureLockUtil.setGestureLockUsedFlag(getActivity(), 1);
	}
	
	/**
	 * Hides both rows but leaves the switch and the stored flag as they are; callers set those
	 * themselves.
	 */
	public void responseGestureLockClose(){
		gesturelocktraillayout.setVisibility(View.GONE);
		gesturelockpwdlayout.setVisibility(View.GONE);
	}
}
