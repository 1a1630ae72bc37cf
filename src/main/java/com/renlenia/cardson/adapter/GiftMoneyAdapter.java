/*
 * Fills a ListView with gift-money rows. Each row is an inflated gift_money_item layout wrapped in
 * a SlideView, which gets the shared ListViewCompat as its slide listener and the shared
 * ScrollStatus. getView reuses the ViewHolder kept as the SlideView's tag. It then picks the
 * styling and status texts from the item's status and validity: a used (2), negative-validity or
 * locked (4) item is greyed through disableClick, while an available (1) item is coloured through
 * enableClick and shows the hours or days left. The title and icon depend on whether both shop
 * limits are "*", and the icon also on isAdd. add, addAll and clear change the list without
 * calling notifyDataSetChanged.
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
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftMoneyAdapter extends BaseAdapter {

	private final String REQUEST_TAG = "GiftMoneyListActivity";
	/**
	 * The backing list. getList hands out this same instance, so changes made through it show up
	 * in the rows.
	 */
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
	private Context mContext;
	/**
	 * Passed to every SlideView created in getView as its slide listener.
	 */
	private ListViewCompat listView;
	private ScrollStatus scrollStatus;

	public GiftMoneyAdapter(Context mContext, ScrollStatus scrollStatus, ListViewCompat listView) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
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
		// The id is just the position, so it is not tied to an item and shifts whenever the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftMoney giftMoney = (GiftMoney) getItem(position);
		ViewHolder holder;
		if (convertView == null) {

			// Inflating with a null parent means the root's layout_ parameters are not applied;
			// the SlideView becomes the actual row.
			View view = LayoutInflater.from(mContext).inflate(R.layout.gift_money_item, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(view);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			// The row handed back is the SlideView rather than the inflated layout, so every
			// recycled convertView is a SlideView and the later casts hold.
			convertView = slideView;

			holder = new ViewHolder();

			holder.giftmoneyicon = (ImageView) view.findViewById(R.id.giftmoneyicon);
			holder.giftmoneytitle = (TextView) view.findViewById(R.id.giftmoneytitle);
			holder.giftmoneystatustext = (TextView) view.findViewById(R.id.giftmoneystatustext);
			holder.giftpackagemoney = (TextView) view.findViewById(R.id.giftpackagemoney);
			holder.giftmoneycontentdesc = (TextView) view.findViewById(R.id.giftmoneycontentdesc);
			holder.giftmoneydetaillayout = view.findViewById(R.id.giftmoneydetaillayout);
			holder.minusemoneytext = (TextView) view.findViewById(R.id.tvMinUseMoneyText);
			holder.uptodatetime = (TextView) view.findViewById(R.id.uptodatetime);

			// The holder is attached to the SlideView because that is the object
			// convertView.getTag() reads back on reuse.
			slideView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		holder.minusemoneytext.setText(giftMoney.getMinUseMoneyText());

		((SlideView) convertView).setSlideTag(giftMoney);

		// The grey suffix colour is reset on every bind because a recycled row may still carry the
		// highlight colour set in the available branches.
		holder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.app_line));

		// The branch order decides which label wins. A used item (status 2) with validity -3 shows
		// the used label, not expired, and a locked item (status 4) with negative validity shows
		// expired, because validity is tested before status 4.
		if(2==giftMoney.getStatus()){//已使用礼金
			
			disableClick(holder);
			
			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text) 
					+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM) );
			holder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_used_text) + ")");
			
		} else if (giftMoney.getValidity() < 0) {// 过期礼金

			disableClick(holder);

			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)
					+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
			holder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_date_limit_text) + ")");

		} else if(4==giftMoney.getStatus()){//锁定礼金
			
			disableClick(holder);
			
			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)
					+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
			holder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_lock_text) + ")");
			
		} else if ( 1==giftMoney.getStatus()) {// 可用礼金

			// Only this branch restores the normal colours, so a recycled row that was greyed
			// turns normal again only when its new item has status 1.
			enableClick(holder);

			// A validity of 0 means the item expires today, so the remaining time is counted in
			// hours instead of days.
			if (giftMoney.getValidity() == 0) {// 当天即将过期的礼金
				
				// val is the hour count that DateUtil.getIntervalHours returns for the expire time
				// and the current time, which is formatted with seconds.
				int val = DateUtil.getIntervalHours(giftMoney.getExpireTime(), DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS) );
				
				// If no hours remain, the item shows the expired text and the suffix is emptied so
				// a recycled row keeps no old count. For example, val 5 gives "(" + remain text +
				// 5 + hour suffix + ")".
				if(val <= 0){
					holder.uptodatetime.setText("");
					holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_text));
				} else {

					holder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
					holder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_list_remain_date_text) 
							+ val + mContext.getResources().getString(R.string.gift_money_remain_hour_suffix_text) + ")");
					holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)
							+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
				} 

			} else if (giftMoney.getValidity() > 0) {// 不是当天即将过期
														// 的礼金

				holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_list_date_limit_text)
						+ DateUtil.StringToString(giftMoney.getExpireTime(), DateStyle.YYYY_MM_DD_HH_MM));
				
				// Validity above 0 is a day count. Validity 7 shows "(" + remain text + 7 + day
				// suffix + ")" in the highlight colour.
				holder.uptodatetime.setTextColor(mContext.getResources().getColor(R.color.tranfer_mymessagecontent));
				holder.uptodatetime.setText("(" + mContext.getResources().getString(R.string.gift_money_list_remain_date_text) 
						+ giftMoney.getValidity() + mContext.getResources().getString(R.string.gift_money_remain_date_suffix_text) + ")");
			}
			

		}

		// The amount is passed through RegValidatorUtils.subZeroAndDot and shown after the
		// rmb_flag string.
		holder.giftpackagemoney.setText(mContext.getResources().getString(R.string.rmb_flag)
				+ RegValidatorUtils.subZeroAndDot(giftMoney.getkMoney()));
		
		holder.giftmoneycontentdesc.setText(giftMoney.getNameDesc());
		// Visibility is set both ways so a recycled row does not keep the previous item's detail
		// state.
		if (giftMoney.isExpandable()) {
			holder.giftmoneydetaillayout.setVisibility(View.VISIBLE);
		} else {
			holder.giftmoneydetaillayout.setVisibility(View.GONE);
		}


		// Calling equals on the "*" literal means a null limit simply counts as special. Only when
		// both limits are "*" is the item normal.
		if ("*".equals(giftMoney.getLimitForShopIds()) && "*".equals(giftMoney.getLimitForShopTypeIds())) {

			if (giftMoney.isAdd()){
				holder.giftmoneyicon.setImageResource(R.drawable.gift_money_normal_add);
			} else {
				holder.giftmoneyicon.setImageResource(R.drawable.gift_money_normal);
			}
			holder.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_normal_text));
			
		} else {
			if (giftMoney.isAdd()){
				holder.giftmoneyicon.setImageResource(R.drawable.gift_money_special_add);
			}else {
				holder.giftmoneyicon.setImageResource(R.drawable.gift_money_special);
			}
			holder.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
			
		}

		return convertView;
	}

	/**
	 * Despite its name, this method changes only text colours (title, amount, status). No click
	 * listeners or enabled flags are touched.
	 */
	private void enableClick(ViewHolder holder){
		
		holder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
		holder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.price_color));
		
		holder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
		
	}
	/**
	 * Greys the same three text views that enableClick colours, again without changing
	 * clickability.
	 */
	private void disableClick(ViewHolder holder){
		
		holder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		holder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		
		holder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		
	}

	/**
	 * Copies the items and then empties the caller's list, so the argument is empty when this
	 * returns.
	 */
	public void addAll(List<GiftMoney> giftMoneys) {
		giftMoneyList.addAll(giftMoneys);
		giftMoneys.clear();
	}

	public void add(GiftMoney giftMoney) {
		giftMoneyList.add(giftMoney);
	}

	private void clearList(List<MemberBank> bankLists) {
		bankLists.clear();
	}

	public List<GiftMoney> getList() {
		return giftMoneyList;
	}

	public void clear() {
		this.giftMoneyList.clear();
	}

	/**
	 * Caches the views found inside the inflated content layout so reused rows skip findViewById.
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

}
