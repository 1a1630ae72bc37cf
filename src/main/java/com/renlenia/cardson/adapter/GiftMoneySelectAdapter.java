/*
 * Backs a selectable gift-money list. Each gift_money_select_item layout is wrapped in a SlideView
 * that is wired to the shared ListViewCompat and ScrollStatus. getView reuses the ViewHolder
 * stored as the SlideView's tag. It stores the item on the switch image and draws that image from
 * getIsCanUse and isChecked. It then picks colours, price-prefix image and status text from the
 * status code and validity. The amount has no currency string; the priceprefix image that
 * enableClick or disableClick sets stands beside it instead.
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
import com.renlenia.cardson.util.RegValidatorUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftMoneySelectAdapter extends BaseAdapter {

	private final String REQUEST_TAG = "GiftMoneyListActivity";
	private List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
	private Context mContext;
	private ListViewCompat listView;
	private ScrollStatus scrollStatus;

	public GiftMoneySelectAdapter(Context mContext, ScrollStatus scrollStatus, ListViewCompat listView) {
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
		// The id equals the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftMoney giftMoney = (GiftMoney) getItem(position);
		ViewHolder holder;
		if (convertView == null) {

			View view = LayoutInflater.from(mContext).inflate(R.layout.gift_money_select_item, null);

			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(view);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			// The SlideView becomes the row, which is why convertView can be cast to SlideView and
			// its tag read as the holder on reuse.
			convertView = slideView;

			holder = new ViewHolder();

			holder.giftmoneyicon = (ImageView) view.findViewById(R.id.giftmoneyicon);
			holder.giftmoneytitle = (TextView) view.findViewById(R.id.giftmoneytitle);
			holder.giftmoneystatustext = (TextView) view.findViewById(R.id.giftmoneystatustext);
			holder.giftpackagemoney = (TextView) view.findViewById(R.id.giftpackagemoney);
			
			holder.priceprefix = (ImageView) view.findViewById(R.id.priceprefix);
			
			holder.gifmineyswitch = (ImageView) view.findViewById(R.id.gifmineyswitch);
			holder.minusemoneytext = (TextView) view.findViewById(R.id.tvMinUseMoneyText);
			
			


			slideView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// The switch view carries the current item as its tag, so code that reads this tag gets
		// the GiftMoney bound to this row, even after recycling.
		holder.gifmineyswitch.setTag(giftMoney);
		
		holder.minusemoneytext.setText(giftMoney.getMinUseMoneyText());

		((SlideView) convertView).setSlideTag(giftMoney);


		// getIsCanUse 0 shows the not-usable image whatever the checked state. Any other value
		// shows the checked or unchecked box from isChecked.
		if(0==giftMoney.getIsCanUse()){
			holder.gifmineyswitch.setImageResource(R.drawable.giftmoney_no_use);
		} else {

			holder.gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
			if (giftMoney.isChecked()) {
				holder.gifmineyswitch.setImageResource(R.drawable.check_box_gift_check);
			}else {
				holder.gifmineyswitch.setImageResource(R.drawable.check_box_gift_uncheck);
			}
		
		}

		// Status 1 is available, 2 used, 3 expired and 4 locked. Any other code gets no colour or
		// status text update on this bind.
		if (1==giftMoney.getStatus()) {// 可用礼金

			enableClick(holder);

			// Validity 0 or below counts as expired here, with no hour count. Validity 4 gives
			// remain text + 4 + day suffix.
			if (giftMoney.getValidity() <=0) {
				
				holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_text));
				
			} else {

				holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_remain_date_text)
						+ giftMoney.getValidity() + mContext.getResources().getString(R.string.gift_money_remain_date_suffix_text));
			}
			

		} else if (2==giftMoney.getStatus()){// 已使用礼金

			disableClick(holder);
			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_used_text));
			
		} else if (3==giftMoney.getStatus()) {// 过期礼金

			disableClick(holder);
			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_date_limit_text));
			
		} else if (4==giftMoney.getStatus()){// 锁定礼金

			disableClick(holder);
			holder.giftmoneystatustext.setText(mContext.getResources().getString(R.string.gift_money_lock_text));
			

		}

		


		// Only the formatted amount is set; the currency mark is the priceprefix image chosen in
		// enableClick or disableClick.
		holder.giftpackagemoney.setText(RegValidatorUtils.subZeroAndDot(giftMoney.getkMoney()));
		
		

		// A null or non-"*" value in either limit makes the item special, since equals is called
		// on the literal.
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
			} else {
				holder.giftmoneyicon.setImageResource(R.drawable.gift_money_special);
			}
			
			holder.giftmoneytitle.setText(mContext.getResources().getString(R.string.gift_money_special_text));
			
		}

		return convertView;
	}

	/**
	 * Sets the dark text colours and the black price prefix. The name notwithstanding, no click
	 * handling is changed.
	 */
	private void enableClick(ViewHolder holder){
		
		holder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.dark_color));
		holder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.dark_color));
		holder.priceprefix.setImageResource(R.drawable.rmb_prefix_black_s);
		
		holder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.border_textview_color));
		
	}
	/**
	 * Sets grey text colours and the grey price prefix.
	 */
	private void disableClick(ViewHolder holder){
		
		holder.giftmoneytitle.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		holder.giftpackagemoney.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		holder.priceprefix.setImageResource(R.drawable.rmb_prefix_gray_s);
		
		holder.giftmoneystatustext.setTextColor(mContext.getResources().getColor(R.color.gift_money_unclcik_color));
		
	}

	/**
	 * Empties the caller's list after copying its items into this adapter.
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
	 * Holds the views found in the inflated select layout, including the price prefix and
	 * selection switch images.
	 */
	class ViewHolder {

		public ImageView giftmoneyicon;

		public TextView giftmoneytitle;
		public TextView giftmoneystatustext;

		public TextView giftpackagemoney;
		
		public ImageView priceprefix;

		public ImageView gifmineyswitch;
		
		public TextView minusemoneytext;

	}

}
