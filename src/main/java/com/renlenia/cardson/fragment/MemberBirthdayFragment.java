package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.util.Constant;

/**
 * Birthday picker laid over the member info screen. It opens on the saved birthday, if any, and
 * hands the picked date to the host as "year-month-day" without leading zeros, the form the
 * member's birthday fields hold. Touches are consumed so views underneath stay inactive.
 */
public class MemberBirthdayFragment extends BaseFragment implements View.OnTouchListener {
	private OnMemberInfoInterface callback;
	private DatePicker birthdayview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (OnMemberInfoInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMemberInfoInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timepicker, container, false);
		view.setOnTouchListener(this);
		birthdayview = (DatePicker) view.findViewById(R.id.birthdayview);
		birthdayview.setMaxDate(System.currentTimeMillis());
		// A year of "0" means no birthday was saved, as on the member info screen.
		String year = Constant.member.getMemberBirthdayYear();
		if (year != null && !"0".equals(year)) {
			try {
				birthdayview.updateDate(Integer.parseInt(year),
						Integer.parseInt(Constant.member.getMemberBirthdayMonth()) - 1,
						Integer.parseInt(Constant.member.getMemberBitthdayDay()));
			} catch (NumberFormatException e) {
				// An unreadable saved date leaves the picker on today.
			}
		}
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(this);
		view.findViewById(R.id.btn_datetime_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.btn_datetime_sure:
			String birthday = birthdayview.getYear() + "-" + (birthdayview.getMonth() + 1) + "-" + birthdayview.getDayOfMonth();
			dismiss();
			callback.setMemberBirthday(birthday);
			break;
		case R.id.btn_datetime_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
