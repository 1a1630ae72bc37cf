/*
 * Shows the steps of a walking route as list rows, each with its instruction text and its distance
 * in metres. Rows are recycled through a ViewHolder stored in the view tag, and getView fills only
 * the two text fields. addAll moves items in rather than sharing them: it copies the caller's
 * entries into the adapter's own list and then empties the caller's list.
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
import com.renlenia.cardson.entity.WalkDetailItem;

import java.util.ArrayList;
import java.util.List;

public class WalkDetailAdapter extends BaseAdapter {

	private List<WalkDetailItem> walkDetailItemList = new ArrayList<WalkDetailItem>();
	private Context mContext;

	/**
	 * 步行路线详情列表
	 * @param context
	 */
	public WalkDetailAdapter(Context context) {
		super();
		mContext = context;
	}

	public int getCount() {
		// Guards against a null list by reporting zero rows.
		return (walkDetailItemList != null? walkDetailItemList.size():0);
	}

	public Object getItem(int position) {
		// Returns null rather than throwing for a position outside 0..size-1.
		return (walkDetailItemList != null?(position >= 0 && position < walkDetailItemList.size() ? 
				walkDetailItemList.get(position): null):null);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView leftIcon;
		public TextView instruction;
		public TextView distance;
		public ImageView walkDotIcon;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final WalkDetailItem item = (WalkDetailItem) getItem(position);
		ViewHolder viewholder; // 声明一个缓存ViewHolder
		if (convertView == null) {
			viewholder = new ViewHolder(); // 内存一个缓存ViewHolder
			convertView = LayoutInflater.from(mContext).inflate(R.layout.walk_detail_item, null); // 填充Xml Layout
			viewholder.instruction = (TextView) convertView.findViewById(R.id.walkInstruction);
			viewholder.distance = (TextView) convertView.findViewById(R.id.walkDistance);
			viewholder.leftIcon = (ImageView) convertView.findViewById(R.id.walkIcon);
			viewholder.walkDotIcon = (ImageView) convertView.findViewById(R.id.walkDotIcon);
			
			convertView.setTag(viewholder); // 将ViewHolder关联到View的标签
		} else {
			viewholder = (ViewHolder) convertView.getTag(); // 直接复用已有的ViewHolder，防止多次加载View
		}

		viewholder.instruction.setText(item.getInstruction());
		// The distance is shown with an "m" appended, so 120 is shown as "120m".
		viewholder.distance.setText(item.getDistance()+"m");
		
		return convertView;
	}

	/**
	 * Appends, then clears the list passed in, so the caller's list is empty afterwards and only
	 * the adapter keeps the entries.
	 */
	public void addAll(List<WalkDetailItem> walkDetailItem) {
		walkDetailItemList.addAll(walkDetailItem);
		walkDetailItem.clear();
	}

	public void clear() {
		walkDetailItemList.clear();
	}

}
