/*
 * Collects the old login password and a new one typed twice, and strips any character that fails
 * the letter-or-digit check as it is typed. When the confirm button is pressed and the values pass
 * local checks, it hands the old and new passwords to the host activity's setLoginPassword. Each
 * failed check shows a notice, and dismissing that notice reopens the keyboard on the focused
 * field. The keyboard is opened on the old-password field at creation and closed from it when the
 * view is destroyed.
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
import android.widget.EditText;
import android.widget.Toast;

import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.view.TitleView;

public class LoginPasswordEditFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener{

	private TitleView title;
	private View getcheckcodebtn;
	private EditText oldloginpwdedit;
	private EditText newloginpwdedit;
	private EditText newloginpwdrepeatedit;
	/**
	 * This is an inclusive minimum: onClickEffective accepts lengths of 7 or more and applies it
	 * to the old password as well as both new fields.
	 */
	public static final int LOGIN_PASSWORD_MIN_LENGTH = 7;
	private OnMemberInfoInterface callback;
	
	 @Override 
     public boolean onTouch(View v, MotionEvent event) 	{
		return true;
	 }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.login_pwd_edit, container, false);	
        view.setOnTouchListener(this);
        
        oldloginpwdedit = ((EditText)view.findViewById(R.id.oldloginpwdedit));
        oldloginpwdedit.requestFocus();
        oldloginpwdedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldloginpwdedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				// Scans from the end and deletes only the rightmost rejected character, then
				// stops. A character passes only when RegValidatorUtils.IsChinese rejects it and
				// IsNumber or IsLetter accepts it. Deleting from the Editable calls
				// afterTextChanged again, so any other bad characters are removed one per call,
				// each with its own toast. Example: pasting "ab#c!" removes '!' first, then '#',
				// leaving "abc".
				for(int pos = s.length() - 1; pos >= 0; pos--) {
					boolean iscorrect = true;
					char c = s.charAt(pos);
					if(RegValidatorUtils.IsChinese(String.valueOf(c))) {
						iscorrect = false;
					}
					if(iscorrect) {
						if(!(RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c)))) {
							iscorrect = false;
						}
					}
					if(!iscorrect) {
						s.delete(pos,pos+1);
						Toast.makeText(getActivity(), R.string.only_input_number_letter, Toast.LENGTH_SHORT).show(); 
						break;
					}	
				}			
			}
        });
        
        newloginpwdedit = ((EditText)view.findViewById(R.id.newloginpwdedit));
        newloginpwdedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newloginpwdedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				// Same one-character-per-pass filter as the old-password field, so pasted text is
				// cleaned here too.
				for(int pos = s.length() - 1; pos >= 0; pos--) {
					boolean iscorrect = true;
					char c = s.charAt(pos);
					if(RegValidatorUtils.IsChinese(String.valueOf(c))) {
						iscorrect = false;
					}
					if(iscorrect) {
						if(!(RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c)))) {
							iscorrect = false;
						}
					}
					if(!iscorrect) {
						s.delete(pos,pos+1);
						Toast.makeText(getActivity(), R.string.only_input_number_letter, Toast.LENGTH_SHORT).show(); 
						break;
					}	
				}
			}
        });
        
        newloginpwdrepeatedit = ((EditText)view.findViewById(R.id.newloginpwdrepeatedit));
        newloginpwdrepeatedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newloginpwdrepeatedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				// Same filter again for the repeated new password, so all three fields accept only
				// the same characters.
				for(int pos = s.length() - 1; pos >= 0; pos--) {
					boolean iscorrect = true;
					char c = s.charAt(pos);
					if(RegValidatorUtils.IsChinese(String.valueOf(c))) {
						iscorrect = false;
					}
					if(iscorrect) {
						if(!(RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c)))) {
							iscorrect = false;
						}
					}
					if(!iscorrect) {
						s.delete(pos,pos+1);
						Toast.makeText(getActivity(), R.string.only_input_number_letter, Toast.LENGTH_SHORT).show(); 
						break;
					}	
				}
			}
        });
    
        getcheckcodebtn = view.findViewById(R.id.getcheckcodebtn);
        getcheckcodebtn.setOnClickListener(this);
        
        title = (TitleView)view.findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.login_pwd_edit_title));
        title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {  
				dismiss();
			}
		});
        // Opens the keyboard on the old-password field, which was given focus above.
        KeyBoardUtil.openKeyBoard(oldloginpwdedit);
        return view;    
    }	
	
	@Override
	public void dismiss() {
		try{
			// popBackStack runs first, then an explicit remove. A detached fragment has no
			// FragmentManager, and the NullPointerException that follows is caught and logged.
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
        	ft.remove(LoginPasswordEditFragment.this);
        	ft.commit();
		} catch(NullPointerException e){
        	Log.e("ProvinceSelectFragment", "fragment has destroy");
        }
	}
	
	@Override
	public void onDestroyView() {
		// Closes the keyboard from the old-password field before the view goes away.
		KeyBoardUtil.cancelKeyBoard(oldloginpwdedit);
		super.onDestroyView();
	}
	
	 @Override
	 public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	           // The host activity must implement OnMemberInfoInterface, or attaching fails with a
	           // ClassCastException.
	           callback = (OnMemberInfoInterface) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
	        }
	 }

	@Override
	public void onClickEffective(View v) {
		switch(v.getId()) {
			case R.id.getcheckcodebtn:
				String oldLoginPwd = oldloginpwdedit.getText().toString();
				String newLoginPwd = newloginpwdedit.getText().toString();
				String newRepeatLoginPwd = newloginpwdrepeatedit.getText().toString();
				
				// Checks run in a fixed order and only the first failure is reported: any empty
				// field, then any field under the minimum length, then new and repeat not
				// matching, then new equal to old. Example: old "abc1234" with new and repeat both
				// "abc12345" passes all four, so setLoginPassword receives both strings.
				if(!("".equals(oldLoginPwd) || "".equals(newLoginPwd) || "".equals(newRepeatLoginPwd))) {
					if(oldLoginPwd.length() >= LOGIN_PASSWORD_MIN_LENGTH && newLoginPwd.length() >= LOGIN_PASSWORD_MIN_LENGTH && newRepeatLoginPwd.length() >= LOGIN_PASSWORD_MIN_LENGTH) {		
						if(!newLoginPwd.equals(newRepeatLoginPwd)) {
							DialogHelper.showDialog(getActivity(), 
									getResources().getString(R.string.prompt), 
									getResources().getString(R.string.pwd_repeat_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
				                   @Override
				                   public void onDismiss(DialogInterface dialog) {
				                	   	openFocusKeyBoard();
				                   }
				                });
						} else if(oldLoginPwd.equals(newLoginPwd)) {
							DialogHelper.showDialog(getActivity(), 
									getResources().getString(R.string.prompt), 
									getResources().getString(R.string.pwd_same_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
				                   @Override
				                   public void onDismiss(DialogInterface dialog) {
				                	   	openFocusKeyBoard();
				                   }
				                });
						} else {
							// Only the local checks have run at this point; the old password is
							// not verified here.
							callback.setLoginPassword(oldLoginPwd,newLoginPwd);
						}
					} else {
						DialogHelper.showDialog(getActivity(), 
								getResources().getString(R.string.prompt), 
								getResources().getString(R.string.pwd_input_style_error),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {
			                   @Override
			                   public void onDismiss(DialogInterface dialog) {
			                	   	openFocusKeyBoard();
			                   }
			                });
					}
				} else {
					DialogHelper.showDialog(getActivity(), 
							getResources().getString(R.string.prompt), 
							getResources().getString(R.string.pwd_input_empty),
							getResources().getString(R.string.confirm),
							null, null, new DialogInterface.OnDismissListener() {
		                   @Override
		                   public void onDismiss(DialogInterface dialog) {
		                	   	openFocusKeyBoard();
		                   }
		                });
				}
			break;
		}
		
	}
	
	/**
	 * Reopens the keyboard on whichever field has focus, checking old, new, then repeat; if none
	 * of the three has focus, no keyboard opens.
	 */
	public void openFocusKeyBoard() {
       	if(oldloginpwdedit.hasFocus()) {
       		KeyBoardUtil.openKeyBoard(oldloginpwdedit);
       	} else if(newloginpwdedit.hasFocus()) {	
       		KeyBoardUtil.openKeyBoard(newloginpwdedit);
       	} else if(newloginpwdrepeatedit.hasFocus()) {
       		KeyBoardUtil.openKeyBoard(newloginpwdrepeatedit);
       	}
	}
}
