/*
 * Feeds hot-search keywords into a four-column grid, one TextView per cell, from a list the caller
 * fills through add, addAll, remove and clear. None of these call notifyDataSetChanged. Each bind
 * picks a rounded-corner background from the cell's position and the list size, and the first cell
 * also gets a highlight text color. The Running flag is only stored and returned.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.SearchHot;

import java.util.ArrayList;
import java.util.List;

public class SearchHotGridAdapter extends BaseAdapter {
	private static final int COLUMN_COUNT = 4;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean Running;
	List<SearchHot> mDatas = new ArrayList<SearchHot>();

	public SearchHotGridAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		Running = false;
	}

	public int getCount() {
		return mDatas.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHot searchHot = (SearchHot) getItem(position);
		ViewHolder aHolder;
		if (convertView == null) {
			aHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_hot_grid_item, null);
			aHolder.textitem = (TextView) convertView.findViewById(R.id.textitem);
			// The inflated default colors are kept so that a recycled cell that was once position
			// 0 can go back to them.
			aHolder.defaultTextColors = aHolder.textitem.getTextColors();
			convertView.setTag(aHolder);
		}else {
			aHolder = (ViewHolder) convertView.getTag();
		}
		// For position 0 the setBackgroundColor call below replaces this drawable, so the first
		// cell ends up white whatever getBackground returns.
		convertView.setBackgroundResource(getBackground(position));
		if(position == 0){
			aHolder.textitem.setTextColor(mContext.getResources().getColor(R.color.reminder_color));
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			aHolder.textitem.setTextColor(aHolder.defaultTextColors);
		}
		 aHolder.textitem.setText(searchHot.getKeyWord());

		return convertView;
	}
	private int getBackground(int position) {
		// Integer division by 4. With 10 items, row is 2, so top-right is 3, bottom-left is the
		// first cell of the last row, 8, and bottom-right is 9. With fewer than 8 items, row is at most 1 and only
		// position 0 gets a corner.
		int row = ((mDatas.size() / COLUMN_COUNT) );
		// The single-item check must come before the plain top-left check, or a lone item would
		// get the top-left drawable.
		if (position == 0 && mDatas.size() == 1) {
			return R.drawable.list_corner_round_single;
		} else if (position == 0) {
			return R.drawable.grid_corner_round_top_left;
		} else if (row > 1 && position == 3) {
			return R.drawable.grid_corner_round_top_right;
		} else if (row > 1 && position == (mDatas.size() - 1) / COLUMN_COUNT * COLUMN_COUNT) {
			return R.drawable.grid_corner_round_bottom_left;
		} else if (row > 1 && position == mDatas.size() - 1) {
			return R.drawable.grid_corner_round_bottom_right;
		} else {
			return R.drawable.list_corner_round_center;
		}
	}
	public boolean isRunning() {
		return Running;
	}

	public void setRunning(boolean running) {
		Running = running;
	}

	static class ViewHolder {
		TextView textitem;
		ColorStateList defaultTextColors;
	}

	public Object getItem(int arg0) {
		return mDatas.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	public void add(SearchHot entity) {
		mDatas.add(entity);
	}

	public void remove(int position) {
		mDatas.remove(position);
	}

	public void clear() {
		mDatas.clear();
	}

	public void addAll(List<SearchHot> list) {
		mDatas.addAll(list);

	}

}
