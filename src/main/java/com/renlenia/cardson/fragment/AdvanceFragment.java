/*
 * Shows a feedback form with a content field and a contact field, and posts both to /feedback/add.
 * The submit button passes through BaseFragment's repeated-click filter into onClickEffective.
 * That method rejects empty content, URL-encodes both fields, shows the loading overlay and sends
 * the request tagged "advance". When the reply has status 0, the fragment stores GLOBAL_API_UUID
 * in Constant.cookieUUID and closes the form; any other status shows the server's result text.
 * onDestroyView cancels any request still outstanding under the same tag, and the back button
 * hides the keyboard of the focused field before dismissing.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {
	
	private EditText advanceedit;
	private EditText contactsedit;
	private View advancesubmitbtn;
	private TitleView title;

	/**
	 * Returning true consumes every touch on the root view, so touches stop here instead of
	 * reaching views behind this fragment.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.advance, parent, false);
		
		
		view.setOnTouchListener(this);
		// This binds the loading overlay; it must run before submit, because showBgView and
		// setBgText do nothing while bgview is null.
		initBgView(view, R.drawable.normal_loading);
		
		advanceedit = (EditText)view.findViewById(R.id.advanceedit);
		// The content field takes focus first, so the keyboard opened at the end of this method
		// appears for it.
		advanceedit.requestFocus();
		contactsedit = (EditText)view.findViewById(R.id.contactsedit);
		advancesubmitbtn = view.findViewById(R.id.advancesubmitbtn);
		advancesubmitbtn.setOnClickListener(this);
		
		title = (TitleView) view.findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.advance_title));
        title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only the focused field's keyboard is hidden; if neither field has focus, no
				// keyboard call is made.
				if(advanceedit.hasFocus()){
					KeyBoardUtil.cancelKeyBoard(advanceedit);
				}else if(contactsedit.hasFocus()){
					KeyBoardUtil.cancelKeyBoard(contactsedit);
				}
				
				dismiss();
			}
		});
        KeyBoardUtil.openKeyBoard(advanceedit);
		return view;
	}
	
	@Override
	public void dismiss() {
		try {
			// The fragment is popped from the back stack and also removed in its own transaction;
			// once it is detached, getFragmentManager gives null and the NPE is caught.
			getFragmentManager().popBackStack();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.remove(this);
			transaction.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
		}
	}

	@Override
	public void onDestroyView() {
		// an answer that comes after the form is gone is not delivered
		RequestHelper.cancelRequest(getActivity(), "advance");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onClickEffective(View view) {
		switch (view.getId()) {
		case R.id.advancesubmitbtn:
			String advance = advanceedit.getText().toString();
			String contracts = contactsedit.getText().toString();
			
			// Only an exactly empty string is rejected; content of "  " passes this check and is
			// sent trimmed to an empty string.
			if(advance == null || "".equals(advance)){
				ResultToast.show(getActivity(), getResources().getString(
						R.string.advance_content_null), -1, Toast.LENGTH_SHORT);
			}else{
				Map<String, String> postParams = new HashMap<String, String>();
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run; for example, "a b" is encoded as "a+b".
				try {
					postParams.put("content", URLEncoder.encode(advance.trim(),"UTF-8"));
					postParams.put("contract", URLEncoder.encode(contracts.trim(),"UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// The false result of showBgView is ignored: with no network the overlay stays
				// hidden, but the post is still sent.
				showBgView();
				setBgText(getResources().getString(R.string.submit_text));
				// The "advance" tag is the same one onDestroyView cancels by.
				RequestHelper.post(getActivity(), "/feedback/add", postParams,
						new Response.Listener<JSONObject>() {
							
							@Override
							public void onResponse(JSONObject jsonObject) {
								Log.d("TAG", "response -> "
										+ jsonObject.toString());
								try {
									// The overlay is hidden first, so it goes away whatever the
									// status turns out to be.
									hideBgView();

									int status = jsonObject.getInt("status");
									if (status == 0) {
										// If GLOBAL_API_UUID is missing, getString throws; the
										// catch then shows the save-failure toast even though
										// status was 0.
										Constant.cookieUUID = jsonObject
												.getString("GLOBAL_API_UUID");
										Log.d("TAG",
												"response ->cookieUUID: "
														+ Constant.cookieUUID);
										
										ResultToast.show(getActivity(), getResources().getString(
												R.string.prompt_advance_success), -1, Toast.LENGTH_SHORT);
										// The keyboard is closed before dismiss, while a field can
										// still report focus.
										closeKeyboard();
										dismiss();
									} else {
										// If the reply has no "result" key, this throws into the
										// catch and the generic failure toast is shown instead.
										ResultToast.show(getActivity(), jsonObject.getString("result"), -1, Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									hideBgView();

									ResultToast.show(getActivity(), getResources().getString(
											R.string.prompt_save_failure), -1, Toast.LENGTH_SHORT);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								hideBgView();

								ResultToast.show(getActivity(), getResources().getString(
										R.string.prompt_save_failure), -1, Toast.LENGTH_SHORT);
								Log.e("TAG", error.getMessage(), error);
							}
						}, "advance", true);
			}
			

			break;
		default:
			break;
		}

	}
	
	private void openKeyboard(){
		if(advanceedit.hasFocus()){
			KeyBoardUtil.openKeyBoard(advanceedit);
		}else if(contactsedit.hasFocus()){
			KeyBoardUtil.openKeyBoard(contactsedit);
		}
	}
	
	/**
	 * Only the field that currently has focus is checked; if neither has focus, nothing is hidden.
	 */
	private void closeKeyboard(){
		if(advanceedit.hasFocus()){
			KeyBoardUtil.cancelKeyBoard(advanceedit);
		}else if(contactsedit.hasFocus()){
			KeyBoardUtil.cancelKeyBoard(contactsedit);
		}
	}
	
}
