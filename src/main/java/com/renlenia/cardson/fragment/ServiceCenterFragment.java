/*
 * Shows the service number from a string resource and, when its row is tapped, passes that same
 * string to ringUp from the base class. The title's back button calls dismiss.
 */
package com.renlenia.cardson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.view.TitleView;

/**
 * Customer service screen of the settings: shows the service number and calls it after a
 * confirmation. Touches are consumed so views underneath stay inactive.
 */
public class ServiceCenterFragment extends BaseFragment implements View.OnTouchListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_center, container, false);
		view.setOnTouchListener(this);
		TextView ringuptext = (TextView) view.findViewById(R.id.ringuptext);
		// The label and the number that is dialled come from the same resource, so changing it
		// updates both.
		ringuptext.setText(getResources().getString(R.string.cardson_tel_show));
		view.findViewById(R.id.ringuplayout).setOnClickListener(this);

		TitleView title = (TitleView) view.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.service_center_title));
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
		if (v.getId() == R.id.ringuplayout) {
			// The ring-up row is the only view this fragment registers for clicks.
			ringUp(getResources().getString(R.string.cardson_tel_show));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
