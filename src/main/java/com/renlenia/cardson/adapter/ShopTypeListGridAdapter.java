/*
 * Keeps its own list of child shop types and shows each type's name in one grid cell. addAll
 * appends and clear empties. Neither redraws, so a caller replacing the cells calls clear, addAll
 * and notifyDataSetChanged in that order. Cells are reused through a ViewHolder stored in the
 * view's tag.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.ShopType;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the child shop types of one row in the shop type list; each cell shows a type name.
 */
public class ShopTypeListGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Owned by the adapter; addAll copies the given elements in.
	 */
	private List<ShopType> mDatas = new ArrayList<ShopType>();

	public ShopTypeListGridAdapter(Context mContext) {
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
		return position;
	}

	class ViewHolder {
		public TextView shopTypeName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the cell root's layout params from XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_shop_type_item, null);
			holder = new ViewHolder();
			holder.shopTypeName = (TextView) convertView.findViewById(R.id.text_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopTypeName.setText(mDatas.get(position).getShopTypeName());
		return convertView;
	}

	/**
	 * The mutators do not notify observers; callers call notifyDataSetChanged.
	 */
	public void addAll(List<ShopType> list) {
		// Appends to what is held; without clear first, the old types stay in the grid.
		mDatas.addAll(list);
	}

	public void clear() {
		mDatas.clear();
	}
}
