/*
 * Feeds a list view with shop categories, where each row shows the category's image and name above
 * a non-scrolling grid of its child categories. Rows are recycled through a ViewHolder kept in the
 * view tag, so each inflated row keeps one grid adapter, which getView empties and refills from
 * the current item's child list. Tapping a grid cell opens SearchShopListActivity for that child
 * category, passing its id and names in a bundle with an empty keyword and location search off.
 * The backing list changes only through addAll, clear or the live list returned by getList.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.SearchShopListActivity;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ShopTypeListAdapter extends BaseAdapter {

	/**
	 * Backing list, created empty and never reassigned here; getList hands out this same object,
	 * so a caller that edits it changes what the rows show.
	 */
	private List<ShopType> shopTypeList = new ArrayList<ShopType>();
	private Context mContext;

	public ShopTypeListAdapter(Context context) {
		super();
		mContext = context;
	}

	public int getCount() {
		return shopTypeList.size();
	}

	public Object getItem(int position) {
		return shopTypeList.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * Caches the row's views together with the grid's own adapter, so a grid adapter is built once
	 * per inflated row and reused whenever that row is recycled.
	 */
	class ViewHolder {
		public ImageView shoptypeimage;
		public TextView shoptypename;
		public NoScrollGridView gridView;
		public ShopTypeListGridAdapter gridAdapter;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {

		final ShopType item = (ShopType) getItem(position);

		ViewHolder viewholder; // 声明一个缓存ViewHolder
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_type_list_item, null); // 填充Xml Layout
			viewholder = new ViewHolder(); // 内存一个缓存ViewHolder
			viewholder.shoptypeimage = (ImageView) convertView
					.findViewById(R.id.shoptypeimage);

			viewholder.shoptypename = (TextView) convertView
					.findViewById(R.id.shoptypename);

			viewholder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);
			// 点击item 背景透明：
			viewholder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			viewholder.gridAdapter = new ShopTypeListGridAdapter(mContext);

			viewholder.gridView.setAdapter(viewholder.gridAdapter);
			convertView.setTag(viewholder); // 将ViewHolder关联到View的标签

		} else {
			viewholder = (ViewHolder) convertView.getTag(); // 直接复用已有的ViewHolder，防止多次加载View
		}

		// The listener is set again on every call, so a recycled row opens categories from its
		// current grid contents; the inner position shadows the row position and indexes the
		// tapped child in the grid adapter.
		final ShopTypeListGridAdapter adapter = viewholder.gridAdapter; 
		viewholder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 跳转到指定商家列表页：
				Intent it = new Intent(mContext,SearchShopListActivity.class);
				Bundle b = new Bundle();
				// The numeric id is turned into a string by concatenating it with an empty string.
				b.putString("shoptypeid",(((ShopType) adapter.getItem(position)).getShopTypeId())+"");
				b.putString("keyword","");
				b.putString("typename",((ShopType) adapter.getItem(position)).getShopTypeName());
				b.putString("titlename",((ShopType) adapter.getItem(position)).getShopTypeName());
				b.putBoolean("uselocation",false);
				b.putString("from","ShopTypeListAdapter");
				it.putExtra("bundle", b);
				// NEW_TASK lets startActivity work when mContext is not an Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}
		});
		
		if (item.getBitmap() != null) {
			// Shows a mutable ARGB_4444 copy, so the item's own bitmap is left untouched.
			Bitmap bitmap1 = item.getBitmap().copy(
					Bitmap.Config.ARGB_4444, true);
			viewholder.shoptypeimage.setImageBitmap(bitmap1);
		} else {
			// The fallback image is needed so a recycled row does not keep the previous item's
			// picture.
			viewholder.shoptypeimage.setImageResource(R.drawable.shop_default);
		}

		viewholder.shoptypename.setText(item.getShopTypeName());

		// 设置SubShopTypeList数据填充：
		viewholder.gridAdapter.clear();
		// Clearing first keeps a recycled grid from also holding the children of the item the row
		// showed before.
		viewholder.gridAdapter.addAll(item.getChildShopTypeList());
		viewholder.gridAdapter.notifyDataSetChanged();

		return convertView;
	}

	/**
	 * Only appends; the list view redraws once notifyDataSetChanged is called.
	 */
	public void addAll(List<ShopType> couponList) {
		if (shopTypeList != null) {
			shopTypeList.addAll(couponList);
		}
	}

	public void clear() {
		if (shopTypeList != null) {
			shopTypeList.clear();
		}
	}

	public List<ShopType> getList() {
		return shopTypeList;
	}
}
