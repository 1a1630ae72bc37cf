package com.renlenia.cardson.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;


import java.util.List;

/**
 * List adapter of the drop-down panels (area, city, shop type). Each item reads "group,id,label";
 * the row shows the label, and the selected row gets its own background. The row layout is a
 * TextView. Clicks go to this adapter's own listener, after the row has been selected.
 */
public class ExpandTabAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mListData;
	private int selectedBackground;
	private int normalBackground;
	private int itemLayout;
	private int textSize = 15;
	private int selectedPos = -1;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * @param listData the shared rows; the panels change them in place and call notifyDataSetChanged
	 * @param selectedBackground background drawable of the selected row
	 * @param normalBackground background drawable of the other rows
	 * @param itemLayout row layout, a TextView
	 */
	public ExpandTabAdapter(Context context, List<String> listData, int selectedBackground,
			int normalBackground, int itemLayout) {
		mContext = context;
		mListData = listData;
		this.selectedBackground = selectedBackground;
		this.normalBackground = normalBackground;
		this.itemLayout = itemLayout;
	}

	/**
	 * Text size in sp.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPosition(int position) {
		selectedPos = position;
		notifyDataSetChanged();
	}

	/**
	 * Selects without redrawing, for use before the adapter is attached.
	 */
	public void setSelectedPositionNoNotify(int position) {
		selectedPos = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public String getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's current position travels in its tag, since rows are recycled.
					int clicked = (Integer) v.getTag();
					setSelectedPosition(clicked);
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, clicked);
					}
				}
			});
		} else {
			view = (TextView) convertView;
		}
		view.setTag(position);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		String[] fields = mListData.get(position).split(",");
		view.setText(fields.length > 2 ? fields[2] : mListData.get(position));
		view.setBackgroundResource(position == selectedPos ? selectedBackground : normalBackground);
		return view;
	}
}
