/*
 * Shows one search text per row from its own list. addAll replaces everything held and clear
 * empties it. Neither redraws, so callers follow with notifyDataSetChanged. getView reuses rows
 * through a ViewHolder kept in the view's tag.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表，每行显示一条搜索内容
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Owned by the adapter; the lists passed in are copied in, not kept.
	 */
	private List<SearchHistory> mDatas = new ArrayList<SearchHistory>();

	public SearchHistoryAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the history is reloaded.
		return position;
	}

	class ViewHolder {
		public TextView searchText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params in search_history are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history, null);
			holder = new ViewHolder();
			holder.searchText = (TextView) convertView.findViewById(R.id.search_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows getSearchContent of the entry at this position; nothing else from the entry is
		// displayed.
		holder.searchText.setText(mDatas.get(position).getSearchContent());
		return convertView;
	}

	/**
	 * Shows the given history in place of the rows held (the page reloads the whole history on each
	 * return). The mutators do not notify observers; callers call notifyDataSetChanged.
	 */
	public void addAll(List<SearchHistory> list) {
		// Clears first, so calling it twice with the same list does not duplicate rows.
		mDatas.clear();
		mDatas.addAll(list);
	}

	public void clear() {
		mDatas.clear();
	}
}
