/*
 * Lists ID types by name in a ListViewCompat. Each row is an idtype_list_item wrapped in a
 * SlideView that reports slides to the list, shares the given ScrollStatus and carries the current
 * IDType. Items come in through addAll, which empties the caller's list, and getList exposes the
 * live backing list.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.IDType;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;

public class IDTypeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IDType> idList = new ArrayList<IDType>();
	private ScrollStatus scrollStatus;

	private ListViewCompat listView;

	public IDTypeListAdapter(Context mContext, ScrollStatus scrollStatus,
			ListViewCompat listView) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return idList.size();
	}

	@Override
	public Object getItem(int position) {
		return idList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	class ViewHolder {
		public TextView idtypename;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IDType idType = (IDType) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.idtype_list_item, null);
			// The inflated layout becomes the content of a SlideView, which is what gets returned
			// and later comes back as convertView.
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(convertView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			holder = new ViewHolder();
			holder.idtypename = (TextView) convertView
					.findViewById(R.id.idtypename);
			// The holder is tagged on the SlideView so the else branch can read it from a recycled
			// row; the cast below relies on every recycled view being such a SlideView.
			slideView.setTag(holder);
			convertView = slideView;
		} else
			holder = (ViewHolder) convertView.getTag();

		((SlideView) convertView).setSlideTag(idType);
		holder.idtypename.setText(idType.getIdTypeName());
		return convertView;
	}

	/**
	 * Appends the items in order, then empties the caller's list; no refresh is triggered here.
	 */
	public void addAll(List<IDType> list){
		idList.addAll(list);
		list.clear();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<IDType> getList(){
		return idList;
	}
	
	public void clear(){
		idList.clear();
	}
}
