package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * City list sorted by pinyin initial. The first city of each initial shows the letter above its
 * name, and a section is the letter's char code, as the side bar passes it.
 */
public class ShopCityAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<Area> areaList;
	private ArrayList<Character> sections;

	public ShopCityAdapter(Context mContext, List<Area> areaList, ArrayList<Character> sections) {
		this.mContext = mContext;
		this.areaList = areaList;
		this.sections = sections;
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area area = areaList.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.section.setVisibility(View.VISIBLE);
			holder.section.setText(area.getSortLetters());
		} else {
			holder.section.setVisibility(View.GONE);
		}
		holder.name.setText(area.getAreaName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	/**
	 * The first position whose initial is the given letter, or -1 when no city has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < areaList.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return areaList.get(position).getSortLetters().toUpperCase().charAt(0);
	}
}
