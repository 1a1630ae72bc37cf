/*
 * Feeds a ListViewCompat with used gift money rows, built like the usable list. Each
 * gift_money_item layout is wrapped in a SlideView that reports slides to the list and shares one
 * ScrollStatus. A ViewHolder tagged on that SlideView is reused when the row is recycled. Callers
 * load items with addAll, which empties the list passed in. getView binds each GiftMoney, greys
 * rows of status 2, and chooses the icon and title from the shop limits and add flag.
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
import com.renlenia.cardson.entity.GiftMoney;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftMoneyUsedAdapter extends BaseAdapter {

	private Context mContext;
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();

	private ScrollStatus scrollStatus;

	private ListViewCompat listView;

	public GiftMoneyUsedAdapter(Context mContext,ScrollStatus scrollStatus,ListViewCompat listView) {
		this.mContext = mContext;
		this.scrollStatus=scrollStatus;
		this.listView=listView;
	}


	/**
	 * Holds the looked-up child views of one row; it lives as the tag of the row's SlideView.
	 */
	class ViewHolder {
		public ImageView giftmoneyicon;
		public TextView giftmoneytitle;
		public TextView giftmoneystatustext;
		public TextView giftpackagemoney;
		public TextView giftmoneycontentdesc;
		public View giftmoneydetaillayout;
		public TextView minusemoneytext;
		public TextView uptodatetime;
}

	public int getCount() {
		return giftMoneyList.size();
	}

	public Object getItem(int position) {
		return giftMoneyList.get(position);
	}

	/**
	 * Ids are positions, so they shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GiftMoney giftmoney = giftMoneyList.get(position);
		ViewHolder holder1 = null;
		
		if (convertView == null) {
			convertView =  LayoutInflater.from(mContext).inflate(
					R.layout.gift_money_item,null);
			holder1 = new ViewHolder();

			// The SlideView wraps the inflated layout and is the view returned and recycled, so
			// later binds receive it as convertView.
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(convertView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);

			holder1.giftmoneyicon=(ImageView)convertView
					.findViewById(R.id.giftmoneyicon);
			holder1.giftmoneytitle=(TextView)convertView
					.findViewById(R.id.giftmoneytitle);
			holder1.giftmoneystatustext=(TextView)convertView
					.findViewById(R.id.giftmoneystatustext);
			holder1.giftpackagemoney=(TextView)convertView
					.findViewById(R.id.giftpackagemoney);
			holder1.giftmoneycontentdesc=(TextView)convertView
					.findViewById(R.id.giftmoneycontentdesc);
			holder1.giftmoneydetaillayout=convertView
					.findViewById(R.id.giftmoneydetaillayout);
			holder1.minusemoneytext=(TextView)convertView
					.findViewById(R.id.tvMinUseMoneyText);
			holder1.uptodatetime=(TextView)convertView
					.findViewById(R.id.uptodatetime);

			// The else branch reads the holder back from this tag, and the SlideView cast that
			// follows relies on convertView always being a SlideView built here.
			slideView.setTag(holder1);
			convertView = slideView;
		} else
			holder1 = (ViewHolder) convertView.getTag();

		((SlideView)convertView).setSlideTag(giftmoney);
		holder1.minusemoneytext.setText(giftmoney.getMinUseMoneyText());
		// The neutral time colour is set on every bind; the texts and other colours below are
		// written only for status 2.
		holder1.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.app_line));
		// status 2: used
		if(2==giftmoney.getStatus()){
			// Greys title, amount and status text, then shows the expiry time after the date-limit
			// label and the used label in parentheses.
			disableClick(holder1);
			holder1.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftmoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
			holder1.uptodatetime.setText("("+mContext.getResources().getString(R.string.gift_money_used_text)+")");
		}
		// The amount and everything after it run for every status.
		holder1.giftpackagemoney.setText(mContext.getResources().getString(R.string.rmb_flag)+RegValidatorUtils.subZeroAndDot(giftmoney.getkMoney()));
		holder1.giftmoneycontentdesc.setText(giftmoney.getNameDesc());
		// Both visibility states are set explicitly because the row may be recycled from an item
		// with the other state.
		if(giftmoney.isExpandable()){
			holder1.giftmoneydetaillayout.setVisibility(View.VISIBLE);
		}else{
			holder1.giftmoneydetaillayout.setVisibility(View.GONE);
		}
		// Both limits must equal "*" for the normal title; without the add flag both kinds use the
		// same giftmoney_usable_unclick drawable, so only the title tells them apart.
		if("*".equals(giftmoney.getLimitForShopIds()) && "*".equals(giftmoney.getLimitForShopTypeIds())){
			if(giftmoney.isAdd()){
				holder1.giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
			}else{
				holder1.giftmoneyicon.setImageResource(R.drawable.giftmoney_usable_unclick);
			}
			holder1.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
		}else{
			if(giftmoney.isAdd()){
				holder1.giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
			}else{
				holder1.giftmoneyicon.setImageResource(R.drawable.giftmoney_usable_unclick);
			}
			holder1.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
		}
		return convertView;

	}
	
	/**
	 * Applies the same grey the usable list uses for locked rows.
	 */
	private void disableClick(ViewHolder vHolder) {
		vHolder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		vHolder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		vHolder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
	}

	

	/**
	 * Moves the items in and empties the caller's list; the list view refreshes only once the
	 * adapter is notified.
	 */
	public void addAll(List<GiftMoney> list) {
		giftMoneyList.addAll(list);
		list.clear();
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<GiftMoney> getList() {
		return giftMoneyList;
	}

	public void clear() {
		giftMoneyList.clear();
	}
}
