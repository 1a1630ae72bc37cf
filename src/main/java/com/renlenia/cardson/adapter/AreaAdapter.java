/*
 * Holds its own list of names and shows one per row. setList replaces the whole content and
 * redraws. getView inflates a row only when none is recycled, and keeps the row's TextView in a
 * ViewHolder in the view's tag.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择列表(省份或城市名)，每行一个名称
 */
public class AreaAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> areaList = new ArrayList<String>();

	public AreaAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * A null list leaves the adapter empty.
	 */
	public void setList(List<String> list) {
		// The names are copied into this adapter's own list. Later changes to the caller's list
		// show only after another setList.
		areaList.clear();
		if (list != null) {
			areaList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across setList calls.
		return position;
	}

	class ViewHolder {
		public TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.area_select_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row keeps its holder, so only the text is reset here.
		holder.name.setText(areaList.get(position));
		return convertView;
	}
}
