/*
 * Shows driving route segments, one row per DrivePathItem, using the drive_route_item layout and
 * reusing rows through a ViewHolder tag. Each row shows the road name behind a fixed prefix, a
 * duration that TimeUtil formats after the item's duration is divided by 60, and the distance that
 * DistanceUtil formats. The item list is filled with add or addAll and emptied with clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.DrivePathItem;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends BaseAdapter {

	private List<DrivePathItem> drivePathItemList = new ArrayList<DrivePathItem>();

	private Context mContext;

	public CarAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return drivePathItemList != null ? drivePathItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position below 0 or at or past the list size.
		return drivePathItemList != null && position < drivePathItemList.size()
				&& position >= 0 ? drivePathItemList.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrivePathItem item = (DrivePathItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.drive_route_item, null);

			holder.roadname = (TextView) convertView.findViewById(R.id.roadname);
			holder.durationtext = (TextView) convertView
					.findViewById(R.id.durationtext);
			holder.distancetext = (TextView) convertView
					.findViewById(R.id.distancetext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.roadname.setText("途经" + item.getRoadName());
		holder.durationtext.setText(TimeUtil.calculatede(mContext,
				item.getDuratation() / 60));
		holder.distancetext.setText(DistanceUtil.calculate(mContext,
				item.getDistance()));
		return convertView;
	}

	/**
	 * Appends the given items and then empties the caller's list. The adapter does not notify its
	 * view here.
	 */
	public void addAll(List<DrivePathItem> list) {
		this.drivePathItemList.addAll(list);
		list.clear();
	}

	public void add(DrivePathItem drivePathItem) {
		this.drivePathItemList.add(drivePathItem);
	}

	/**
	 * Returns the backing list itself rather than a copy.
	 */
	public List<DrivePathItem> getList() {
		return drivePathItemList;
	}

	public void clear() {
		this.drivePathItemList.clear();
	}

	class ViewHolder {
		public TextView roadname;
		public TextView durationtext;
		public TextView distancetext;
	}

}
