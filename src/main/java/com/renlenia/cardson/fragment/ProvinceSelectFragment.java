/*
 * Loads the city string-array once per view, shows only the text before the first comma of each
 * entry in an AreaAdapter list, and passes the matching full entry to openCityFragment on a tap.
 * The host must implement OnMemberInfoInterface, which is checked on attach. The title's back
 * button calls dismiss.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.AreaAdapter;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the provinces. Each entry of the "city" array reads "province,arrayName", where arrayName
 * names the string-array of that province's cities; a tap hands the whole entry to the host,
 * which opens the city list. Touches are consumed so views underneath stay inactive.
 */
public class ProvinceSelectFragment extends BaseFragment implements View.OnTouchListener {
	private OnMemberInfoInterface callback;
	/**
	 * Kept as a field so the item listener can map a tapped position back to the full entry;
	 * positions line up because names is built in the same order.
	 */
	private String[] provinces;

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
		View view = inflater.inflate(R.layout.city_select, container, false);
		view.setOnTouchListener(this);

		provinces = getResources().getStringArray(R.array.city);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < provinces.length; i++) {
			// For an entry reading A,B the list shows A; an entry with no comma is shown whole,
			// since split then returns the entry itself.
			names.add(provinces[i].split(",")[0]);
		}
		AreaAdapter adapter = new AreaAdapter(getActivity());
		adapter.setList(names);
		ListView provinceListView = (ListView) view.findViewById(R.id.arealist);
		provinceListView.setAdapter(adapter);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Passes the unsplit entry, so the host still receives the array name after the
				// comma.
				callback.openCityFragment(provinces[position]);
			}
		});

		TitleView title = (TitleView) view.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.member_address_select_title_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Left empty because the list handles its taps through the item listener, and no view here
	 * registers the fragment for clicks.
	 */
	@Override
	public void onClickEffective(View view) {
	}
}
