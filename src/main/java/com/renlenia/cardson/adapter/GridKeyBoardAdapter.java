/*
 * Shows a list of key labels in a grid, one keyboard_item per string, and makes the image of the
 * last key visible.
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

import java.util.List;

public class GridKeyBoardAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Set through setKeyList and held, not copied; it must be set before the grid calls getCount
	 * or getView, since neither checks for null.
	 */
	private List<String> keyList;
	
	public void setKeyList(List<String> keyList){
		this.keyList=keyList;
	}

	public GridKeyBoardAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return keyList.size();
	}
	
	@Override
	public Object getItem(int item) {
		return keyList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so image visibility
		// never carries over from another position.
		View v = LayoutInflater.from(mContext).inflate(R.layout.keyboard_item,
				null);
		String content = keyList.get(position);
		TextView keytext = (TextView) v.findViewById(R.id.keyboardtext);
		ImageView imagebuttonkeyboard = (ImageView) v.findViewById(R.id.keyboardimage);
		// Only the last position shows keyboardimage; with 12 keys that is position 11.
		if(position==keyList.size()-1){
			imagebuttonkeyboard.setVisibility(View.VISIBLE);
		}
		keytext.setText(content);
		return v;
	}
}
