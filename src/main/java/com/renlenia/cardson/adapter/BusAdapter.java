/*
 * Shows bus route summaries, one row per BusPathItem, using the bus_route_item layout with a
 * ViewHolder kept as the row's tag. Each row shows the line name, a duration that TimeUtil formats
 * from the item's duration divided by 60, and the walking distance that DistanceUtil formats
 * behind a fixed walking label. Items arrive through add or addAll and leave through clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BusPathItem;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BusAdapter extends BaseAdapter{
	
	private List<BusPathItem> busPathItemList = new ArrayList<BusPathItem>();
	
	private Context mContext;
	
	public BusAdapter(Context mContext){
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return  busPathItemList!=null ? busPathItemList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..size-1 yield null instead of throwing.
		return  busPathItemList!=null && position < busPathItemList.size() && position >= 0 ? busPathItemList.get(position) : null ;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusPathItem item = (BusPathItem) getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_route_item, null);
			holder.buslinename = (TextView)convertView.findViewById(R.id.buslinename);
			holder.durationtext = (TextView)convertView.findViewById(R.id.durationtext);
			holder.walkdistancetext = (TextView)convertView.findViewById(R.id.walkdistancetext);
			// The holder is stored on the row, so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.buslinename.setText(item.getBusLineName());
		holder.durationtext.setText(TimeUtil.calculatede(mContext, item.getDuratation()/60));
		holder.walkdistancetext.setText("步行"+DistanceUtil.calculate(mContext, item.getWalkDistance()));
		return convertView;
	}
	
	/**
	 * Appends the items and then clears the list passed in, so the caller's list is empty
	 * afterwards.
	 */
	public void addAll(List<BusPathItem> list){
		this.busPathItemList.addAll(list);
		list.clear();
	}
	
	public void add(BusPathItem busPathItem){
		this.busPathItemList.add(busPathItem);
	}
	
	public List<BusPathItem> getList(){
		return busPathItemList;
	}
	
	public void clear(){
		this.busPathItemList.clear();
	}
	
	class ViewHolder {
		public TextView buslinename;
		public TextView durationtext;
		public TextView walkdistancetext;
	}

}
