/*
 * Screen for editing the member's display name, limited to digits, ASCII letters and characters in
 * the U+4E00–U+9FA5 range. The caller sets the starting name with setName before the view is
 * created. While the user types, the watcher checks only the last character after each change: it
 * deletes a disallowed one and shows a toast. The save button re-checks the whole text with
 * RegValidatorUtils before handing it to the hosting activity's setMemberName, so it also catches
 * text inserted elsewhere.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberNameEditFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener{
	private EditText nameEditText;
	/**
	 * Starting text, set through setName before onCreateView reads it; null leaves the field
	 * empty.
	 */
	private String name;
	private TitleView title;
	private OnMemberInfoInterface callback;
	
	public MemberNameEditFragment(){
		
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void onClickEffective(View view) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root view, so nothing behind this screen
		// receives it.
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.member_name_edit, container, false);
		view.setOnTouchListener(this);
		
		nameEditText = (EditText) view.findViewById(R.id.usernameedit);
		nameEditText.requestFocus();
		nameEditText.setText(name);
		// Puts the cursor after the existing name; skipped when the name is null or empty.
		if(name!=null&&name.length()>0){
			nameEditText.setSelection(name.length());
		}
		nameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
				  // Only the last character is tested. Typing "ab!" deletes "!" because it matches
				  // none of the three patterns, while a digit, an ASCII letter or a character in
				  // the U+4E00–U+9FA5 range stays.
				  char c = s.charAt(s.length()-1);
				  boolean iscorrect = false;
				  Pattern p = Pattern.compile("[0-9]*");       
			      Matcher m = p.matcher(String.valueOf(c)); 
				  if(m.matches()){
					 iscorrect = true;
				  } 
				  if(!iscorrect){
					  p = Pattern.compile("[a-zA-Z]");      
					  if(p.matcher(String.valueOf(c)).matches()){
						 iscorrect = true;
					  }
				  }
				  if(!iscorrect){
					  p = Pattern.compile("[\u4E00-\u9FA5]");      
					  if(p.matcher(String.valueOf(c)).matches()){
						 iscorrect = true;
					  }
				  }
				  if(!iscorrect){
					  // Deleting inside afterTextChanged fires the watcher again, which then
					  // checks the new last character. A pasted run of disallowed characters at
					  // the end is therefore trimmed one at a time, with a toast for each.
					  s.delete(s.length()-1, s.length());
					  ResultToast.show(getActivity(), getResources().getString(R.string.prompt_member_name_input_error), -1, 0);
				  }
				  
				}
			}
		});
		
		title = (TitleView) view.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(
				R.string.member_name_edit_title_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		title.showNext();
		title.setNextText(getResources().getString(
				R.string.member_name_edit_save_text));
		title.setNextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = nameEditText.getText().toString();
				// Empty text shows the not-null toast. Otherwise each character must pass one of
				// the RegValidatorUtils digit, lower-case, upper-case or Chinese checks, and the
				// first failure stops the scan.
				if(name!=null&&!"".equals(name)){
					boolean iscorrect = true;
					for(int i=0;i<name.length();i++){
						char c = name.charAt(i);
						  if(!RegValidatorUtils.IsNumber(String.valueOf(c))&&
								  !RegValidatorUtils.IsLowChar(String.valueOf(c))&&
								  !RegValidatorUtils.IsUpChar(String.valueOf(c))&&
								  !RegValidatorUtils.IsChinese(String.valueOf(c))){
							 iscorrect = false;
							 break;
						  }
					}
					if(iscorrect){
					   // A valid name is only passed to the activity; this listener does not
					   // dismiss the fragment.
					   callback.setMemberName(name);
					}else{
						ResultToast.show(getActivity(), getResources().getString(R.string.prompt_member_name_input_error), -1, 0);
					}
				}else{
					ResultToast.show(getActivity(), getResources().getString(R.string.prompt_member_name_not_null), -1, 0);
				}
			}
		});
		KeyBoardUtil.openKeyBoard(nameEditText);
		return view;
	}
	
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
	
	@Override
	public void onDestroyView() {
		// Closes the keyboard that onCreateView opened on the name field.
		KeyBoardUtil.cancelKeyBoard(nameEditText);
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			 // The host activity must implement OnMemberInfoInterface, or attaching throws a
			 // ClassCastException.
			 callback = (OnMemberInfoInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
}
