/*
 * Shows route steps as rows, each with its instruction text and its distance followed by "m".
 * getCount and getItem handle a null list and out-of-range positions. Rows are recycled through a
 * ViewHolder kept in the view tag. addAll moves items in by emptying the list it is given.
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

public class DriveDetailAdapter extends BaseAdapter {
	
	private List<WalkDetailItem> walkDetailItemList = new ArrayList<WalkDetailItem>();
	private Context mContext;

	public DriveDetailAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return walkDetailItemList != null ? walkDetailItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0 to size-1 returns null instead of throwing.
		return walkDetailItemList != null && position < walkDetailItemList.size() && position >= 0 ? walkDetailItemList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		WalkDetailItem item = (WalkDetailItem) getItem(position);
		
		ViewHolder holder;
		
		// Only a new row inflates drive_detail_item and looks up its views. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drive_detail_item, null);
			holder.instruction = (TextView) convertView.findViewById(R.id.walkInstruction);
			holder.distance = (TextView) convertView.findViewById(R.id.walkDistance);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.walkIcon);
			holder.walkDotIcon = (ImageView) convertView.findViewById(R.id.walkDotIcon);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.instruction.setText(item.getInstruction());
		// The distance is shown with a literal "m" suffix, for example 150 becomes "150m".
		holder.distance.setText(item.getDistance()+"m");
		
		return convertView;
	}

	
	// 添加多个元素，并清空传入的列表
	public void addAll( List<WalkDetailItem> list ) {
		// The adapter keeps its own references to the items. The caller's list is cleared right
		// afterwards, so the caller must not expect its contents to stay after this call.
		walkDetailItemList.addAll( list );
		list.clear();
	}
	
	// 删除所有元素
	public void clear() {
		walkDetailItemList.clear();
	}
	
	class ViewHolder {

		public TextView distance;
		public TextView instruction;
		public ImageView walkDotIcon;
		public ImageView leftIcon;
	}
}
