/*
 * Two-row menu that only forwards to the host: the edit row asks it to collect the old pay
 * password, and the recover row asks it to start recovery. The host must implement
 * OnPayPasswordInterface, or attaching fails with a ClassCastException naming the activity. The
 * title's back button calls dismiss.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.view.TitleView;

/**
 * Shown when a pay password is already set: change it (old password first) or recover it. The host
 * closes this screen once the new password is saved. Touches are consumed so views underneath stay
 * inactive.
 */
public class PayPasswordOptionFragment extends BaseFragment implements View.OnTouchListener {
	private OnPayPasswordInterface callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (OnPayPasswordInterface) activity;
		} catch (ClassCastException e) {
			// Wrapping the cast failure adds the activity's name, so a wrong host shows up at
			// attach time rather than on the first tap.
			throw new ClassCastException(activity.toString() + " must implement OnPayPasswordInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_password_option, container, false);
		view.setOnTouchListener(this);
		view.findViewById(R.id.paypwdeditlayout).setOnClickListener(this);
		view.findViewById(R.id.paypwdfindlayout).setOnClickListener(this);

		TitleView title = (TitleView) view.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.pay_pwd_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onClickEffective(View v) {
		// Ids other than the two rows fall through with no effect.
		switch (v.getId()) {
		case R.id.paypwdeditlayout:
			callback.inputOldPayPassword();
			break;
		case R.id.paypwdfindlayout:
			callback.findPayPassword();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
