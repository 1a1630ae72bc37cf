package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;

import java.util.List;
import java.util.Map;

/**
 * Headline ticker on the shop tab. Each row shows a headline's "HeadlinesType" and "Title". The
 * rows repeat without end so the scrolling timer never reaches the bottom: position p shows
 * headline p % size.
 */
public class MyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> list;

	public MyAdapter(Context mContext, List<Map<String, String>> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView type;
		public TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_header_itme, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = (Map<String, String>) getItem(position);
		holder.type.setText(item.get("HeadlinesType"));
		holder.title.setText(item.get("Title"));
		return convertView;
	}
}
