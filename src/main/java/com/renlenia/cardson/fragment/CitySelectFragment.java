/*
 * Lists the areas of one province and reports the tapped entry to the host activity. The caller
 * supplies the province name and the list through setters before the fragment is shown. Both
 * values go into the saved-instance Bundle and are read back in onCreateView only when the fields
 * are still null, as after recreation. Tapping a row calls OnMemberInfoInterface.selectCity with
 * the province name and the tapped item.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.AreaAdapter;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CitySelectFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener{
	private ListView areaListView;
	private TitleView title;
	private TextView citytext;
	private List<String> areaList;
	private AreaAdapter adapter;
	private OnMemberInfoInterface callback;
	private String provinceName;
	/**
	 * 点击事件
	 */
	@Override
	public void onClickEffective(View arg0) {
	}

	/**
	 * Used to build the adapter. When no setter supplied it, onCreateView falls back to the host
	 * activity.
	 */
	private Context mContext;
	
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<String> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<String> areaList) {
		this.areaList = areaList;
	}
	
	/**
	 * ontouch事件
	 * 禁用下层其他的控件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	
	/**
	 * 实现的绑定方法
	 */
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// The host activity must implement OnMemberInfoInterface, or attaching fails with a
        	// rethrown ClassCastException.
        	callback = (OnMemberInfoInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values already set through the setters take precedence over the saved ones.
		if (savedInstanceState != null) {
			if (provinceName == null) provinceName = savedInstanceState.getString("provinceName");
			if (areaList == null) areaList = savedInstanceState.getStringArrayList("areaList");
		}
		if (mContext == null) mContext = getActivity();
		View view =inflater.inflate(R.layout.area_select, container,false);
		view.setOnTouchListener(this);
		citytext = (TextView)view.findViewById(R.id.citytext);
		citytext.setText(provinceName);
		areaListView = (ListView)view.findViewById(R.id.arealist);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				// The adapter's item is cast to String, so the list must hold the area names as
				// strings.
				callback.selectCity(provinceName, (String)adapter.getItem(position));
			}
		});
		adapter = new AreaAdapter(mContext);
		adapter.setList(areaList);
		areaListView.setAdapter(adapter);
		title = (TitleView)view.findViewById(R.id.title);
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
	
	/**
	 * 关闭fragment
	 */
	public void dismiss(){
		  // Pops the back stack, then removes this fragment in a separate transaction. A
		  // NullPointerException from a missing fragment manager is only logged.
		  try{
			   getFragmentManager().popBackStack();
			   FragmentTransaction ft=getFragmentManager().beginTransaction();
			   ft.remove(CitySelectFragment.this);
			   ft.commit();
		  }catch(NullPointerException e){
			  Log.e("ProvinceSelectFragment", "fragment has destroy");
		  }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("provinceName", provinceName);
		// The list is copied into an ArrayList because the Bundle stores only that type. A null
		// list is not saved, so restoring leaves the field null.
		if (areaList != null) outState.putStringArrayList("areaList", new ArrayList<String>(areaList));
	}

	public void onDestroyView() {
        super.onDestroyView();
    }
}
