/*
 * Supplies bank rows to a ListViewCompat, wrapping each inflated bank_list_item in a SlideView
 * that reports slides to that list and shares one ScrollStatus. Rows come from an internal list
 * that addAll fills and clear empties, and getView reads it by position. A bank's logo is loaded
 * through RequestHelper when present; otherwise the default bank icon is shown.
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
import com.renlenia.cardson.entity.Bank;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {
	
	/**
	 * Backing list that the rows read from. getList hands out this same list, so changes made
	 * through it appear once the view is refreshed.
	 */
	private List<Bank> bankList = new ArrayList<Bank>();
	
	private Context mContext;
	
	private ScrollStatus scrollStatus;
	
	private ListViewCompat listView;
	
	public BankListAdapter(Context mContext,ScrollStatus scrollStatus,ListViewCompat listView){
		this.mContext = mContext;
		this.scrollStatus =scrollStatus;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int index) {
		return bankList.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Bank item = (Bank) getItem(position);
		ViewHolder holder;
		// A new row gets a SlideView wrapping the inflated layout. The holder is tagged on the
		// SlideView, which is what comes back as convertView when the row is reused.
		if(convertView == null){
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.bank_list_item, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			
			holder = new ViewHolder();
			holder.bankview = (ImageView)itemView.findViewById(R.id.bankview);
			holder.bankname = (TextView)itemView.findViewById(R.id.bankname);
			slideView.setTag(holder);
			convertView = slideView;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		((SlideView) convertView).setSlideTag(item);
		holder.bankname.setText(item.getBankName());
		if(item.getLogo()!=null){
			holder.bankview.setTag(item);
			RequestHelper.getImage(mContext, holder.bankview, item.getLogo(), R.drawable.default_bank_icon, R.drawable.default_bank_icon);
		}else{
			holder.bankview.setImageResource(R.drawable.default_bank_icon);
		}
		return convertView;
	}
	
	/**
	 * Copies the given banks after the current ones and then empties the caller's list. The view
	 * is not notified here.
	 */
	public void addAll(List<Bank> list){
		this.bankList.addAll(list);
		list.clear();
	}
	
	public List<Bank> getList(){
		return bankList;
	}
	
	public void clear(){
		this.bankList.clear();
	}
	
	class ViewHolder {
		public TextView bankname;
		public ImageView bankview;
	}
	
	private void clearList(List<ShopCard> list){
		list.clear();
	}

}
