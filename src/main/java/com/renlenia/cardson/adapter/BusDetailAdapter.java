/*
 * Lists the steps of one bus route, with each BusDetailItem becoming a row that has a type icon, a
 * connecting dot and a text instruction built from its stations. The row's place in the list
 * decides extra text: the first row may begin with a walk to the start station, and the last row
 * may become a walk to the destination. Items are loaded with addAll and removed with clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BusDetailItem;

import java.util.ArrayList;
import java.util.List;

public class BusDetailAdapter extends BaseAdapter {

	private List<BusDetailItem> busDetailItemList = new ArrayList<BusDetailItem>();

	private Context mContext;

	public BusDetailAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return busDetailItemList != null ? busDetailItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return busDetailItemList != null && position < busDetailItemList.size()
				&& position >= 0 ? busDetailItemList.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		BusDetailItem item = (BusDetailItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bus_detail_item, null);

			holder.instruction = (TextView) convertView
					.findViewById(R.id.busInstruction);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.busIcon);
			holder.busDotIcon = (ImageView) convertView
					.findViewById(R.id.busDotIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row hides its dot. Every other row sets it visible again, which a recycled row
		// needs.
		if (position == busDetailItemList.size() - 1) {
			holder.busDotIcon.setVisibility(View.GONE);
		} else {
			holder.busDotIcon.setVisibility(View.VISIBLE);
		}
		// The walking icon is the default. Only the two line-type strings checked below replace
		// it, and a null type keeps it.
		holder.leftIcon.setImageResource(R.drawable.walk_icon);
		if (item.getBusLineType() != null && item.getBusLineType().equals("普通公交线路")) {
			holder.leftIcon.setImageResource(R.drawable.bus_change_icon);
		} else if (item.getBusLineType() != null && item.getBusLineType().equals("地铁线路")) {
			holder.leftIcon.setImageResource(R.drawable.subway_icon);
		} 
		// The stop count shown is passStationNum plus one, so an item with 3 passed stations reads
		// 4.
		holder.instruction
				.setText("从 " + item.getDepartureBusStation() + " 出发，"
						+ "经过 " + (item.getPassStationNum() + 1) + " 站 到达 "
						+ item.getArrivalBusStation());

		// The first row gets the walk prepended when it has walking distance and a line type.
		// Otherwise, the last row with walking distance is replaced by a walk-to-destination
		// sentence. A one-row list that meets the first condition takes the first branch.
		if (position == 0 && item.getWalkDistance() > 0
				&& item.getBusLineType() != null) {
			holder.instruction.setText("步行 " + item.getWalkDistance()
					+ " 米，到达起点， 从 " + item.getDepartureBusStation()
					+ " 出发，" + "经过 " + (item.getPassStationNum() + 1)
					+ " 站 到达 " + item.getArrivalBusStation());
		} else if (position == busDetailItemList.size() - 1
				&& item.getWalkDistance() > 0) {
			holder.instruction.setText("步行 " + item.getWalkDistance() + " 米，到达目的地");
		}

		return convertView;
	}

	public void addAll(List<BusDetailItem> list) {
		this.busDetailItemList.addAll(list);
		list.clear();
	}

	public void clear() {
		this.busDetailItemList.clear();
	}

	class ViewHolder {
		public TextView instruction;
		public ImageView leftIcon;
		public ImageView busDotIcon;
	}

}
