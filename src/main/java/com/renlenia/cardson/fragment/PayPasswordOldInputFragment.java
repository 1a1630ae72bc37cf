/*
 * Asks for the current six-digit payment password on an on-screen number pad and verifies it with
 * the server before the host activity moves on. Keypad handling matches the new-password screen:
 * grid taps append or delete digits, and submit is enabled only at six digits. Submit posts the
 * entry to a check endpoint while the activity shows a loading indicator. A zero status passes the
 * verified password to the activity callback, and every failure path shows a dialog whose
 * dismissal clears the entry and disables submit.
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
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.GridKeyBoardAdapter;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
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

public class PayPasswordOldInputFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener{

	private Context mContext;
	
	private List<String>keyboardList;
	private GridKeyBoardAdapter adapter;
	private GridView gridview;
	private View paypwdsubmit;
	private TitleView title;
	private TextView paypwdtext;
	private BorderTextView borderTextView;
	
	private OnPayPasswordInterface callback;

	public void setmContext(Context context){
		this.mContext = context;
	}
	
	/**
	 * Returning true consumes every touch on the root view, so touches do not reach views beneath
	 * this fragment.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// do nothing to cancel event response
		return true;
	}
	
	/**
	 * The host activity must implement OnPayPasswordInterface, because both loading control and
	 * the verified password go through it; otherwise attaching throws ClassCastException.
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
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	View v = inflater.inflate(R.layout.pay_pwd_set, container, false);
    	v.setOnTouchListener(this);
    	paypwdtext = (TextView)v.findViewById(R.id.paypwdtext);
    	// The prompt is always the old-password reminder, so no action string is needed here.
    	paypwdtext.setText(R.string.pay_pwd_old_reminder);
    	
    	gridview = (GridView)v.findViewById(R.id.gridview);
    	title = (TitleView)v.findViewById(R.id.title);
		title.showBack();
		title.setTitle(this.getResources().getString(R.string.pay_pwd_edit_text));
		title.setBackClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// Built from mContext, which must be set through setmContext before the view is created.
		adapter = new GridKeyBoardAdapter(mContext);
		
    	// Positions 0 to 8 are "1" to "9", position 10 is "0", and the blank positions 9 and 11
    	// are the empty key and the delete key.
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
    	
    	paypwdsubmit = v.findViewById(R.id.paypwdsubmit);
    	paypwdsubmit.setOnClickListener(this);
    	// Submit stays disabled until six digits are entered.
    	disableClick();
    	
    	borderTextView = (BorderTextView)v.findViewById(R.id.bordertextview);
    	borderTextView.resetLayoutParams();
    	
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// With fewer than six digits a digit key appends; for example, with three entered,
				// a tap on position 4 adds "5". Position 11 deletes the last digit at any length.
				if(position != 9 && position != 11 && borderTextView.getTextLength() < 6){
					String value = (String)adapter.getItem(position);
					borderTextView.appendChar(value);
				}else if(position == 11){
					borderTextView.delLastChar();
				}
				
				if(borderTextView.getTextLength() >= 6){
					enableClick();
				}else{
					disableClick();
				}
			}
    	});
    	
    	// Long-pressing the delete key wipes the entry; returning true stops a normal click from
    	// also firing.
    	gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if(position == 11){
					borderTextView.clearText();
					disableClick();
				}
				return true;
			}
    	});
    	
    	
    	return v;
    }
    
    
	public void enableClick(){
		paypwdsubmit.setBackgroundResource(R.drawable.app_long_btn_bg);
		paypwdsubmit.setClickable(true);
	}
	
	public void disableClick(){
		paypwdsubmit.setBackgroundResource(R.drawable.btn_submit_unclick);
		paypwdsubmit.setClickable(false);
	}
    
    /**
     * popBackStack followed by an explicit remove; a NullPointerException from a detached
     * fragment's missing manager is caught and logged.
     */
    @Override
	public void dismiss(){
		try {
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (NullPointerException e){
			Log.e("ProvinceSelectFragment","fragment has destroy");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Submit does not check the password locally; the text goes to the server through
	 * checkOldPayPassword.
	 */
	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){
		case R.id.paypwdsubmit:
			checkOldPayPassword(borderTextView.getText());
			break;
		}
	}
	
	/**
	 * check old pay password is right
	 */
	public void checkOldPayPassword(final String oldPayPwd){
		// The loading indicator shown here is hidden in each callback path before any dialog
		// appears.
		callback.showLoading(this.getResources().getString(R.string.check_old_paypwd));
		// The entered password is sent as the single form field "payPasswd".
		Map<String,String> map=new HashMap<String,String>();
		map.put("payPasswd", oldPayPwd);
		RequestHelper.post(getActivity(), "/memberinfo/checkOldPayPasswd", map,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());
					// Loading is hidden before parsing, so it is hidden even when the fields below
					// are missing.
					callback.hidelLoading();
					try{
						int status = response.getInt("status");
						// Status 0 means the server accepted the password; the same text, captured
						// as the final parameter, is handed to the activity for the next step.
						if(status == 0){
							callback.checkOldPayPassword(oldPayPwd);
						}else{
							// Any non-zero status shows the server's own "result" message, and
							// dismissing it resets the entry for another attempt.
							DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), 
									response.getString("result"), 
									getResources().getString(R.string.confirm), null, 
									null, new DialogInterface.OnDismissListener(){
										@Override
										public void onDismiss(DialogInterface arg0) {
											borderTextView.clearText();
											disableClick();
										}
							});
						}
					}catch (JSONException e){
						// Reached when "status" or, on failure, "result" is missing or has the
						// wrong type; the entry is reset after the JSON error dialog closes.
						callback.hidelLoading();
						DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), 
								getResources().getString(R.string.json_error), 
								getResources().getString(R.string.confirm), null, 
								null, new DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss(DialogInterface arg0) {
										borderTextView.clearText();
										disableClick();
									}
						});
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server failures hide the loading indicator, show a generic
					// request error and reset the keypad entry once the dialog is dismissed.
					callback.hidelLoading();
					Log.e("TAG", error.getMessage(), error);
					DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), 
							getResources().getString(R.string.request_error), 
							getResources().getString(R.string.confirm), null, 
							null, new DialogInterface.OnDismissListener(){
								@Override
								public void onDismiss(DialogInterface arg0) {
									borderTextView.clearText();
									disableClick();
								}
					});
				}
			},"paypasswordoldinput",true);
	}
}
