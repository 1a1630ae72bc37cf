/*
 * Inflates the about layout, fills the version label and routes a tap on the agreement row to the
 * host through OnSoftSettingInterface. onAttach fails fast if the host lacks that interface, so
 * callback is set before any view exists. The title's back button calls dismiss.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.interfaces.OnSoftSettingInterface;
import com.renlenia.cardson.util.DeviceUtil;
import com.renlenia.cardson.view.TitleView;

/**
 * About screen of the settings: the app version and the way to the user agreement. Touches are
 * consumed so views underneath stay inactive.
 */
public class AboutFragment extends BaseFragment implements View.OnTouchListener {
	private OnSoftSettingInterface callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rethrowing with the activity's name makes a wrong host show up at attach time instead of
		// at the first tap.
		try {
			callback = (OnSoftSettingInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSoftSettingInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		view.setOnTouchListener(this);
		TextView appversion = (TextView) view.findViewById(R.id.appversion);
		// For a version name of 2.1, the label reads V2.1.
		appversion.setText("V" + DeviceUtil.getAppVersionName(getActivity()));
		// The fragment can be the click listener because its base class supplies that interface;
		// the agreement row is the only id onClickEffective acts on.
		view.findViewById(R.id.protocollayout).setOnClickListener(this);

		TitleView title = (TitleView) view.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.app_about));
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
		if (v.getId() == R.id.protocollayout) {
			callback.openCardsOnProtocolFragment();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
