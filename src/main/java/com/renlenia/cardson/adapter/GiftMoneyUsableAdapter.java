/*
 * Feeds a ListViewCompat with gift money rows of status 4 or 1. Each row is the gift_money_item
 * layout wrapped in a SlideView that reports slides to the list and shares the given ScrollStatus.
 * Callers fill the backing list through addAll, which empties the list passed in, and can read or
 * empty it through getList and clear. getView binds one GiftMoney per row: status and validity
 * choose the colours and the expiry and remaining-time texts, and the shop limits and add flag
 * choose the icon and title.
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
import java.util.Date;
import java.util.List;

public class GiftMoneyUsableAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list owned by the adapter; getList hands out this same instance, so changes made
	 * through it reach getCount and getView directly.
	 */
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();

	/**
	 * Passed unchanged to every SlideView this adapter creates, so all rows share one ScrollStatus
	 * instance.
	 */
	private ScrollStatus scrollStatus;

	/**
	 * Registered as the slide listener of every row's SlideView.
	 */
	private ListViewCompat listView;

	/**
	 * Caches the child views of one inflated row so a recycled row is rebound without repeated
	 * findViewById lookups; it is stored as the tag of the wrapping SlideView.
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
	
	public GiftMoneyUsableAdapter(Context mContext,ScrollStatus scrollStatus,ListViewCompat listView) {
		this.mContext = mContext;
		this.scrollStatus=scrollStatus;
		this.listView=listView;
	}

	@Override
	public int getCount() {
		return giftMoneyList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftMoneyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are added or removed before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftMoney giftmoney = giftMoneyList.get(position);
		ViewHolder vHolder=null;;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gift_money_item,null);
			vHolder = new ViewHolder();

			// The inflated layout becomes the content of a new SlideView, and the SlideView, not
			// the layout, is what gets returned and later recycled.
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(convertView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);

			vHolder.giftmoneyicon=(ImageView)convertView
					.findViewById(R.id.giftmoneyicon);
			vHolder.giftmoneytitle=(TextView)convertView
					.findViewById(R.id.giftmoneytitle);
			vHolder.giftmoneystatustext=(TextView)convertView
					.findViewById(R.id.giftmoneystatustext);
			vHolder.giftpackagemoney=(TextView)convertView
					.findViewById(R.id.giftpackagemoney);
			vHolder.giftmoneycontentdesc=(TextView)convertView
					.findViewById(R.id.giftmoneycontentdesc);
			vHolder.giftmoneydetaillayout=convertView
					.findViewById(R.id.giftmoneydetaillayout);
			vHolder.minusemoneytext=(TextView)convertView
					.findViewById(R.id.tvMinUseMoneyText);
			vHolder.uptodatetime=(TextView)convertView
					.findViewById(R.id.uptodatetime);

			// The holder goes on the SlideView because that is the view handed back as
			// convertView, where the else branch reads it; the SlideView cast that follows depends
			// on every recycled view having come from this method, and it attaches the current
			// GiftMoney to the row on each bind.
			slideView.setTag(vHolder);
			convertView = slideView;
		} else
			vHolder = (ViewHolder) convertView.getTag();

		((SlideView)convertView).setSlideTag(giftmoney);
		vHolder.minusemoneytext.setText(giftmoney.getMinUseMoneyText());
		// Rows are recycled, so the neutral colour and both time texts are reset on every bind.
		// Only the branches with remaining time override the colour.
		vHolder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.app_line));
		vHolder.uptodatetime.setText("");
		vHolder.giftmoneystatustext.setText("");
		// status 4: locked, status 1: usable
		if(4==giftmoney.getStatus()){
			// These greys stay on a recycled row until a status 1 bind calls enableClick, which is
			// why that branch calls it first.
			vHolder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
			vHolder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
			vHolder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
			vHolder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftmoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
			vHolder.uptodatetime.setText("("+mContext.getResources().getString(R.string.gift_money_lock_text)+")");
		}else if(1==giftmoney.getStatus()){
			// Restores the normal colours a recycled status 4 row may still carry.
			enableClick(vHolder);
			// Validity 0 means the remaining time is computed from the expiry time in hours; a
			// positive validity is shown as it stands, and a negative one leaves both texts empty
			// from the reset above.
			if(giftmoney.getValidity()==0){
				// The current time is formatted to seconds so it can be passed as a string like
				// the expiry time; if getIntervalHours yields 3, the row shows "(" + remain label
				// + "3" + hour suffix + ")" in the highlight colour.
				int diffHours = DateUtil.getIntervalHours(giftmoney.getExpireTime(),DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
				// Zero or negative hours show only the gift_money_date_limit_text label, with
				// uptodatetime left empty and in the neutral colour.
				if(diffHours<=0){
					vHolder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_text));
				}else{
					vHolder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
					vHolder.uptodatetime.setText("("+mContext.getResources().getString(R.string.gift_money_list_remain_date_text)+diffHours+mContext.getResources().getString(R.string.gift_money_remain_hour_suffix_text)+")");
					vHolder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftmoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
				}
			}else if(giftmoney.getValidity()>0){
				vHolder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)+DateUtil.StringToString(giftmoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
				vHolder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
				// For example a validity of 5 renders as "(" + remain label + "5" + date suffix +
				// ")" next to the expiry time.
				vHolder.uptodatetime.setText("("+mContext.getResources().getString(R.string.gift_money_list_remain_date_text)+giftmoney.getValidity()+mContext.getResources().getString(R.string.gift_money_remain_date_suffix_text)+")");
			}
		}
		// The amount and every step below run for all statuses, not only 4 and 1.
		vHolder.giftpackagemoney.setText(mContext.getResources().getString(R.string.rmb_flag)+RegValidatorUtils.subZeroAndDot(giftmoney.getkMoney()));
		vHolder.giftmoneycontentdesc.setText(giftmoney.getNameDesc());
		// Visibility is set in both branches because a recycled row may carry the other state.
		if(giftmoney.isExpandable()){
			vHolder.giftmoneydetaillayout.setVisibility(View.VISIBLE);
		}else{
			vHolder.giftmoneydetaillayout.setVisibility(View.GONE);
		}
		// Both shop limits must be exactly "*" for the normal icon and title; any other value,
		// including null, selects the special ones, and isAdd picks the _add drawable in either
		// case.
		if("*".equals(giftmoney.getLimitForShopIds()) && "*".equals(giftmoney.getLimitForShopTypeIds())){
			if(giftmoney.isAdd()){
				vHolder.giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
			}else{
				vHolder.giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
			}
			vHolder.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
		}else{
			if(giftmoney.isAdd()){
				vHolder.giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
			}else{
				vHolder.giftmoneyicon.setImageResource(R.drawable.gift_money_special);
			}
			vHolder.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
		}
		return convertView;

	}
	
	/**
	 * Sets the usable colours that undo the greys applied for status 4.
	 */
	private void enableClick(ViewHolder vHolder) {
		vHolder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
		vHolder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
		vHolder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
	}

	/**
	 * Appends the items in order and then empties the caller's list, so the caller cannot reuse
	 * its contents; nothing here calls notifyDataSetChanged.
	 */
	public void addAll(List<GiftMoney> list){
		giftMoneyList.addAll(list);
		list.clear();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<GiftMoney> getList(){
		return giftMoneyList;
	}
	
	public void clear(){
		giftMoneyList.clear();
	}
}
