/*
 * Lists the steps of a walking route, each row showing the road passed, the step's duration and
 * its distance. Rows reuse a plain ViewHolder stored as the view's tag. The list is filled with
 * addAll, which empties the source list, or one step at a time with add.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.WalkPathItem;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FootAdapter extends BaseAdapter{

	private List<WalkPathItem> walkPathItemList = new ArrayList<WalkPathItem>();
	private Context mContext;
	public FootAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Guards against a null list even though the field starts as an empty ArrayList.
		return walkPathItemList != null ? walkPathItemList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to size - 1 give null instead of throwing.
		return walkPathItemList
				!=null && position <walkPathItemList.size() && position >=0? walkPathItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		WalkPathItem item = (WalkPathItem) getItem(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drive_route_item, null);
			holder.roadname = (TextView) convertView.findViewById(R.id.roadname);
			holder.durationtext = (TextView) convertView.findViewById(R.id.durationtext);
			holder.distancetext = (TextView) convertView.findViewById(R.id.distancetext);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The road name is prefixed with 途经 ("via").
		holder.roadname.setText("途经"+item.getRoadName());
		// The duration is divided by 60 before formatting; for example, 300 becomes 5.
		holder.durationtext.setText(TimeUtil.calculatede(mContext, item.getDuration()/60));
		holder.distancetext.setText(DistanceUtil.calculate(mContext, item.getDistance()));
		return convertView;
	}

	/**
	 * Appends the steps and then clears the caller's list; no notifyDataSetChanged is called.
	 */
	public void addAll(List<WalkPathItem> list) {
		walkPathItemList.addAll(list);
		list.clear();
	}

	public void add(WalkPathItem walkPathItem) {
		walkPathItemList.add(walkPathItem);
	}

	public List<WalkPathItem> getList() {
		return walkPathItemList;
	}

	public void clear() {
		walkPathItemList.clear();
	}
	
	class ViewHolder {
		public TextView roadname;
		public TextView durationtext;
		public TextView distancetext;
	}

}
