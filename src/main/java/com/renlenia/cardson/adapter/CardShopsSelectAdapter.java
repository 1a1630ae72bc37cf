/*
 * Lists shops for selection, showing each shop's name and address in a row wrapped in a SlideView
 * that shares one ScrollStatus. Rows carry no click handlers and are recycled. A new SlideView is
 * built only when convertView is null, with its ViewHolder as the tag. Shops are added with addAll
 * and removed with clear.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;

public class CardShopsSelectAdapter extends BaseAdapter {

	private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

	private Context mContext;

	private ScrollStatus scrollStatus;

	public CardShopsSelectAdapter(Context mContext, ScrollStatus scrollStatus) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
	}

	@Override
	public int getCount() {
		return shopInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopInfoList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopInfo item = (ShopInfo) getItem(position);
		ViewHolder holder;
		// Only new rows build the SlideView. A reused row comes back as that SlideView, whose tag
		// is the holder.
		if(convertView == null){
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_shops_select_item, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setScrollStatus(scrollStatus);
			
			holder = new ViewHolder();
			holder.shopname = (TextView) itemView
					.findViewById(R.id.shopnameview);
			holder.shopaddressview = (TextView) itemView
					.findViewById(R.id.shopaddressview);
			slideView.setTag(holder);
			convertView = slideView;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The text is set on every call, so a recycled row shows the current shop.
		holder.shopname.setText(item.getShopName());
		holder.shopaddressview.setText(item.getAddress());
		
		return convertView;
	}

	/**
	 * Appends the shops and then empties the list passed in, leaving the caller with an empty
	 * list.
	 */
	public void addAll(List<ShopInfo> list) {
		this.shopInfoList.addAll(list);
		list.clear();
	}

	public List<ShopInfo> getList() {
		return shopInfoList;
	}

	public void clear() {
		this.shopInfoList.clear();
	}

	class ViewHolder {
		public TextView shopname;
		public TextView shopaddressview;
	}

	private void clearList(List<ShopCard> list) {
		list.clear();
	}

}
