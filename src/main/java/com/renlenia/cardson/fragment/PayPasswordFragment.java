/*
 * Collects a new six-digit payment password on an on-screen number pad and hands it to the host
 * activity. The action string, set before the view is created, picks the prompt and title texts
 * and is passed on with the password. Taps on the grid append digits to or delete them from the
 * bordered text view, and the submit button is enabled only while six digits are entered. On
 * submit the entry is compared with oldPayPwd and either forwarded through the activity callback
 * or rejected with a dialog that clears the input.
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

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.GridKeyBoardAdapter;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.wheelview.BorderTextView;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener{

	private Context mContext;
	
	private List<String>keyboardList;
	private GridKeyBoardAdapter adapter;
	private GridView gridview;
	private View paypwdsubmit;
	private TitleView title;
	private TextView paypwdtext;
	private BorderTextView borderTextView;
	
	/**
	 * Expected to be "setpaypwd", "editpaypwd" or "findeditpaypwd"; it must be set before
	 * onCreateView runs, because a null value makes action.equals throw NullPointerException
	 * there.
	 */
	private String action;
	/**
	 * Password the new entry must differ from; when it stays null, String.equals(null) is false,
	 * so every entry is forwarded.
	 */
	private String oldPayPwd;
	
	
	private OnPayPasswordInterface callback;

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

	public void setmContext(Context context){
		this.mContext = context;
	}
	
	/**
	 * Returning true consumes every touch on the root view, so touches do not fall through to
	 * views underneath this fragment.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// do nothing to cancel event response
		return true;
	}
	
	/**
	 * The host activity must implement OnPayPasswordInterface; any other activity makes attaching
	 * fail with ClassCastException.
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
    	// Any other action leaves the prompt text from the layout unchanged.
    	if(action.equals("setpaypwd")){
    		paypwdtext.setText(R.string.pay_pwd_reminder);
    	}else if(action.equals("editpaypwd")){
    		paypwdtext.setText(R.string.pay_pwd_edit_reminder);
    	}else if(action.equals("findeditpaypwd")){
    		paypwdtext.setText(R.string.pay_pwd_edit_reminder);
    	}
    	gridview = (GridView)v.findViewById(R.id.gridview);
    	title = (TitleView)v.findViewById(R.id.title);
		title.showBack();
		// Every action other than these two, including "editpaypwd", gets the edit title.
		if(action.equals("setpaypwd")){
			title.setTitle(this.getResources().getString(R.string.user_register_pay_pwd_set));
		}else if(action.equals("findeditpaypwd")){
			title.setTitle(this.getResources().getString(R.string.pay_pwd_find_text));
		}else{
			title.setTitle(this.getResources().getString(R.string.pay_pwd_edit_text));
		}
		title.setBackClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// The adapter is built from mContext, so setmContext must be called before the view is
		// created.
		adapter = new GridKeyBoardAdapter(mContext);
		
    	// Twelve keys fill a phone-style grid: positions 0 to 8 hold "1" to "9", position 10 holds
    	// "0", and the blank positions 9 and 11 serve as an empty key and the delete key.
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
    	// Submit starts disabled because no digits have been entered yet.
    	disableClick();
    	
    	borderTextView = (BorderTextView)v.findViewById(R.id.bordertextview);
    	borderTextView.resetLayoutParams();
    	
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Digits are appended only while fewer than six are shown; for example, with six
				// digits a tap on "5" adds nothing, and a tap on position 11 removes one, leaving
				// five.
				if(position != 9 && position != 11 && borderTextView.getTextLength() < 6){
					String value = (String)adapter.getItem(position);
					borderTextView.appendChar(value);
				}else if(position == 11){
					borderTextView.delLastChar();
				}
				
				// Recomputed after every tap, so deleting from six to five digits disables submit
				// again.
				if(borderTextView.getTextLength() >= 6){
					enableClick();
				}else{
					disableClick();
				}
			}
    	});
    	
    	// A long press on the delete key clears the whole entry; returning true consumes the
    	// press, so no ordinary click follows it.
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
     * Pops the back stack and then removes this fragment; once the fragment is detached
     * getFragmentManager() returns null, and the resulting NullPointerException is logged instead
     * of thrown.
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
	
	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){
		case R.id.paypwdsubmit:
			// An entry equal to the old password is rejected with a dialog, and closing that
			// dialog clears the digits and disables submit so the user types again.
			if(!borderTextView.getText().equals(oldPayPwd)){
				callback.repeatPayPassword(borderTextView.getText(),oldPayPwd,action);
			}else{
				DialogHelper.showDialog(getActivity(), getResources().getString(R.string.prompt), 
						getResources().getString(R.string.pay_pwd_same_with_old_pwd), 
						getResources().getString(R.string.confirm), null, 
						null, new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								borderTextView.clearText();
								disableClick();
							}
						});
			}
			break;
		}
	}
	
}
