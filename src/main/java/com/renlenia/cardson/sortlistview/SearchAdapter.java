/*
 * Keeps its own list of suggestions, replaced as a whole by updateListView, and renders each row
 * from the sort_item layout with a reused view holder. A row shows its section header only when
 * its sort letters differ from the row above, so each letter appears once only if the list is
 * already grouped by letter.
 */
package com.renlenia.cardson.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions (shop type names, or the typed text first). The first entry of each pinyin
 * initial shows the letter above its name.
 */
public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<SearchModel> list = new ArrayList<SearchModel>();

	public SearchAdapter(Context mContext, List<SearchModel> list) {
		this.mContext = mContext;
		// Entries are copied into the adapter's own list, so later changes to the caller's list
		// are not seen until updateListView.
		this.list.addAll(list);
	}

	/**
	 * Replaces the shown entries with the filter result and redraws the list.
	 */
	public void updateListView(List<SearchModel> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		// No notifyDataSetChanged here, so the list view updates only after a later notify.
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the entries change.
		return position;
	}

	class ViewHolder {
		public TextView section;
		public TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
			holder = new ViewHolder();
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// The holder is cached on the view so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchModel model = list.get(position);
		// e.g. letters A, A, B show headers on rows 0 and 2 only; setting GONE on the others stops
		// recycled rows from keeping a stale header.
		if (position == 0 || !model.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			holder.section.setVisibility(View.VISIBLE);
			holder.section.setText(model.getSortLetters());
		} else {
			holder.section.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		return convertView;
	}
}
